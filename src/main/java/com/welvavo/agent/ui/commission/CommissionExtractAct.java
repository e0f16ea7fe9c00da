/*
 * Handles a withdrawal request where the user types both the target account and the amount,
 * checked against a balance string passed in the intent extra "amount". initData shows that
 * balance in a formatted line with the number coloured. submit requires both inputs, parses the
 * amount, rejects anything above the balance and then posts token, account and money, closing the
 * screen on success. Unlike AccountSetAct it enforces no minimum and sets no result code.
 */
package com.welvavo.agent.ui.commission;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.widget.ThemeButton;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 提现申请
 *
 */
public class CommissionExtractAct extends BaseAct implements View.OnClickListener{

	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.commission_amount)
    private TextView commission_amount;// 账户余额
	@ViewInject(id = R.id.edit_alipay)
	private EditText edit_alipay;// 资金账号
	@ViewInject(id = R.id.edit_amount)
	private EditText edit_amount;// 金额
	@ViewInject(id = R.id.btn_submit)
	private ThemeButton btn_submit;// 确认
	/**
	 * Balance as received from the intent; setAmount displays it and submit parses it as a double.
	 */
	private String amount;// 账户中的余额

	@Override
	protected void initView() {
		setContentView(R.layout.activity_commission_extract);
	}

	@Override
	protected void initData() {
		top_title.setText(R.string.commission_extract);

		amount = getIntent().getStringExtra("amount");
		setAmount(amount);
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit: // 确认
				submit();
				break;

			case R.id.btn_back:
				finish();
				break;
			default:
				break;
		}
	}

	private void submit() {
		String mAlipay = edit_alipay.getText().toString().trim();
		String mAmount = edit_amount.getText().toString().trim();
		// The account is checked before the amount, so only the first missing input is reported.
		if (StringUtil.isEmpty(mAlipay)) {
			ToastUtil.show(this, R.string.alipay_hint);
		} else if (StringUtil.isEmpty(mAmount)) {
			ToastUtil.show(this, R.string.extract_hint);
		} else {
			double balance = Double.parseDouble(amount);
			double withdrawAmount;
			try {
				withdrawAmount = Double.parseDouble(mAmount);
			} catch (NumberFormatException e) {// 如只输入了"."
				ToastUtil.show(this, R.string.extract_hint);
				return;
			}
			// Only an amount strictly above the balance is refused: with balance 100, an amount of
			// 100 goes through and 100.01 shows amount_less.
			if (balance < withdrawAmount) {
				ToastUtil.show(this, R.string.amount_less);
			} else {
				// money is sent as the trimmed text the user typed, not the parsed number.
				AjaxParams ajaxParams = HttpParamsBuilder.begin()
						.addToken()
						.add("account", mAlipay)
						.add("money", mAmount)
						.end();

				new CommonHttp(CommissionExtractAct.this, new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						ToastUtil.show(CommissionExtractAct.this, "申请提现成功");
						// Closes without setResult, so the caller gets no success code.
						finish();
					}
				}).sendRequest("http://203.0.113.10:8080/agent/rest/commissionwithdraw/withdrawApply", ajaxParams);
			}
		}
	}

	@Override
	public void onThemeSwitch(int newTheme) {
	}

	// 设置账号余额文本
	private void setAmount(String str) {
		// The balance string is inserted into the commission_amount template and its first
		// occurrence is located to colour it. For example, if the formatted text were "Balance
		// 250" with str "250", start is 8 and the span covers 8 to 11. If the same digits also
		// appear earlier in the template text, that earlier match is the one coloured.
		String s_amount = String.format(getResources().getString(R.string.commission_amount),str);
		int start = s_amount.indexOf(str, 0);
		SpannableString spanString = new SpannableString(s_amount);
		ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.project_price));
		spanString.setSpan(span1, start, start + str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		commission_amount.setText(spanString);
	}

}
