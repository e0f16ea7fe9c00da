/*
 * Shows a single commission-plan detail passed in through the launching intent and lets the user
 * confirm that plan. initData takes the text from the intent extras, and initEvent wires the back
 * and confirm controls. onClick either closes the screen or opens a confirmation dialog;
 * confirming shows a success toast and closes the screen.
 */
package com.welvavo.agent.ui.new_activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.widget.ConfirmDialog;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommisionDetailAct extends BaseAct implements View.OnClickListener{

    @ViewInject(id = R.id.tv_detail)
    private TextView tv_detail;
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(id = R.id.btn_confirm)
    private Button btn_confirm;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_commision_detail);
    }

    @Override
    protected void initData() {
        // Both extras are read from the intent's Bundle, and either may be absent or empty. If
        // both are empty, the text view keeps whatever text it already had.
        String after_detail = getIntent().getExtras().getString("after_detail");
        String before_detail = getIntent().getExtras().getString("before_detail");
        LogUtil.i(TAG, "数据 " + after_detail + "," +before_detail);
        if (!TextUtils.isEmpty(after_detail)) {
            tv_detail.setText(after_detail);
        }
        // This check runs after the after_detail one, so when both values are present
        // before_detail is the one left on screen.
        if (!TextUtils.isEmpty(before_detail)){
            tv_detail.setText(before_detail);
        }
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onThemeSwitch(int theme) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ToastUtil.show(CommisionDetailAct.this,"选择该佣金方法成功");
                        finish();
                    }
                    @Override
                    public void onCancel() {
                    }
                });
                // The dialog is shown before its text and title are set. Cancel does nothing here,
                // so this screen stays open.
                confirmDialog.show();
                confirmDialog.setConfirmText("确定选择该佣金方案？");
                confirmDialog.setTitle("提示");
                break;
            default:
                break;
        }
    }
}
