/*
 * Shows the cooperation rules. One tokenized request returns a "list" of quick-read items and an
 * "article" whose HTML content is loaded into the WebView. Each item becomes an inflated row in
 * quick_layout, carrying its Quick object as the view tag. The shared quickClickListener reads the
 * id and title back from that tag and passes them to QuickKnowAct. WebView settings are applied
 * inside the success callback, just before the article is loaded.
 */
package com.welvavo.agent.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.CommonHttp.HttpResultHandlerImpl;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 合作规则界面
 * 
 */
public class AgreementAct extends BaseAct implements OnClickListener {
	/**标题*/
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	/**返回*/
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;

	/**快速了解-区域*/
	@ViewInject(id = R.id.quick_layout)
	private ViewGroup quick_layout;
	/**内容*/
	@ViewInject(id = R.id.agreement_webview)
	private WebView agreement_webview;

	/**对象的填充加载器*/
	private LayoutInflater inflater;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	protected void initData() {
		top_title.setText("合作规则");
		// Created before the request is sent, because the success callback uses it to inflate
		// rows.
		inflater = LayoutInflater.from(this);
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
		CommonHttp commonHttp = new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type listType = new TypeToken<List<Quick>>() {}.getType();
				List<Quick> quick_list = new Gson().fromJson(resp.optString("list"), listType);
				// A missing or empty "list" only skips building rows; the article is still loaded.
				if(null != quick_list && quick_list.size() > 0){
					for(int i = 0; i < quick_list.size(); i++){
						// Inflated with attachToRoot false, so the row gets quick_layout's layout
						// params but is added only after its title, tag and listener are set.
						ViewGroup view = (ViewGroup) inflater.inflate(R.layout.quick_item, quick_layout, false);
						TextView quick_title = (TextView) view.findViewById(R.id.quick_title);
						quick_title.setText(quick_list.get(i).title);
						view.setTag(quick_list.get(i));
						view.setOnClickListener(quickClickListener);
						quick_layout.addView(view);
					}
				}
				agreement_webview.getSettings().setJavaScriptEnabled(true);
				agreement_webview.getSettings().setDefaultTextEncodingName("utf-8");
				agreement_webview.getSettings().setSupportZoom(false);
				JSONObject article = resp.optJSONObject("article");
				// With no "article" object, the WebView is left empty.
				if(article != null){
					agreement_webview.loadDataWithBaseURL(null, article.optString("content"), "text/html", "UTF-8", null);
				}
			}
		});
		commonHttp.sendRequest("http://203.0.113.10:8080/agent/rest/knowledge/cooperation_agreement", ajaxParams);
	}
	/**
	 * 快速了解条目点击监听<br />
	 * 跳入快速了解页面
	 */
	private OnClickListener quickClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set to a Quick in the success callback, so any view given this listener
			// must carry one.
			Quick item = (Quick) v.getTag();
			Intent intent = new Intent(AgreementAct.this, QuickKnowAct.class);
			intent.putExtra("id", item.id);
			intent.putExtra("title", item.title);
			startActivity(intent);
		}
	};

	/**
	 * Gson fills this from each element of "list" by field name; id and title are used only for
	 * the row text and the intent extras.
	 */
	private class Quick {
		private String id;
		private String title;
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

	@Override
	public void onThemeSwitch(int style) {
	}
}
