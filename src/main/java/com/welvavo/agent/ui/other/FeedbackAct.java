/*
 * Collects a feedback text and a phone number, checks them locally and posts them with the chosen
 * feedback type to the server, closing the screen once the server reports business success.
 * BaseAct's hooks build the layout, fill the title bar, preselect the first radio button, and wire
 * up the back button, the title-bar submit text and the radio group. The radio group listener
 * keeps the type field in step with the selection, so submitFeedback always sends the current
 * choice.
 */
package com.welvavo.agent.ui.other;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * 意见反馈
 */
public class FeedbackAct extends BaseAct implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{


	@ViewInject(id=R.id.btn_back)
	private ImageView btn_back;

	@ViewInject(id=R.id.top_title)
	private ThemeTextView top_title;

	@ViewInject(id=R.id.top_text)
	private TextView top_text;

	@ViewInject(id=R.id.mine_about)
	private ViewGroup mine_about;

	@ViewInject(id=R.id.radio_type)
	private RadioGroup radio_type;

	@ViewInject(id=R.id.id_btn_1)
	private RadioButton id_btn_1;

	@ViewInject(id=R.id.id_btn_2)
	private RadioButton id_btn_2;

	@ViewInject(id=R.id.edit_context)
	private EditText edit_context;

	@ViewInject(id=R.id.edit_phone)
	private EditText edit_phone;

	/**
	 * Type code sent with the feedback. It starts as "01" to agree with id_btn_1, which initData
	 * checks, and only onCheckedChanged rewrites it.
	 */
	private String type = "01";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void initData() {
		top_title.setText("意见反馈");
		top_text.setText("提交");
		// Preselects the first option so a type is always shown as chosen before the user touches
		// the group.
		id_btn_1.setChecked(true);
	}

	@Override
	public void onThemeSwitch(int themeIndex) {

	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

		// The title-bar text acts as the submit button and is routed to submitFeedback by onClick.
		top_text.setOnClickListener(this);
		top_text.setVisibility(View.VISIBLE);

		radio_type.setOnCheckedChangeListener(this);
	}

	/**
	 * 校验并提交反馈内容
	 */
	private void submitFeedback(){
		// Both inputs are trimmed, so whitespace-only input counts as empty and the length check
		// ignores leading and trailing blanks.
		String content = edit_context.getText().toString().trim();
		String phone = edit_phone.getText().toString().trim();

		if(StringUtil.isEmpty(content)){
			ToastUtil.show(this, "反馈内容不能为空");
			return;
		}

		// Checks run in order and stop at the first failure with a toast, so no request is sent.
		// For example, "  abc  " trims to "abc", whose length 3 is below 5.
		if(content.length() < 5){
			ToastUtil.show(this, "反馈内容不能少于5个字");
			return;
		}

		if(StringUtil.isEmpty(phone)){
			ToastUtil.show(this, "手机号码不能为空");
			return;
		}

		if(!ViewHelper.isMobileNO(phone)){
			ToastUtil.show(this, "请填写正确的手机号码");
			return;
		}

		// The request carries the token added by addToken, plus the current type, the trimmed
		// content and the phone.
		AjaxParams ajaxParams = HttpParamsBuilder.begin()
				.addToken()
				.add("type",type)
				.add("content", content)
				.add("phone", phone)
				.end();


		// Only business success is handled here. On any other outcome this activity does not
		// finish, so the typed input stays for another attempt.
		CommonHttp ch = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resultJsonObject, Bundle requestData) {
				ToastUtil.show(FeedbackAct.this, "感谢您的意见反馈，我们会在第一时间处理");
				FeedbackAct.this.finish();
			}
		});
		ch.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/feedback", ajaxParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.top_text:
				submitFeedback();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked radio id to its type code. Any other id leaves type unchanged.
		switch (checkedId) {
			case R.id.id_btn_1:
				type = "01";
				break;
			case R.id.id_btn_2:
				type = "02";
				break;
			default:
				break;
		}
	}

}
