/*
 * Shows the detail of one article. initData sets up the WebView and reads article_id from the
 * launching Intent, then getData posts it with the token to the detail endpoint. The success
 * callback fills the title, time and HTML body and keeps title and share_article_url in fields.
 * The share button builds its dialog from those fields, so it uses whatever they hold at the
 * moment of the tap.
 */
package com.welvavo.agent.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.ShareUtils;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AdDetailAct extends BaseAct implements View.OnClickListener {

    /**
     * share_article_url and title are filled by the request callback and article_id by initData;
     * onClick combines all three into the shared link.
     */
    private String share_article_url, title, article_id;

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.ic_share)
    private ImageView ic_share;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.ad_title)
    private TextView ad_title;
    @ViewInject(id = R.id.ad_time)
    private TextView ad_time;
    @ViewInject(id = R.id.ad_content)
    private WebView ad_content;

    @Override
    public void onThemeSwitch(int index) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ad_detail);
    }

    @Override
    protected void initData() {
        top_title.setText("详情");
        // Script is enabled and zoom is turned off for the HTML the server supplies, and
        // SINGLE_COLUMN with overview mode fits the body to the screen width.
        ad_content.getSettings().setJavaScriptEnabled(true);
        ad_content.getSettings().setSupportZoom(false);
        ad_content.getSettings().setLoadWithOverviewMode(true);
        ad_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        article_id = getIntent().getStringExtra("article_id");
        getData(article_id);
    }

    private void getData(String article_id) {
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("article_id", article_id).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bundle) {
                // share_article_url is read before the article null check, so it is kept even when
                // the response has no article object.
                share_article_url = resp.optString("share_article_url");
                JSONObject jo = resp.optJSONObject("article");
                if (jo == null) {
                    return;
                }
                title = jo.optString("title");
                ad_title.setText(jo.optString("title"));
                ad_time.setText(jo.optString("release_time"));
                // The content field is HTML markup loaded as a string with no base URL, so
                // relative links inside it have no origin to resolve against.
                ad_content.loadDataWithBaseURL(null, jo.optString("content"), "text/html", "UTF-8", null);
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/knowledge/getDetail", ajaxParams);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        ic_share.setOnClickListener(this);
        ic_share.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ic_share:
                ShareUtils shareUtils = new ShareUtils(this, null);
                shareUtils.setShareText(title);
                // The shared link is the server's share URL with the article id added as a query
                // parameter, e.g. id 12 gives the share URL followed by ?article_id=12.
                shareUtils.setShareUrl(share_article_url + "?article_id=" + article_id);
                shareUtils.showDialog();
                break;

        }
    }

}
