/*
 * Lets the broker withdraw part of a balance passed in the "amount" extra. On start, it requests
 * the fund accounts and keeps the account string found under UNION_KEY in json_data. The withdraw
 * button checks the typed amount against that balance and a 100 minimum. It then posts the account
 * and amount and, on success, closes with RESULT_OK. submit sends whatever value str_union_account
 * holds at the moment of the tap.
 */
package com.welvavo.agent.ui.new_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/***
 * 余额提现
 *
 */
public class WithdrawCashActivity extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.et_money)
	private EditText et_money;

	/**
	 * Balance text from the intent; it is shown in the hint and parsed in submit as the upper
	 * limit.
	 */
	private String amount;

	@ViewInject(id = R.id.bt_withdraw_cash)
	private Button bt_withdraw_cash;

	/**
	 * Key inside json_data whose object supplies the account sent with the withdraw request.
	 */
	private final String UNION_KEY = "1";
	@SuppressWarnings("unused")
	private final String ALIPAY_KEY = "2";

	/**
	 * Set by the account request in initData and sent as the "account" parameter.
	 */
	private String str_union_account;

	@Override
	protected void initView() {
		setContentView(R.layout.new_activity_withdraw_cash);
	}

	@Override
	protected void initData() {
		amount = getIntent().getStringExtra("amount");

		et_money.setHint("本次最多可提现" + amount + "元");

		AjaxParams params = HttpParamsBuilder.begin().addToken().end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(final JSONObject resp, Bundle extras) {
				// Only a successful business response sets the account; if json_data or the key is
				// missing, the field is left as it was.
				JSONObject jo = resp.optJSONObject("json_data");
				if (jo != null) {
					JSONObject tempObj = jo.optJSONObject(UNION_KEY);
					if (tempObj != null) {
						str_union_account = tempObj.optString("account");
					}
				}
			}
		})
				.canCancel(false)
				.sendRequest(
						"http://203.0.113.49:8080/fangduoduo/rest/brokers/getBrokerFundAccount",
						params);

	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		bt_withdraw_cash.setOnClickListener(this);

	}

	@Override
	public void onThemeSwitch(int index) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_withdraw_cash:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String mAmount = et_money.getText().toString().trim();
		// Empty input shows the hint toast and sends nothing.
		if (StringUtil.isEmpty(mAmount)) {
			ToastUtil.show(this, R.string.extract_hint);
			return;
		} else {
			double balance = Double.parseDouble(amount);// 当前提现余额
			double withdrawAmount;
			try {
				withdrawAmount = Double.parseDouble(mAmount);// 提现额度
			} catch (NumberFormatException e) {// 如只输入了"."
				ToastUtil.show(this, R.string.extract_hint);
				return;
			}
			LogUtil.i(TAG, "当前余额 ====" + balance);
			LogUtil.i(TAG, "提现金额 ====" + withdrawAmount);
			// Checks run in order, the balance first and then the minimum; e.g. with balance 80,
			// input 90 shows amount_less, while input 50 shows the 100 minimum message.
			if (balance < withdrawAmount) {// 当前余额小于提现额度
				ToastUtil.show(this, R.string.amount_less);
				return;
			}else if(withdrawAmount<100){
				ToastUtil.show(this, "提现额度100元起");
				return;
			}

		}

		// The trimmed text, not the parsed double, is sent as money, so "100.50" goes out exactly
		// as typed.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("account", str_union_account).add("money", mAmount).end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject json_data, Bundle extras) {
				// On a successful business response the user is told the request was accepted, and
				// the caller receives RESULT_OK as the screen closes.
				ToastUtil.show(WithdrawCashActivity.this, "申请提现成功,金额将在两个工作日内到账");
				setResult(RESULT_OK);
				finish();
			}
		}).sendRequest(
				"http://203.0.113.49:8080/fangduoduo/rest/commissionwithdraw/withdrawApply",
				ajaxParams);
	}

}
