/*
 * Reacts to push-service callbacks, and only the notification-shown callback does any work. It
 * takes the class name of the activity the shown notification targets and sets matching flags
 * through a new PushMessageHelper. A customer notification also flags the customer_id read from
 * the notification's custom JSON. All other callbacks are left empty.
 */
package com.welvavo.agent.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.welvavo.agent.ui.customer.CustomerDetailAct;
import com.welvavo.agent.ui.new_activity.MoneyRecordActivity;
import com.welvavo.agent.ui.other.MessageAct;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.PushMessageHelper;
import com.welvavo.agent.util.StringUtil;

public class MessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onDeleteTagResult(Context context, int arg1, String arg2) {
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult arg1) {


    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        LogUtil.i("MessageReceiver","收到推送:" + notifiShowedRlt);
        // The target activity's class name decides which flags are set. A name that matches none
        // of the three branches sets nothing, and TextUtils.equals treats a null name as no match.
        String activityName = notifiShowedRlt.getActivity();
        PushMessageHelper helper = new PushMessageHelper(context);
        if (TextUtils.equals(activityName, CustomerDetailAct.class.getName())) {//客户推送消息
            helper.setReadable("key_1", true);
            String content = notifiShowedRlt.getCustomContent();
            String customer_id = JSONUtil.toJsonObject(content).optString("customer_id");
            // Besides the shared key_1 flag, a customer notification also flags its own
            // customer_id. That flag is skipped when the custom content carries no id.
            if(StringUtil.isNotEmpty(customer_id)){
            	helper.setReadable(customer_id, true);
            }
        } else if (TextUtils.equals(activityName, MoneyRecordActivity.class.getName())) {//资金推送消息
            helper.setReadable("key_2", true);
            helper.setReadable("key_3", true);
        } else if (TextUtils.equals(activityName, MessageAct.class.getName())) {//消息页面的推送
            helper.setReadable("key_2", true);
            helper.setReadable("key_4", true);
            helper.setReadable("key_5", true);
        }
    }

    @Override
    public void onRegisterResult(Context context, int arg1, XGPushRegisterResult arg2) {
    }

    @Override
    public void onSetTagResult(Context context, int arg1, String arg2) {

    }

    @Override
    public void onTextMessage(Context arg0, XGPushTextMessage arg1) {

    }

    @Override
    public void onUnregisterResult(Context arg0, int arg1) {

    }
}
