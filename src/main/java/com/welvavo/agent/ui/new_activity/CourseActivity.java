/*
 * Guide screen that steps through the page images, one per tap on the single image view, and then
 * opens the main screen.
 */
package com.welvavo.agent.ui.new_activity;

import android.view.View;
import android.widget.ImageView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.ui.MainAct;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 引导页，点击翻页
 */
public class CourseActivity extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.iv_page)
    private ImageView iv_page;
    private int[] imgs = {R.drawable.upage, R.drawable.upage1, R.drawable.upage2, R.drawable.upage3};
    /**
     * Index of the page on display. It starts at 0 and this code never sets imgs[0], so the first
     * tap shows imgs[1].
     */
    private int count = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_course);
    }

    @Override
    protected void initData() {
        iv_page.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onThemeSwitch(int theme) {
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_page:
                count++;
                // The fourth tap moves count to 4, opens the main screen and finishes. The check
                // below keeps the index inside the four-element array.
                if (count == 4) {
                    startActivity(MainAct.class);
                    finish();
                }
                if (count < 4) {
                    iv_page.setImageResource(imgs[count]);
                }
                break;
        }
    }
}
