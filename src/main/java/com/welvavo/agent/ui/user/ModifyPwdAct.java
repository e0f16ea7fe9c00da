/*
 * Lets a signed-in user change their password. actionModifyPwd checks the current password, the
 * new password and its confirmation, then sends the new and old values with the session token; on
 * success it shows a toast and closes the screen. The back button simply finishes the activity.
 */
package com.welvavo.agent.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeButton;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ModifyPwdAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.old_pwd)
	private EditText old_pwd;
	@ViewInject(id = R.id.new_pwd)
	private EditText new_pwd;
	@ViewInject(id = R.id.new_pwd_again)
	private EditText new_pwd_again;
	@ViewInject(id = R.id.btn_modify_pwd)
	private ThemeButton btn_modify_pwd;

	@Override
	public void onThemeSwitch(int index) {
		btn_modify_pwd.switchTheme(index);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_modify_pwd);
	}

	@Override
	protected void initData() {
		top_title.setText(R.string.modify_pwd);
	}

	@Override
	protected void initEvent() {
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back :
				finish();
				break;
		}
	}

	/**
	 * Each field must be non-empty and at least 6 characters after trimming, checked in screen
	 * order, and the first failure shows a toast and stops; "abc123" against "abc124" passes every
	 * length check but fails the match check.
	 */
	public void actionModifyPwd(View v) {
		String oldPwd = old_pwd.getText().toString().trim();
		String newPwd = new_pwd.getText().toString().trim();
		String newPwdAgain = new_pwd_again.getText().toString().trim();

		if (ViewHelper.isWidgetEmpty(this, old_pwd, "请输入当前密码")) {
			return;
		}
		if (oldPwd.length() < 6) {
			ToastUtil.show(this, R.string.pwd_len_error);
			return;
		}
		if (ViewHelper.isWidgetEmpty(this, new_pwd, "请输入新密码")) {
			return;
		}
		if (newPwd.length() < 6) {
			ToastUtil.show(this, R.string.pwd_len_error);
			return;
		}
		if (ViewHelper.isWidgetEmpty(this, new_pwd_again, "请输入新密码")) {
			return;
		}
		if (newPwdAgain.length() < 6) {
			ToastUtil.show(this, R.string.pwd_len_error);
			return;
		}
		if (!TextUtils.equals(newPwd, newPwdAgain)) {
			ToastUtil.show(this, R.string.pwd_not_same);
			return;
		}
		// The new password goes under "password" and the current one under "old_password", along
		// with the token.
		AjaxParams ajaxParams = HttpParamsBuilder.begin()
				.addToken()
				.add("password", newPwd)
				.add("old_password", oldPwd)
				.end();

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The screen closes only on business success; otherwise it stays open with the
				// entered values.
				ToastUtil.show(ModifyPwdAct.this, "修改成功");
				finish();
			}
		}).sendRequest("http://203.0.113.10:8080/agent/rest/user/modifyPassword",
				ajaxParams);
	}
}
