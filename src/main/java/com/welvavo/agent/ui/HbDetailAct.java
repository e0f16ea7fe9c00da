/*
 * Shows the result of opening a red envelope. The result image passed in the Intent is loaded at
 * once, while bonus_id is posted with the token to the bonus calculation endpoint. On success the
 * returned amount is formatted into the hb_money string and coloured so that the amount stands
 * out. The request is sent with canCancel(false).
 */
package com.welvavo.agent.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class HbDetailAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.receive_bg)
    private ImageView receive_bg;
    @ViewInject(id = R.id.receive_amount)
    private TextView receive_amount;

    /**
     * Images are cached in memory and on disk, and a failed load or an empty URL shows the
     * shape_image_def placeholder instead.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.shape_image_def)
            .showImageForEmptyUri(R.drawable.shape_image_def).build();

    @Override
    public void onThemeSwitch(int index) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hb_detail);
    }

    @Override
    protected void initData() {
        top_title.setText("抢红包");

        String result_icon = getIntent().getStringExtra("result_icon");
        // bonus_id and result_icon come from HbReceiveAct, which forwards them from its own
        // Intent.
        String bonus_id = getIntent().getStringExtra("bonus_id");
        ImageLoader.getInstance().displayImage(result_icon, receive_bg, dio);
        getData(bonus_id);
    }

    private void getData(String bonus_id) {
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("bonus_id", bonus_id).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bundle) {
                String money = resp.optString("money");
                String str = String.format(getResources().getString(R.string.hb_money), money);
                // The amount is found in the formatted text so that only its characters get the
                // project_price colour. For example, money "8.88" is coloured from its first
                // occurrence for four characters.
                int start = str.indexOf(money, 0);
                SpannableString spanString = new SpannableString(str);
                ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.project_price));
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at
                // either edge of the amount.
                spanString.setSpan(span1, start, start + money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                receive_amount.setText(spanString);
            }
        }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/bonusmanage/calculated_bonus", ajaxParams);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

        }
    }

}
