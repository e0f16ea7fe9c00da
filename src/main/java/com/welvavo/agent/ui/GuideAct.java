/*
 * Shows the first-run guide as a pager of images with a row of matching dots. initData builds one
 * page and one dot per drawable in up_imgs. The page listener keeps exactly one dot selected and
 * reveals the finish button only on the last page. Tapping finish sets first_open_app to false,
 * saves the current version code, opens CourseActivity and closes this screen.
 */
package com.welvavo.agent.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ViewPagerAdapter;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.ui.new_activity.CourseActivity;
import com.welvavo.agent.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class GuideAct extends BaseAct {

    /**
     * The page count, the dot count and the last-page test all come from this array's length, so
     * adding a drawable here adds a page and a dot with no other change.
     */
    private static final int[] up_imgs = {R.drawable.guide_1, R.drawable.guide_2,
            R.drawable.guide_3, R.drawable.guide_4,};
    public static final String VERSION_CODE = "my_version_code";
    public static final String PRE_GUIDE_FLAG = "first_open_app";
    @ViewInject(id = R.id.guide_view)
    private ViewPager guide_view;
    @ViewInject(id = R.id.guide_dot_layout)
    private ViewGroup guide_dot_layout;
    @ViewInject(id = R.id.guide_finish)
    private TextView guide_finish;
    private SharedPreferences preferences;

    @Override
    public void onThemeSwitch(int index) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initData() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        List<View> list = new ArrayList<View>();
        for (int i = 0; i < up_imgs.length; i++) {
            View subView = LayoutInflater.from(this).inflate(R.layout.guide_item, guide_view, false);
            View dotView = LayoutInflater.from(this).inflate(R.layout.guide_dot_item, guide_dot_layout, false);
            guide_dot_layout.addView(dotView);
            ImageView guide_up = (ImageView) subView.findViewById(R.id.guide_up);
            guide_up.setImageResource(up_imgs[i]);
            list.add(subView);
            // Only the first dot starts selected, to match the pager's first page, because the
            // page listener fires only when the page changes.
            dotView.setSelected(i == 0);
        }
        guide_view.setAdapter(new ViewPagerAdapter(list));
    }

    @Override
    protected void initEvent() {
        guide_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both preferences are written only when finish is tapped, so leaving the guide
                // any other way skips these writes.
                preferences.edit().putBoolean(PRE_GUIDE_FLAG, false).commit();
                preferences.edit().putInt(VERSION_CODE, AppUtil.getVersionCode(GuideAct.this)).commit();
                startActivity(CourseActivity.class);
                finish();
            }
        });
        guide_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < up_imgs.length; i++) {
                    // The dot index matches the page index, e.g. position 2 selects only the third
                    // dot.
                    guide_dot_layout.getChildAt(i).setSelected(i == position);
                }
                // The last page is position length - 1, which is 3 with four images. On other
                // pages the finish button is INVISIBLE, so it keeps its layout space.
                if (position == up_imgs.length - 1) {
                    guide_dot_layout.setVisibility(View.VISIBLE);
                    guide_finish.setVisibility(View.VISIBLE);
                } else {
                    guide_dot_layout.setVisibility(View.VISIBLE);
                    guide_finish.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

}
