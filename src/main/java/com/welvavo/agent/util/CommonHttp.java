/*
 * Wraps afinal's FinalHttp to send one form request with the stored cookie and a set timeout. A
 * progress dialog is shown while the request runs, and the JSON reply is routed to a handler the
 * caller supplies. Options are set through chained setters before sendRequest, which checks
 * connectivity and then uses GET or POST. The shared ajaxCallBack reads result_code. The OK code
 * goes to onBusinessSuccess. The repeat-login code sends the user to LoginAct and wipes the token.
 * Any other code shows result_msg and calls onBusinessFail, and transport errors go to
 * onConnectError.
 */
package com.welvavo.agent.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.welvavo.agent.base.App;
import com.welvavo.agent.data.ApplicationData;
import com.welvavo.agent.ui.user.LoginAct;
import com.welvavo.agent.widget.CommonProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用http请求类
 *
 */
public class CommonHttp {

    private static final String TAG = "CommonHttp";

    /**
     * This is compared with result_code as a string. Any other value, including a missing key, is
     * handled as a business failure.
     */
    public static final String RESPONSE_CODE_OK = "0000";
    /**
     * This code is handled here: the handler never receives it, and the app goes back to the login
     * screen.
     */
    public static final String RESPONSE_LOGIN_REPEAT = "1111";

    private Context mContext;
    /**
     * mUrl and mBundle are written by sendRequest and read later by the callback, so an instance
     * holds the context of its latest request only.
     */
    private String mUrl;
    private Bundle mBundle;
    private HttpResultHandler httpResultHandler;
    private CommonProgressDialog progressDialog;

    /**
     * By default a dialog and toasts are shown, the dialog can be cancelled, and POST is used.
     */
    private boolean mShowToast = true;
    private boolean mShowDialog = true;
    private boolean mCanCancel = true;
    /**
     * Once cancel sets this it never goes back to false. Every later success or failure callback
     * then returns at once.
     */
    private boolean isCancel = false;
    private String dialogMsg;
    private Method method = Method.POST;

    /**
     * The socket timeout in milliseconds, 30 seconds by default. It is passed to FinalHttp on each
     * send.
     */
    private int socketTimeout = 30 * 1000;

    public enum Method {
        GET, POST
    }

    /**
     * The handler is typed as HttpResultHandlerImpl, so callers only have to override
     * onBusinessSuccess.
     */
    public CommonHttp(Context context, HttpResultHandlerImpl handler) {
        this.mContext = context;
        this.httpResultHandler = handler;
    }

    /**
     * 设置是否显示toast
     *
     * @param flag 是否显示toast
     */
    public CommonHttp showToast(boolean flag) {
        this.mShowToast = flag;
        return this;
    }

    /**
     * 设置是否显示dialog
     *
     * @param flag 是否显示dialog
     */
    public CommonHttp showDialog(boolean flag) {
        this.mShowDialog = flag;
        return this;
    }

    /**
     * A null or empty message keeps the dialog's own default text.
     */
    public CommonHttp setDialogMsg(String msg) {
        this.dialogMsg = msg;
        return this;
    }

    /**
     * 设置是否可以取消
     */
    public CommonHttp canCancel(boolean flag) {
        // Feeds setCancelable on the progress dialog, which decides whether the back key can close
        // it.
        this.mCanCancel = flag;
        return this;
    }

    /**
     * 设置请求方式
     */
    public CommonHttp configMethod(Method method) {
        this.method = method;
        return this;
    }

    public CommonHttp configTimeout(int timeout) {
        this.socketTimeout = timeout;
        return this;
    }

    /**
     * 取消请求（注意：没有真正取消请求，只是取消对返回信息的处理，以及移除后续的ui展示）
     */
    public void cancel() {
        isCancel = true;
        LogUtil.i(TAG, "cancel reqeust");
    }


    /**
     * 发起请求的方法
     *
     * @param url 请求地址
     */
    public void sendRequest(String url) {
        // The shorter overloads all delegate to the four-argument form, passing null for params
        // and/or extras.
        sendRequest(url, null, null);
    }

    /**
     * 发起请求的方法
     *
     * @param url    请求地址
     * @param extras 额外的bundle
     */
    public void sendRequest(String url, Bundle extras) {
        sendRequest(url, null, extras);
    }

    /**
     * 发起请求的方法
     *
     * @param url        请求地址
     * @param ajaxParams ajax参数集合
     */
    public void sendRequest(String url, AjaxParams ajaxParams) {
        sendRequest(url, ajaxParams, null);
    }

    /**
     * 发起请求的方法
     *
     * @param url        请求地址
     * @param ajaxParams ajax参数集合
     * @param extras     额外的bundle
     */
    public void sendRequest(String url, AjaxParams ajaxParams, Bundle extras) {
        LogUtil.i(TAG, "----------------request begin----------------");
        LogUtil.i(TAG, "request url : " + url);
        LogUtil.i(TAG, "request params : " + ajaxParams);
        // 判断网络是否可用
        if (!Network.isAvailable(mContext)) {
            ToastUtil.show(mContext, "网络不可用");
            if (httpResultHandler != null) {
                httpResultHandler.onConnectError(extras);
            }
        } else {
            mUrl = url;
            mBundle = extras;
            FinalHttp http = new FinalHttp();
            // Every request sends the cookie string held by ApplicationData.
            http.addHeader("Cookie", ApplicationData.getInstance().getCookie());// 设置cookie
            http.configTimeout(socketTimeout);
            // Any method other than GET falls through to POST.
            if (method == Method.GET) {
                http.get(url, ajaxParams, ajaxCallBack);
                LogUtil.i(TAG, "use get method");
            } else {
                http.post(url, ajaxParams, ajaxCallBack);
                LogUtil.i(TAG, "use post method");
            }
        }
    }

    /**
     * The callback is created once with the instance and reads the instance's flags and fields
     * when each callback fires.
     */
    private AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            if (isCancel) {
                return;
            }
            LogUtil.i(TAG, "onSuccess");
            dismissDialog();
            // An empty body only logs. The dialog is already dismissed, and no handler method
            // runs.
            if (StringUtil.isEmpty(t)) {
                LogUtil.i(TAG, "result string is null");
            } else {
                // Without a handler, the reply is not parsed at all.
                if (httpResultHandler != null) {
                    try {
                        JSONObject resp = new JSONObject(t);
                        LogUtil.i(TAG, "response url : " + mUrl);
                        LogUtil.i(TAG, "response params : " + resp);
                        LogUtil.i(TAG, "----------------request end----------------");
                        String result_code = resp.optString("result_code");
                        LogUtil.i(TAG, "result_code = " + result_code);
                        if (RESPONSE_CODE_OK.equals(result_code)) {
                            httpResultHandler.onBusinessSuccess(resp, mBundle);
                        } else if (RESPONSE_LOGIN_REPEAT.equals(result_code)) {
                            // The cast assumes the context given to the constructor is an
                            // Activity. The login intent carries token_error=true and is handed to
                            // TaskHelper.finishAffinity.
                            Activity act = (Activity) mContext;
                            Intent intent = new Intent(act, LoginAct.class);
                            intent.putExtra("token_error", true);
                            TaskHelper.finishAffinity(act, intent);
                            tokenError();
                            ToastUtil.show(mContext, resp.optString("result_msg"));
                            LogUtil.w(TAG, "身份认证失效");
                        } else {
                            // For an unrecognised code, the toast depends on mShowToast, but
                            // onBusinessFail is always called.
                            if (mShowToast) {
                                ToastUtil.show(mContext, resp.optString("result_msg"));
                            }
                            httpResultHandler.onBusinessFail(resp, mBundle);
                        }
                    } catch (JSONException e) {
                        LogUtil.w(TAG, t);
                        LogUtil.w(TAG, e.toString());
                        if (mShowToast) {
                            ToastUtil.show(mContext, "返回结果无法解析");
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            if (isCancel) {
                return;
            }
            LogUtil.e(TAG, t.getMessage());
            t.printStackTrace();
            dismissDialog();
            if (mShowToast) {
                // Connect and socket timeouts share one message, a refused connection has another,
                // and anything else shows afinal's message joined with the error number.
                if ((t instanceof ConnectTimeoutException)
                        || (t instanceof SocketTimeoutException)) {
                    ToastUtil.show(mContext, "请求超时");
                } else if (t instanceof ConnectException) {
                    ToastUtil.show(mContext, "无法连接网络");
                } else {
                    ToastUtil.show(mContext, strMsg + "&错误码：" + errorNo);
                }
            }
            // Every failure that gets past the isCancel check reaches onConnectError, whether or
            // not a toast was shown.
            if (httpResultHandler != null) {
                httpResultHandler.onConnectError(mBundle);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            LogUtil.i(TAG, "onStart");
            // The dialog appears when afinal reports the start rather than inside sendRequest, so
            // the offline path never shows one.
            showDialog();
        }

        @Override
        public void onLoading(long count, long current) {
            LogUtil.i(TAG, "onLoading");
        }
    };

    // token认证失败，返回登录页，清空token
    private void tokenError() {
        // The token is cleared both in the default SharedPreferences, with a synchronous commit,
        // and on the in-memory user. Push is then unregistered through XGPushManager with the
        // application context, and its outcome is only logged.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", null);
        editor.commit();
        App.getInstance().appData.user.setToken(null);
        XGPushManager.unregisterPush(mContext.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object obj, int code) {
                LogUtil.i(TAG, "unregisterPush success:" + obj);
            }

            @Override
            public void onFail(Object obj, int code, String msg) {
                LogUtil.i(TAG, "unregisterPush fail:" + obj);
            }
        });
    }

    // 显示dialog
    private void showDialog() {
        if (mShowDialog) {
            // A new dialog is created for each start. Touches outside it never close it, and the
            // back key closes it only when mCanCancel is true.
            progressDialog = new CommonProgressDialog(mContext);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(mCanCancel);
            if (StringUtil.isNotEmpty(dialogMsg)) {
                progressDialog.setText(dialogMsg);
            }
        }
    }

    // 关闭dialog
    private void dismissDialog() {
        // Also resets progressDialog to null, so a second dismiss does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Private, so callers can only pass the HttpResultHandlerImpl subclass.
     */
    private interface HttpResultHandler {
        void onBusinessSuccess(JSONObject obj, Bundle bundle);

        void onBusinessFail(JSONObject obj, Bundle bundle);

        void onConnectError(Bundle bundle);
    }

    /**
     * Subclasses must implement onBusinessSuccess. Failure and connection errors default to doing
     * nothing.
     */
    public static abstract class HttpResultHandlerImpl implements HttpResultHandler {

        /**
         * 请求成功 result_code != '0000'
         */
        @Override
        public void onBusinessFail(JSONObject obj, Bundle bundle) {

        }

        /**
         * 无法连接网络
         */
        @Override
        public void onConnectError(Bundle bundle) {

        }
    }

}
