/*
 * Shows the points rules page. initData sends a request carrying only the token, and the success
 * callback loads the response's content field as HTML into the WebView. The WebView settings are
 * applied in that callback just before the page is loaded. The back button finishes the activity.
 */
package com.welvavo.agent.ui.point;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @Description: 积分规则
 * @File: PointRuleAct.java
 * @Package com.welvavo.agent.ui.point
 */
public class PointRuleAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.point_rule_webview)
    private WebView point_rule_webview;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_point_rule);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.point_rule);
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
        CommonHttp http = new CommonHttp(this,
                new CommonHttp.HttpResultHandlerImpl() {

                    @Override
                    public void onBusinessSuccess(JSONObject resp,
                                                  Bundle extras) {
                        // These settings are applied before loadDataWithBaseURL so that they take
                        // effect for this page.
                        point_rule_webview.getSettings().setJavaScriptEnabled(true);
                        point_rule_webview.getSettings().setDefaultTextEncodingName("utf-8");
                        point_rule_webview.getSettings().setSupportZoom(false);
                        // A null base URL means relative links in the HTML have no base to resolve
                        // against. The UTF-8 passed here matches the default encoding set above. A
                        // response without a content field loads an empty page, since optString
                        // then returns an empty string.
                        point_rule_webview.loadDataWithBaseURL(null, resp.optString("content"), "text/html", "UTF-8", null);
                    }
                });
        http.sendRequest(
                "http://203.0.113.10:8080/fangduoduo/rest/point/point_rule",
                ajaxParams);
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
            default:
                break;
        }
    }

    @Override
    public void onThemeSwitch(final int theme) {

    }
}
