/*
 * City picker that lists the child areas of every zone attached to the logged-in user, sorted by
 * pinyin, with a letter index bar for jumping through the list. initData flattens the zones and
 * sorts them into list, which both the adapter and the index-bar listener read. That order decides
 * where letter headers appear and where a touched letter jumps to. Tapping an item returns its
 * name as the city extra with RESULT_OK, and the back button closes the screen without a result. A
 * large letter overlay grows on touch and shrinks 1.5 seconds after the last one.
 */
package com.welvavo.agent.ui.new_activity;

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
 * 切换城市
 *
 */
public class CustomSwitchAreaAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.area_list_view)
    private ListView area_list_view;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    private List<Zone> zones;
    /**
     * Flattened, pinyin-sorted child zones, shared by the adapter, item clicks and the index bar.
     */
    private List<Zone> list;
    private ChangeAreaAdapter mAdapter;
    private String currentArea;
    /**
     * True while the letter overlay is scaled up, so repeated touches do not restart the grow
     * animation.
     */
    private boolean isScale = false;
    @ViewInject(id = R.id.currentWord)
    private TextView currentWord;
    @ViewInject(id = R.id.quickIndexBar)
    private QuickIndexBar mQuickIndexBar;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    private Handler handler = new Handler();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_custom_switch_area);
    }

    @Override
    protected void initData() {
        top_title.setText("选择城市");
        User user = App.getInstance().appData.user;
        //收集各区域的下级区域
        zones = user.getZones();
        list = new ArrayList<>();
        for (Zone z : zones) {
            list.addAll(z.getChild_list());
        }
        //设置名称和拼音
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).getZone_name();
                list.get(i).setZone_name(name);
            }
        }
        //按拼音排序
        if (list.size() >= 2) {
            // Pinyin strings are compared with plain String ordering, so the sort is
            // case-sensitive and goes by character code. The adapter's header logic and the index
            // jump both assume that entries sharing a first letter sit next to each other.
            Collections.sort(list, new Comparator<Zone>() {
                @Override
                public int compare(Zone lhs, Zone rhs) {
                    return lhs.getPinyin().compareTo(rhs.getPinyin());
                }
            });
        }
        // The incoming area is only kept in currentArea, which an item tap overwrites before the
        // result is returned.
        currentArea = getIntent().getStringExtra("user_area");
        mAdapter = new ChangeAreaAdapter(this, R.layout.switch_area_item, list);
        area_list_view.setAdapter(mAdapter);
        // The overlay starts at zero scale, so it cannot be seen until the first letter touch.
        ViewHelper.setScaleX(currentWord, 0);
        ViewHelper.setScaleY(currentWord, 0);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        area_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Zone z = mAdapter.getItem(position);
                currentArea = z.getZone_name();
                Intent intent = new Intent();
                intent.putExtra("city", currentArea);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mQuickIndexBar.setOnTouchLetterListener(new QuickIndexBar.OnTouchLetterListener() {
            @Override
            public void onTouchLetter(String word) {
                // Jumps to the first entry whose pinyin starts with the touched letter, using an
                // exact, case-sensitive string match. When no entry matches, the list stays where
                // it is and the letter is still shown.
                for (int i = 0; i < list.size(); i++) {
                    String firstWord = "" + list.get(i).getPinyin().charAt(0);
                    if (word.equals(firstWord)) {
                        area_list_view.setSelection(i);
                        break;
                    }
                }
                //显示当前字母
                showCurrentWord(word);
            }
        });
    }

    @Override
    public void onThemeSwitch(int theme) {

    }

    /**
     * 显示当前字母
     *
     * @param word
     */
    protected void showCurrentWord(String word) {
        currentWord.setText(word);
        if (!isScale) {
            isScale = true;
            ViewPropertyAnimator.animate(currentWord).scaleX(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(450).start();
            ViewPropertyAnimator.animate(currentWord).scaleY(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(450).start();

        }
        // Every pending runnable is cleared before the new one is posted, so the overlay hides
        // 1500 ms after the most recent touch. For example, touches at 0 ms and 1000 ms hide it at
        // about 2500 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewPropertyAnimator.animate(currentWord).scaleX(0.0f).setDuration(450).start();
                ViewPropertyAnimator.animate(currentWord).scaleY(0.0f).setDuration(450).start();
                isScale = false;
            }
        }, 1500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Binds each zone's name and decides, row by row, whether to show its first pinyin letter as a
     * group header.
     */
    class ChangeAreaAdapter extends CommonAdapter<Zone> {
        private Context mContext;
        /**
         * The same list object the activity passes in, used to look up the previous row's pinyin
         * by position.
         */
        List<Zone> zoneList;

        public ChangeAreaAdapter(Context context, int layoutId, List<Zone> datas) {
            super(context, layoutId, datas);
            mContext = context;
            zoneList = datas;

        }

        @Override
        public void convert(ViewHolder holder, Zone t) {
            holder.setText(R.id.area_item_name, t.getZone_name());
            TextView head_word = holder.getView(R.id.tv_area_first_word);
            //设置拼音字母
            int position = holder.getPosition();
            String currentWord = "" + t.getPinyin().charAt(0);
            //除头一个外，与前一个相同则隐藏字母头
            if (position > 0) {
                String lastWord = "" + zoneList.get(position - 1).getPinyin().charAt(0);
                if (currentWord.equals(lastWord)) {
                    head_word.setVisibility(View.GONE);
                } else {
                    head_word.setVisibility(View.VISIBLE);
                    head_word.setText(currentWord);
                }
                // 头一个直接显示
            } else {
                head_word.setVisibility(View.VISIBLE);
                head_word.setText(currentWord);
            }

        }
    }

}
