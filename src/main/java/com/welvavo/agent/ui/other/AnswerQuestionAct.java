/*
 * Lists the user's questions with their replies and lets a new one be submitted. initData binds an
 * adapter to mList, then getData requests the first page. The success callback appends the parsed
 * "ask_list" items to mList, the list handed to the adapter, and then notifies it. Submitting
 * trims the edit text and rejects empty input with a toast. A successful submit clears the box,
 * but the list is not reloaded afterwards.
 */
package com.welvavo.agent.ui.other;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 有问必答界面
 * 
 */
public class AnswerQuestionAct extends BaseAct implements OnClickListener {
	/**标题*/
	@ViewInject(id = R.id.top_title)
	private TextView top_title;
	/**返回*/
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;

	/**问题列表*/
	@ViewInject(id = R.id.question_list_view)
	private ListView question_list_view;
	/**问题列表-空结果*/
	@ViewInject(id = R.id.question_list_empty)
	private TextView question_list_empty;
	/**问题列表-数据源*/
	private List<Qustion> mList;
	/**问题列表-适配器*/
	private QustionAdapter mAdapter;

	/**编辑框*/
	@ViewInject(id = R.id.question_edit)
	private EditText question_edit;
	/**提交按钮*/
	@ViewInject(id = R.id.question_submit)
	private Button question_submit;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_answer_question);
	}

	@Override
	protected void initData() {
		top_title.setText("有问必答");
		mList = new ArrayList<Qustion>();
		mAdapter = new QustionAdapter(this, R.layout.answer_question_item, mList);
		question_list_view.setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		// Always asks for the first page: start is fixed at 0 with Constant.LIST_COUNT items, and
		// nothing here requests later pages.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("start", 0).add("count", Constant.LIST_COUNT).end();
		CommonHttp commonHttp = new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type listType = new TypeToken<List<Qustion>>() {}.getType();
				List<Qustion> list = new Gson().fromJson(resp.optString("ask_list"), listType);
				mList.addAll(list);
				// The empty view is attached only after a successful response, so the empty text
				// never shows before data has arrived.
				question_list_view.setEmptyView(question_list_empty);
				mAdapter.notifyDataSetChanged();
			}
		});
		commonHttp.sendRequest("http://203.0.113.10:8080/agent/rest/knowledge/ask_list", ajaxParams);
	}

	private void submitQuestion() {
		// Trimmed so that input made only of spaces counts as empty and is rejected.
		String question_content = question_edit.getText().toString().trim();
		if (StringUtil.isEmpty(question_content)) {
			ToastUtil.show(this, "请输入您的问题");
			return;
		}
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("content", question_content).end();
		CommonHttp commonHttp = new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(AnswerQuestionAct.this, "亲，您的问题已提交，我们会尽快回复。");
				// The box is cleared only on success, so on a failed request the typed question
				// stays for another try.
				question_edit.setText("");
			}
		});
		commonHttp.sendRequest("http://203.0.113.10:8080/agent/rest/knowledge/ask_system", ajaxParams);
	}

	/**
	 * Gson fills content and reply by field name from each "ask_list" element.
	 */
	public static class Qustion {
		private String content;
		private String reply;
	}

	public static class QustionAdapter extends CommonAdapter<Qustion> {
		public QustionAdapter(Context context, int layoutId, List<Qustion> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Qustion t) {
			// A null or empty reply is replaced with a placeholder meaning no reply yet. The
			// placeholder is written into the item itself, so later binds of the same row find it
			// already set.
			if (StringUtil.isEmpty(t.reply)) {
				t.reply = "暂未回复";
			}
			holder.setText(R.id.question_title, t.content);
			holder.setText(R.id.question_answer, t.reply);
		}
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		question_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.question_submit:
			submitQuestion();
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
