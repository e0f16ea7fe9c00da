/*
 * Edits the broker's address: initEvent loads the saved address into three fields, and the save
 * text in the top bar checks them and posts them back. The id of the loaded record is carried as
 * the tag of et_addr, so the save request refers to the record the load returned.
 */
package com.welvavo.agent.ui.point;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AddrSetAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_text)
    private TextView top_text;

    @ViewInject(id = R.id.et_addr)
    private EditText et_addr;
    @ViewInject(id = R.id.et_addr_name)
    private EditText et_addr_name;
    @ViewInject(id = R.id.et_addr_tel)
    private EditText et_addr_tel;

    @Override
    public void onThemeSwitch(int index) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_addr_set);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.set_addr);
        top_text.setText(R.string.save);
        top_text.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvent() {
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        top_text.setOnClickListener(this);
        // Loading starts here rather than in initData; the callback writes into the edit fields,
        // so the layout from initView must already be set.
        getAddrInfo();
    }

    private void getAddrInfo() {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // When no address object is returned, the fields stay as they are and et_addr gets
                // no tag.
                JSONObject jo = resp.optJSONObject("address");
                if (jo != null) {
                    ViewHelper.setTextViewContent(et_addr, jo.optString("address"));
                    // The record id is kept on the view so setAddrInfo can send it back without
                    // another field.
                    et_addr.setTag(jo.optString("id"));
                    ViewHelper.setTextViewContent(et_addr_name, jo.optString("link_man"));
                    ViewHelper.setTextViewContent(et_addr_tel, jo.optString("link_tel"));
                }
            }
        }).canCancel(false).sendRequest("http://203.0.113.1:8080/fangduoduo/rest/brokers/getBrokerAddress", params);
    }

    /**
     * Reads the three fields and saves only when none is empty; for example, a blank phone number
     * shows a prompt instead of sending a request.
     */
    private void setAddrInfo() {
        String str_addr = ViewHelper.getTextViewContent(et_addr);
        String str_name = ViewHelper.getTextViewContent(et_addr_name);
        String str_tel = ViewHelper.getTextViewContent(et_addr_tel);
        if (!StringUtil.isEmpty(str_addr) && !StringUtil.isEmpty(str_name) && !StringUtil.isEmpty(str_tel)) {
            // The id comes from the tag set by getAddrInfo; it is null when the load returned no
            // address.
            AjaxParams params = HttpParamsBuilder.begin().addToken()
                    .add("address", str_addr)
                    .add("link_man", str_name)
                    .add("link_tel", str_tel)
                    .add("id", et_addr.getTag())
                    .end();
            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    // The screen closes after the toast, so the next visit loads the saved address
                    // afresh.
                    ToastUtil.show(AddrSetAct.this, "设置成功");
                    finish();
                }
            }).canCancel(false).sendRequest("http://203.0.113.1:8080/fangduoduo/rest/brokers/setBrokerAddress", params);
        } else {
            ToastUtil.show(this, "请输入完整");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.top_text:
                setAddrInfo();
                break;
        }
    }
}
