/*
 * Shows one knowledge article whose id and title arrive as the intent extras "id" and "title".
 * initData sets the title at once, then requests the article by id and renders its HTML content in
 * a WebView. The back button finishes the activity.
 */
package com.welvavo.agent.ui.other;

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

public class QuickKnowAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.quick_webview)
    private WebView quick_webview;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_quick_know);
    }

    @Override
    protected void initData() {

        // getStringExtra returns null when an extra is absent, so the caller must supply both; the
        // id is handed to the request builder without a check.
        String article_id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");

        top_title.setText(title);

        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("article_id", article_id)
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                // Same WebView setup as the tutorial screen, done before loading so that
                // JavaScript and UTF-8 apply to the article.
                quick_webview.getSettings().setJavaScriptEnabled(true);
                quick_webview.getSettings().setDefaultTextEncodingName("utf-8");
                quick_webview.getSettings().setSupportZoom(false);
                JSONObject article = resp.optJSONObject("article");
                // With no article object the page stays blank; otherwise the content is loaded
                // with no base URL, so relative links inside it do not resolve.
                if (article != null) {
                    quick_webview.loadDataWithBaseURL(null, article.optString("content"), "text/html", "UTF-8", null);
                }

            }
        }).sendRequest("http://203.0.113.1:8080/fangduoduo/rest/knowledge/getDetail", ajaxParams);
    }

    @Override
    public void onThemeSwitch(int index) {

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
                QuickKnowAct.this.finish();
                break;
        }

    }
}
