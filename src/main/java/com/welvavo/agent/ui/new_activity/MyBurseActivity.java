/*
 * Wallet screen: on start it requests the balances with the user token, shows the current balance
 * and the total formatted to two decimals, and remembers whether a payout account is set. Withdraw
 * opens only when that flag is 1 and passes the balance string on, while account management always
 * opens and receives both values. When either child screen returns RESULT_OK, initData runs again
 * so the shown figures reflect the change.
 */
package com.welvavo.agent.ui.new_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.ui.commission.AccountSetAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;

import java.text.DecimalFormat;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的钱包
 **/
public class MyBurseActivity extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.tv_account_surplus)
    private TextView account_surplus;
    /**
     * Formatted balance text; it stays null until the first response arrives, so a screen opened
     * before then gets a null "amount" extra.
     */
    private String balance_money;
    @ViewInject(id = R.id.my_total_money)
    private TextView my_total_money;
    private String total_money;
    @ViewInject(id = R.id.ll_money_record)
    private LinearLayout money_record;
    @ViewInject(id = R.id.ll_account_manage)
    private LinearLayout account_manage;
    @ViewInject(id = R.id.ll_extraction_money)
    private LinearLayout extraction_money;
    @ViewInject(id = R.id.tv_phone)
    private TextView tv_phone;
    /**
     * 1 when the server reports a payout account, anything else means none; it starts at 0, so
     * withdraw is refused until a response says otherwise.
     */
    private int is_set_account;

    @Override
    protected void initView() {
        setContentView(R.layout.new_activity_my_burse);
    }

    @Override
    protected void initData() {
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.e("hohhh", resp.toString());
                // The pattern forces exactly two fraction digits and at least one integer digit,
                // e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
                DecimalFormat df = new DecimalFormat("######0.00");
                balance_money = df.format(resp.optDouble("balance_money"));
                total_money = df.format(resp.optDouble("total_money"));
                account_surplus.setText(balance_money);
                my_total_money.setText(total_money);
                is_set_account=resp.optInt("is_set_account");
            }
        }).showDialog(true)
                .sendRequest("http://203.0.113.10:8080/fangduoduo/rest/commissionwithdraw/getOngoingCustomerList",
                        ajaxParams);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        money_record.setOnClickListener(this);
        account_manage.setOnClickListener(this);
        extraction_money.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
    }

    @Override
    public void onThemeSwitch(int index) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_extraction_money:
                // Gated on the flag from the most recent balance response.
                if (is_set_account==1){
                    Intent intent=new Intent(this, WithdrawCashActivity.class);
                    intent.putExtra("amount",balance_money);
                    // Request code 2 is matched in onActivityResult to reload the balances.
                    startActivityForResult(intent,2);
                }else {
                    ToastUtil.show(this, "请先设置账户");
                }
                break;
            case R.id.ll_account_manage:
                Intent intent1=new Intent(this, AccountSetAct.class);
                intent1.putExtra("amount",balance_money);
                intent1.putExtra("is_set_account",is_set_account);
                // Request code 1 also triggers a reload when the child returns RESULT_OK.
                startActivityForResult(intent1,1);
                break;
            case R.id.ll_money_record:
                Intent intent=new Intent(this, MoneyRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_phone:
                ViewHelper.toDialView(this, "010-12345678");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including backing out, leaves the shown values untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    initData();
                    break;
            }
        }
    }
}
