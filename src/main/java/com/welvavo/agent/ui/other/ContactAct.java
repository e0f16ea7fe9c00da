/*
 * Fetches contact info and shows the returned HTML in a WebView, along with a phone number and a
 * website. The number and website are kept in fields so the click handler can dial the number or
 * open the site. Until a response arrives, both fields are null.
 */
package com.welvavo.agent.ui.other;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.CommonHttp.HttpResultHandlerImpl;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 联系我们界面
 * 
 */
public class ContactAct extends BaseAct implements OnClickListener {
	/**标题*/
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	/**返回*/
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;

	/**
	 * Shows the service number; a tap passes tel to ViewHelper.toDialView.
	 */
	@ViewInject(id = R.id.user_tel)
	private TextView user_tel;
	/**
	 * Shows the website; a tap passes website to ViewHelper.toBrowser.
	 */
	@ViewInject(id = R.id.user_website)
	private TextView user_website;
	@ViewInject(id = R.id.content_webview)
	private WebView content_webview;

	/**
	 * Taken from the response keys "customer_service_numbe" and "website"; org.json's optString
	 * gives "" for a missing key.
	 */
	private String tel;
	private String website;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact);
	}

	@Override
	protected void initData() {
		top_title.setText("联系我们");
		// Built with no fields at all, so unlike the other requests here it carries no token.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().end();
		CommonHttp commonHttp = new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				content_webview.getSettings().setJavaScriptEnabled(true);
				content_webview.getSettings().setDefaultTextEncodingName("utf-8");
				content_webview.getSettings().setSupportZoom(false);
				content_webview.getSettings().setLoadWithOverviewMode(true);
				// Overview mode and single-column layout fit the HTML to the WebView's width
				// instead of requiring horizontal scrolling.
				content_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				content_webview.loadDataWithBaseURL(null, resp.optString("content"), "text/html", "UTF-8", null);
				tel = resp.optString("customer_service_numbe");
				website = resp.optString("website");
				user_tel.setText(tel);
				user_website.setText(website);
			}
		});
		commonHttp.sendRequest("http://203.0.113.10:8080/agent/rest/contactus/getContractInfo", ajaxParams);
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		user_tel.setOnClickListener(this);
		user_website.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_tel:
			ViewHelper.toDialView(this, tel);
			break;

		case R.id.user_website:
			ViewHelper.toBrowser(this, website);
			break;

		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onThemeSwitch(int style) {
	}
}
