/*
 * Receives the result WeChat sends back after a share. onCreate hands the starting intent to the
 * SDK handler, which calls onReq or onResp on this activity, and then finishes, since the activity
 * shows nothing. A successful response shows a toast, asks ViewHelper.shareGetPoint to award share
 * points and broadcasts InvitationAct.ACTION_WX_SHARE for the invitation screen.
 */
package com.welvavo.agent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welvavo.agent.R;
import com.welvavo.agent.ui.user.InvitationAct;
import com.welvavo.agent.util.ShareUtils;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;

/**
 * 微信分享结果：微信分享完成后启动本页，成功则获取分享积分并通知邀请页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, ShareUtils.WX_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every code other than ERR_OK is ignored without feedback.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtil.show(this, R.string.share_success);
            ViewHelper.shareGetPoint(this);
            sendBroadcast(new Intent(InvitationAct.ACTION_WX_SHARE));
        }
    }
}
