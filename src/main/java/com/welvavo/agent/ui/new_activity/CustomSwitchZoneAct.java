/*
 * Lets the user pick a business zone in one city and returns its name to the calling screen as the
 * activity result. initData collects the third-level zones under the logged-in user's zones whose
 * parent name equals the "city" extra. It sorts them by pinyin and binds them to
 * ChangeAreaAdapter, which shows a letter header at each new initial. Touching a letter on
 * QuickIndexBar jumps the list to the first zone with that initial. It also pops up the floating
 * letter through showCurrentWord, which shares isScale and handler with its delayed hide task.
 */
package com.welvavo.agent.ui.new_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.entity.Zone;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.QuickIndexBar;
import com.welvavo.agent.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 切换商圈
 */
public class CustomSwitchZoneAct extends BaseAct implements View.OnClickListener
{
    @ViewInject(id = R.id.area_list_view)
    private ListView area_list_view;

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;

    @ViewInject(id = R.id.quickIndexBar)
    private QuickIndexBar mQuickIndexBar;

    @ViewInject(id = R.id.currentWord)
    private TextView currentWord;

    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;

    /**
     * True while the floating letter is grown or growing. It stops repeated touches from
     * restarting the grow animation, and the hide task clears it.
     */
    private boolean isScale = false;

    /**
     * Bound to the looper of the thread that constructs the activity. It only ever carries the
     * delayed hide task posted by showCurrentWord.
     */
    private Handler handler = new Handler();

    private String currentArea;

    /**
     * Sorted zones of the chosen city. The adapter, the header rule and the letter lookup all read
     * this same list, so its order drives all three.
     */
    private List<Zone> list;

    private ChangeAreaAdapter mAdapter;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_custom_switch_zone);
    }

    @Override
    protected void initData()
    {
        top_title.setText("选择商圈");

        String city = getIntent().getStringExtra("city");
        User user = App.getInstance().appData.user;
        list = new ArrayList<Zone>();
        // Walks three levels: the user's zones, their children, and the children of those. Only
        // that third level is ever added.
        for (Zone z : user.getZones())
        {
            List<Zone> zoneList = z.getChild_list();
            for (Zone zone : zoneList)
            {
                List<Zone> zList = zone.getChild_list();
                for (Zone zon : zList)
                {
                    // Compares against the "city" extra. If the extra is missing, equals(null) is
                    // false and the list stays empty.
                    if (zon.getParent_name().equals(city))
                    {
                        list.add(zon);
                    }
                }
            }
        }
        if (list != null && list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                String name = list.get(i).getZone_name();
                list.get(i).setZone_name(name);
            }
        }

        // Sorting by pinyin groups zones by initial. Both the header rule in convert and the
        // first-match search in onTouchLetter rely on this.
        if (list.size() >= 2)
        {
            // 对集合排序
            Collections.sort(list, new Comparator<Zone>()
            {
                @Override
                public int compare(Zone lhs, Zone rhs)
                {
                    return lhs.getPinyin().compareTo(rhs.getPinyin());
                }

            });
        }

        mAdapter = new ChangeAreaAdapter(this, R.layout.switch_area_item, list);
        area_list_view.setAdapter(mAdapter);

        // Starts the floating letter at zero scale, so it stays invisible until the first letter
        // touch.
        ViewHelper.setScaleX(currentWord, 0);
        ViewHelper.setScaleY(currentWord, 0);
    }

    @Override
    protected void initEvent()
    {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);

        area_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Sends back only the zone name under "zone" with RESULT_OK. The back button
                // finishes without setting a result.
                Zone z = mAdapter.getItem(position);
                currentArea = z.getZone_name();
                Intent intent = new Intent();
                intent.putExtra("zone", currentArea);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        });

        // quickIndexBar回调
        mQuickIndexBar.setOnTouchLetterListener(new QuickIndexBar.OnTouchLetterListener()
        {

            @Override
            public void onTouchLetter(String letter)
            {
                // Scans from the top and stops at the first zone whose pinyin starts with the
                // letter; because the list is sorted, that row is the start of the section. If
                // nothing matches, the list does not move, but the letter is still shown.
                for (int i = 0; i < list.size(); i++)
                {
                    String firstWord = list.get(i).getPinyin().charAt(0) + "";
                    if (letter.equals(firstWord))
                    {
                        area_list_view.setSelection(i);
                        break;
                    }
                }
                showCurrentWord(letter); // 显示中间悬浮区域的文本
            }

        });
    }

    @Override
    public void onThemeSwitch(int index)
    {

    }

    /**
     * Row adapter that shows the zone name, plus a letter header only on the first row of each
     * initial.
     */
    class ChangeAreaAdapter extends CommonAdapter<Zone>
    {
        private Context mContext;

        List<Zone> zoneList = null;

        public ChangeAreaAdapter(Context context, int layoutId, List<Zone> datas)
        {
            super(context, layoutId, datas);
            mContext = context;
            this.zoneList = datas;
        }

        @Override
        public void convert(ViewHolder holder, Zone t)
        {
            holder.setText(R.id.area_item_name, t.getZone_name());
            TextView head_word = holder.getView(R.id.tv_area_first_word); // 获取View

            int position = holder.getPosition();
            String currentWord = t.getPinyin().charAt(0) + "";

            // A header appears when this row's initial differs from the previous row's. For pinyin
            // beijing, baoding, changsha, row 0 shows "b", row 1 hides its header and row 2 shows
            // "c".
            if (position > 0)
            {
                String lastWord = zoneList.get(position - 1).getPinyin().charAt(0) + "";
                if (currentWord.equals(lastWord))
                {
                    head_word.setVisibility(View.GONE);
                }
                else
                {
                    head_word.setVisibility(View.VISIBLE);
                    head_word.setText(currentWord);
                }

            }
            else
            {
                head_word.setVisibility(View.VISIBLE);
                head_word.setText(currentWord);
            }
        }
    }

    /**
     * 显示中间悬浮区域的文本
     */
    protected void showCurrentWord(final String letter)
    {

        currentWord.setText(letter);
        // 缩放动画
        if (!isScale)
        {

            // Grows both axes over 450 ms with overshoot. The pending hide is then cancelled and
            // rescheduled 1500 ms out, so continuous touches keep the letter on screen until
            // touching stops.
            isScale = true;
            ViewPropertyAnimator.animate(currentWord).scaleX(1).setInterpolator(new OvershootInterpolator()).setDuration(450).start();
            ViewPropertyAnimator.animate(currentWord).scaleY(1).setInterpolator(new OvershootInterpolator()).setDuration(450).start();

        }

        // 移除之前的任务
        handler.removeCallbacksAndMessages(null);
        // 1500后执行隐藏动画
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                ViewPropertyAnimator.animate(currentWord).scaleX(0).setDuration(450)
                        .start();
                ViewPropertyAnimator.animate(currentWord).scaleY(0).setDuration(450)
                        .start();

                // Resetting the flag lets the next touch run the grow animation again after a
                // hide.
                isScale = false;
            }
        }, 1500);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
