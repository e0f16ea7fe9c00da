/*
 * Lets an agent edit two withdrawal accounts, a bank card and Alipay, and request a withdrawal
 * from the same screen. On start it reads is_set_account and the balance string amount from the
 * launching intent and requests the stored accounts, filling the six fields and keeping each
 * record's server id as the tag of the bank-name or Alipay-account field. Saving validates the
 * fields and ID number, then sends both accounts in one JSON object keyed "1" and "2" together
 * with those ids. Withdrawing checks the fields, the flag, the balance and a 100 minimum. Both
 * requests set RESULT_OK and close the screen on success.
 */
package com.welvavo.agent.ui.commission;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 设置资金账号
 */
public class AccountSetAct extends BaseAct implements View.OnClickListener {

	/**
	 * Keys of the bank card and Alipay entries inside json_data; getAccountInfo reads and
	 * saveAccountInfo writes with the same keys, so they must stay in step.
	 */
	private static final String UNION_KEY = "1";// 银联
	private static final String ALIPAY_KEY = "2";// 支付宝

	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.top_text)
	private TextView top_text;
	@ViewInject(id = R.id.et_union_bank)
	private EditText et_union_bank;// 银联 开户行
	@ViewInject(id = R.id.et_union_account)
	private EditText et_union_account;// 银联 账户
	@ViewInject(id = R.id.et_union_name)
	private EditText et_union_name;// 银联 姓名
	@ViewInject(id = R.id.et_id_code)
	private EditText et_id_code;// 身份证
	@ViewInject(id = R.id.et_alipay_account)
	private EditText et_alipay_account;// 支付宝 账户
	@ViewInject(id = R.id.et_alipay_name)
	private EditText et_alipay_name;// 支付宝 姓名
	@ViewInject(id = R.id.bt_save)
	private Button bt_save;
	@ViewInject(id = R.id.btn_submit)
	private Button btn_submit;// 确认
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	// 提现
	@ViewInject(id = R.id.edit_amount)
	private EditText edit_amount;// 金额
	/**
	 * Only 0 blocks a withdrawal in submit; the default -1, used when the intent carries no extra,
	 * lets it proceed.
	 */
	private int is_set_account; // 是否设置过 提现资金账号  0 未设置，其它已设置
	private String amount;// 账户中的余额

	@Override
	public void onThemeSwitch(int newTheme) {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_account_set);
	}

	@Override
	protected void initData() {
		top_title.setText(R.string.set_account);
		top_text.setText(R.string.save);
		// The header save text is hidden, though its click still routes to saveAccountInfo like
		// bt_save.
		top_text.setVisibility(View.GONE);

		// Read from the intent, not from the account response, so it is not refreshed by
		// getAccountInfo or by a successful save.
		is_set_account = getIntent().getIntExtra("is_set_account", -1);

		// 获取资金 账户信息
		getAccountInfo();

		amount = getIntent().getStringExtra("amount");
	}

	@Override
	protected void initEvent() {
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		top_text.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		bt_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:// 确认
				submit();
				break;
			case R.id.bt_save://保存
				saveAccountInfo();
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.top_text:// 保存
				saveAccountInfo();
				break;
			default:
				break;
		}
	}

	// 提交申请
	private void submit() {
		String str_union_bank = ViewHelper.getTextViewContent(et_union_bank);
		String str_union_account = ViewHelper.getTextViewContent(et_union_account);
		String str_union_name = ViewHelper.getTextViewContent(et_union_name);
		String str_id_code = ViewHelper.getTextViewContent(et_id_code);
		String str_alipay_account = ViewHelper.getTextViewContent(et_alipay_account);
		String str_alipay_name = ViewHelper.getTextViewContent(et_alipay_name);

		// All six fields must be non-empty as currently typed, even though only the bank card
		// account number goes into the withdrawal request.
		if (StringUtil.isEmpty(str_union_bank) || StringUtil.isEmpty(str_union_account)
				|| StringUtil.isEmpty(str_union_name) || StringUtil.isEmpty(str_id_code)
				|| StringUtil.isEmpty(str_alipay_account)
				|| StringUtil.isEmpty(str_alipay_name)) {
			ToastUtil.show(this, "请先保存资金账号再进行提现操作");
		}else {
			// 0 means the caller reported that no account has been saved yet, so the user is sent
			// back to saving first.
			if (is_set_account == 0) {
				// 未设置
				ToastUtil.show(this, "请先保存资金账号再进行提现操作");
			} else {
				// 提现
				String mAmount = edit_amount.getText().toString().trim();
				if (StringUtil.isEmpty(mAmount)) {
					ToastUtil.show(this, R.string.extract_hint);
				} else {
					// The balance string comes from the intent and is parsed here, only once the
					// entered amount is non-empty.
					double balance = Double.parseDouble(amount);
					double withdrawAmount;
					try {
						withdrawAmount = Double.parseDouble(mAmount);
					} catch (NumberFormatException e) {// 如只输入了"."
						ToastUtil.show(this, R.string.extract_hint);
						return;
					}
					LogUtil.i(TAG, "当前余额 ====" + balance);
					LogUtil.i(TAG, "提现金额 ====" + withdrawAmount);
					// Example: balance 150 and input 200 shows amount_less; input 80 passes the
					// balance check but fails the 100 minimum; input 120 sends the request. Equal
					// amounts pass.
					if (balance < withdrawAmount) {
						ToastUtil.show(this, R.string.amount_less);
					} else {
						// 申请最低为 100元
						if (withdrawAmount < 100) {
							ToastUtil.show(this, "提现额度100元起");
						} else {
							// money is the trimmed text as typed, not the parsed double, and
							// account is the bank card number.
							AjaxParams ajaxParams = HttpParamsBuilder.begin()
									.addToken()
									.add("account", str_union_account)
									.add("money", mAmount)
									.end();

							new CommonHttp(AccountSetAct.this, new CommonHttp.HttpResultHandlerImpl() {
								@Override
								public void onBusinessSuccess(JSONObject resp, Bundle extras) {
									ToastUtil.show(AccountSetAct.this, "申请提现成功,金额将在两个工作日内到账");
									// RESULT_OK tells the calling screen the withdrawal was
									// accepted, so it can refresh.
									setResult(RESULT_OK);
									finish();
								}
							}).sendRequest("http://203.0.113.10:8080/agent/rest/commissionwithdraw/withdrawApply", ajaxParams);
						}
					}
				}
			}
		}
	}

	// 获取资金账号
	private void getAccountInfo() {
		// The request carries only the token; the server picks the accounts belonging to it.
		AjaxParams params = HttpParamsBuilder.begin().addToken().end();
		new CommonHttp(AccountSetAct.this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject json, Bundle extras) {
				// Accounts come back as an object under json_data keyed by type; a missing key
				// leaves those fields as they were, so partial data is filled where present.
				JSONObject jo = json.optJSONObject("json_data");
				if (jo != null) {
					JSONObject tempObj = jo.optJSONObject(UNION_KEY);// 银联
					if (tempObj != null) {
						ViewHelper.setTextViewContent(et_union_bank, tempObj.optString("bank_open_account"));
						// The record id is kept on the view so saveAccountInfo can send it back as
						// the bank entry's id.
						et_union_bank.setTag(tempObj.opt("id"));
						ViewHelper.setTextViewContent(et_union_account, tempObj.optString("account"));
						ViewHelper.setTextViewContent(et_union_name, tempObj.optString("account_name"));
						ViewHelper.setTextViewContent(et_id_code, tempObj.optString("id_code"));
					}

					tempObj = jo.optJSONObject(ALIPAY_KEY);// 支付宝
					if (tempObj != null) {
						ViewHelper.setTextViewContent(et_alipay_account, tempObj.optString("account"));
						// Same for the Alipay record, whose id is kept on the Alipay account
						// field.
						et_alipay_account.setTag(tempObj.opt("id"));
						ViewHelper.setTextViewContent(et_alipay_name, tempObj.optString("account_name"));
					}

				}
			}
		}).canCancel(false).sendRequest("http://203.0.113.10:8080/agent/rest/brokers/getBrokerFundAccount", params);
	}

	/**
	 * Saves both accounts in one request; nothing is sent unless all six fields are filled and the
	 * ID number passes ViewHelper.isIdentityNO.
	 */
	private void saveAccountInfo() {
		String str_union_bank = ViewHelper.getTextViewContent(et_union_bank);
		String str_union_account = ViewHelper.getTextViewContent(et_union_account);
		String str_union_name = ViewHelper.getTextViewContent(et_union_name);
		String str_id_code = ViewHelper.getTextViewContent(et_id_code);
		String str_alipay_account = ViewHelper.getTextViewContent(et_alipay_account);
		String str_alipay_name = ViewHelper.getTextViewContent(et_alipay_name);

		if (StringUtil.isEmpty(str_union_bank) || StringUtil.isEmpty(str_union_account)
				|| StringUtil.isEmpty(str_union_name) || StringUtil.isEmpty(str_id_code)
				|| StringUtil.isEmpty(str_alipay_account) || StringUtil.isEmpty(str_alipay_name)) {
			ToastUtil.show(this, "请输入完整");
		} else {
			// The ID check runs only after the emptiness check, so an empty ID reports the
			// incomplete-input message instead.
			if (!ViewHelper.isIdentityNO(str_id_code)) {
				ToastUtil.show(this, "请输入正确的身份证号");
			} else {
				JSONObject jo = new JSONObject();
				JSONObject tempJo = new JSONObject();
				JSONUtil.putJsonString(tempJo, "bank_open_account", str_union_bank);
				JSONUtil.putJsonString(tempJo, "account", str_union_account);
				JSONUtil.putJsonString(tempJo, "account_name", str_union_name);
				JSONUtil.putJsonString(tempJo, "id_code", str_id_code);
				// Pairs the bank entry with the id loaded earlier by getAccountInfo.
				JSONUtil.putJsonObject(tempJo, "id", et_union_bank.getTag());

				JSONUtil.putJsonObject(jo, UNION_KEY, tempJo);

				JSONObject tempJo1 = new JSONObject();
				JSONUtil.putJsonString(tempJo1, "account", str_alipay_account);
				JSONUtil.putJsonString(tempJo1, "account_name", str_alipay_name);
				JSONUtil.putJsonObject(tempJo1, "id", et_alipay_account.getTag());

				JSONUtil.putJsonObject(jo, ALIPAY_KEY, tempJo1);

				// The whole object holding both entries travels as the single json_data parameter
				// beside the token.
				AjaxParams params = HttpParamsBuilder.begin().addToken().add("json_data", jo).end();
				new CommonHttp(AccountSetAct.this, new CommonHttp.HttpResultHandlerImpl() {

					@Override
					public void onBusinessSuccess(JSONObject json, Bundle extras) {
						ToastUtil.show(AccountSetAct.this, "设置成功");
						// RESULT_OK signals the caller that the account is now set, then the
						// screen closes.
						setResult(RESULT_OK);
						finish();
					}
				}).canCancel(false).sendRequest("http://203.0.113.10:8080/agent/rest/brokers/setBrokerAccount", params);
			}
		}
	}
}
