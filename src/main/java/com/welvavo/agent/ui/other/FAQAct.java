/*
 * Loads the first page of frequently asked questions and shows each one as a title with its
 * content. initData creates mList and its adapter before calling getData. The success callback
 * then appends the parsed items to mList and notifies the adapter. Only the back button has a
 * click action.
 */
package com.welvavo.agent.ui.other;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.CommonHttp.HttpResultHandlerImpl;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 常见问题界面
 * 
 */
public class FAQAct extends BaseAct implements OnClickListener {
	/**标题*/
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	/**返回*/
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;

	/**问题列表*/
	@ViewInject(id = R.id.problem_list_view)
	private ListView problem_list_view;
	/**问题列表-空结果*/
	@ViewInject(id = R.id.problem_list_empty)
	private TextView problem_list_empty;
	/**问题列表-数据源*/
	private List<Problem> mList;
	/**问题列表-适配器*/
	private ProblemAdapter mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_faq);
	}

	@Override
	protected void initData() {
		top_title.setText("常见问题");
		mList = new ArrayList<Problem>();
		mAdapter = new ProblemAdapter(this, R.layout.common_problem_item, mList);
		problem_list_view.setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		// Fixed at start 0 with Constant.LIST_COUNT items; no later page is ever requested.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("start", 0).add("count", Constant.LIST_COUNT).end();
		CommonHttp commonHttp = new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type listType = new TypeToken<List<Problem>>() {}.getType();
				// The items are read from the "ask_list" key of this response as well. Gson fills
				// each Problem by matching the field names title and content.
				List<Problem> list = new Gson().fromJson(resp.optString("ask_list"), listType);
				mList.addAll(list);
				// The empty view is attached only after a successful response, so the empty text
				// does not show before data has arrived.
				problem_list_view.setEmptyView(problem_list_empty);
				mAdapter.notifyDataSetChanged();
			}
		});
		commonHttp.sendRequest("http://203.0.113.10:8080/agent/rest/knowledge/faq_list", ajaxParams);
	}

	/**
	 * Plain holder filled by Gson; the adapter reads its fields directly.
	 */
	public static class Problem {
		private String content;
		private String title;
	}

	public static class ProblemAdapter extends CommonAdapter<Problem> {
		public ProblemAdapter(Context context, int layoutId, List<Problem> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Problem t) {
			holder.setText(R.id.problem_title, t.title);
			holder.setText(R.id.problem_content, t.content);
		}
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
