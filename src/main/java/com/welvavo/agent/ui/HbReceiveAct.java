/*
 * Shows a red envelope before it is opened. The background image comes from the Intent, and the
 * count and states extras decide whether the receive button stays active. When the button is
 * active, tapping it forwards result_icon and bonus_id to HbDetailAct and closes this screen.
 */
package com.welvavo.agent.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.widget.ThemeButton;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;

public class HbReceiveAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.receive_bg)
    private ImageView receive_bg;
    @ViewInject(id = R.id.btn_receive)
    private ThemeButton btn_receive;

    private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.shape_image_def)
            .showImageForEmptyUri(R.drawable.shape_image_def).build();

    @Override
    public void onThemeSwitch(int index) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hb_receive);
    }

    @Override
    protected void initData() {
        top_title.setText("抢红包");

        String bg_icon = getIntent().getStringExtra("bg_icon");
        ImageLoader.getInstance().displayImage(bg_icon, receive_bg, dio);

        String states = getIntent().getStringExtra("states");
        // A missing count extra defaults to -1, so only a positive count means the envelope was
        // already taken, and that case wins over any states value.
        int count = getIntent().getIntExtra("count", -1);
        if (count != -1 && count > 0) {
            setBtnEnable();
            btn_receive.setText("已抢过该红包");
        } else {
            // States "1" and "2" disable the button with not-started or ended text. Any other
            // value, including a missing extra, leaves the button enabled with its layout text.
            if (TextUtils.equals(states, "1")) {
                setBtnEnable();
                btn_receive.setText("该红包未开始");
            } else if (TextUtils.equals(states, "2")) {
                setBtnEnable();
                btn_receive.setText("该红包已结束");
            }
        }
    }

    @SuppressLint("NewApi")
    private void setBtnEnable() {
        btn_receive.setEnabled(false);
        btn_receive.setTextColor(getResources().getColor(R.color.btn_text_enable));
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {// 低版本 API
            btn_receive.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_money_enable));
        } else {// 高版本 API 版本
            btn_receive.setBackground(getResources().getDrawable(R.drawable.shape_money_enable));
        }
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        btn_receive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_receive: {
                Intent intent = new Intent(HbReceiveAct.this, HbDetailAct.class);
                intent.putExtra("result_icon", getIntent().getStringExtra("result_icon"));
                intent.putExtra("bonus_id", getIntent().getStringExtra("bonus_id"));
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so pressing back on the
                // detail screen skips past it.
                finish();
            }
            break;
        }
    }
}
