/*
 * Drives a password-reset screen: the user loads an image captcha, requests an SMS code with a
 * mobile number and that captcha, then submits the number, the new password and the SMS code. A
 * CountDownTimer subclass locks the send-code button for up to 60 seconds after an SMS request
 * succeeds, and each tick records the remaining milliseconds in leftTimeCount. onDestroy stores
 * that remainder with a timestamp in the default SharedPreferences, and initData reads both back,
 * so the cooldown carries over when the screen is closed and reopened. The injected view fields
 * refer to ids in the layout set by initView.
 */
package com.welvavo.agent.ui.user;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeButton;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 描述:忘记密码
 */
public class ForgetPwdAct extends BaseAct implements View.OnFocusChangeListener,View.OnClickListener {

    /**
     * PRE_TIME holds the wall-clock millis at which the screen was destroyed, and PRE_COUNT the
     * cooldown left at that moment; initData subtracts the elapsed time from the stored remainder.
     */
    public static final String PRE_TIME = "captcha_change_time";//保存时间记录key
    public static final String PRE_COUNT = "captcha_change_count";//保存剩余时长，和时间记录相结合

    /**
     * Full cooldown of 60000 ms, used both for a fresh timer and as the cap on a restored
     * remainder.
     */
    public static final long MAX_COUNT = 60 * 1000;

    private SharedPreferences mPreferences;
    private int themeIndex;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.reset_pwd)
    private ThemeButton reset_pwd;
    @ViewInject(id = R.id.btn_send_code)
    private ThemeButton btn_send_code;
    @ViewInject(id=R.id.ic_username)
    private ImageView ic_username;
    @ViewInject(id=R.id.ic_pwd)
    private ImageView ic_pwd;
    @ViewInject(id=R.id.ic_captcha)
    private ImageView ic_captcha;
    @ViewInject(id = R.id.edit_username)
    private EditText edit_username;//用户名
    @ViewInject(id = R.id.edit_password)
    private EditText edit_password;//密码
    @ViewInject(id = R.id.edit_captcha)
    private EditText edit_captcha;//验证码

    //获取验证码时效等待时间
    private TimeCount timer;

    //网络图片验证码
    @ViewInject(id = R.id.iv_net_captcha)
    private ImageView mIvNetCaptcha;
    @ViewInject(id = R.id.et_net_captcha)
    private EditText mEtNetCaptcha;
    @ViewInject(id = R.id.ic_net_captcha)
    private ImageView mIcNetCaptcha;

    /**
     * Updated on every tick, set to 0 when initData finds the saved cooldown expired, and written
     * to preferences in onDestroy.
     */
    private long leftTimeCount;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_pwd);
    }

    @Override
    protected void initData() {
        top_title.setText("忘记密码");
        themeIndex = ThemeScheme.getTheme(this);

        setImageCaptcha();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored PRE_TIME the default 0 makes count the whole current epoch time, so no
        // cooldown is restored. Example: 40000 ms saved and reopened 15000 ms later gives 15000 <
        // 40000, so leftTimeCount becomes 25000 and a 25-second timer starts.
        long count = System.currentTimeMillis() - mPreferences.getLong(PRE_TIME, 0);
        leftTimeCount = mPreferences.getLong(PRE_COUNT, 0);
        //计算剩余的时间
        if (count >= leftTimeCount) {
            //代表没时间了，获取验证码可以用了
            timer = new TimeCount(MAX_COUNT, 1000);
            // In this branch the timer is created but not started, so the button keeps its layout
            // state until startTime replaces it.
            mPreferences.edit().putLong(PRE_COUNT, 0).commit();
            leftTimeCount=0;
        } else {
            leftTimeCount -= count;
            //如果剩余时长大于60秒，则按60记录
            if (leftTimeCount > MAX_COUNT) {
                // If the clock moved backwards, count is negative and the subtraction grows the
                // remainder; the cap keeps it at 60 seconds at most.
                leftTimeCount = MAX_COUNT;
            }
            timer = new TimeCount(leftTimeCount, 1000);
            timer.start();
        }
    }
    /**
     * Cancels any running countdown before starting a full new one, so two timers never update the
     * button at once.
     */
    private void startTime(){
        if (timer!=null){
            timer.cancel();
        }
        timer = new TimeCount(MAX_COUNT, 1000);
        timer.start();
    }


    /**
     * Caching is off in memory and on disk, so each displayImage call fetches a new captcha image
     * instead of showing the previous one.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .build();

    /**
     * Runs when the screen starts, when the image is tapped and after a failed SMS request.
     */
    private void setImageCaptcha() {
        ImageLoader.getInstance()
                .displayImage("http://203.0.113.10:8080/fangduoduo/util/getValidateCode", mIvNetCaptcha, dio);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching views of the destroyed screen.
        if (timer != null) {
            timer.cancel();
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        // commit writes synchronously, so both values are stored before the method returns.
        editor.putLong(PRE_TIME, System.currentTimeMillis());
        editor.putLong(PRE_COUNT, leftTimeCount > 0 ? leftTimeCount : 0);
        editor.commit();
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        reset_pwd.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
        edit_username.setOnFocusChangeListener(this);
        edit_password.setOnFocusChangeListener(this);
        edit_captcha.setOnFocusChangeListener(this);
        mEtNetCaptcha.setOnFocusChangeListener(this);
        mIvNetCaptcha.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.reset_pwd:
                resetPwd();
                break;
            case R.id.btn_send_code:
                // A code is requested only when the number is non-empty, has mobile format and the
                // image captcha field is filled; the first failed check shows its message and
                // stops.
                String username = edit_username.getText().toString().trim();
                String net_captcha=mEtNetCaptcha.getText().toString().trim();
                if(!ViewHelper.isWidgetEmpty(this, edit_username, "请输入手机号")){
                    if(!ViewHelper.isMobileNO(username)){
                        ToastUtil.show(this,"手机号码格式不正确");
                        return;
                    }
                    if (StringUtil.isEmpty(net_captcha)){
                        ToastUtil.show(this,"请输入验证码");
                        return;
                    }
                    getCaptcha(username, net_captcha);
                }
                break;
            case R.id.iv_net_captcha:
                setImageCaptcha();
                // A new image makes the typed text stale, so the field is cleared.
                mEtNetCaptcha.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        String username = edit_username.getText().toString().trim();
        String password = edit_password.getText().toString().trim();
        String captcha = edit_captcha.getText().toString().trim();
        // The checks are nested, so each runs only after the one before passes; each isWidgetEmpty
        // call gets the prompt for its field.
        if(!ViewHelper.isWidgetEmpty(this, edit_username, "请输入手机号")){
            if(!ViewHelper.isMobileNO(username)){
                ToastUtil.show(this,"手机号码格式不正确");
                return;
            }

            if(!ViewHelper.isWidgetEmpty(this, edit_password, "请输入密码")){
                //密码长度不少于6位
                if (password.length() < 6) {
                    ToastUtil.show(this, R.string.pwd_len_error);
                    return;
                }

                if(!ViewHelper.isWidgetEmpty(this, edit_captcha, "请输入短信验证码")){

                    AjaxParams ajaxParams = HttpParamsBuilder.begin()
                            .add("tel", username)
                            .add("password", password)
                            .add("captcha", captcha)
                            .end();
                    // Only success is overridden, so failures get the default handling of
                    // HttpResultHandlerImpl; finishing leads to onDestroy, which saves any running
                    // cooldown.
                    new CommonHttp(ForgetPwdAct.this, new CommonHttp.HttpResultHandlerImpl(){
                        @Override
                        public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                            ToastUtil.show(ForgetPwdAct.this, "密码重置成功");
                            ForgetPwdAct.this.finish();
                        }
                    }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/retrievePassword", ajaxParams);
                }
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getCaptcha(String username,String captcha) {

        // The "code" parameter carries the image captcha text the user typed, and "type" is sent
        // as given.
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .add("tel", username)
                .add("code", captcha)
                .add("type", "02")
                .end();
        new CommonHttp(ForgetPwdAct.this, new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(ForgetPwdAct.this, "短信已发送，请注意接收");
                // The cooldown starts only after the server accepts the request, so a failed
                // request leaves the button usable.
                startTime();
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // After a failure the old image captcha is replaced and its input cleared before
                // the default failure handling runs.
                setImageCaptcha();
                mEtNetCaptcha.setText("");
                super.onBusinessFail(resp, extras);
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/getCaptcha", ajaxParams);
    }

    @Override
    public void onThemeSwitch(int index) {
        // Kept so that TimeCount.onFinish can reapply the current theme to the send-code button.
        themeIndex = index;
        reset_pwd.switchTheme(index);
        btn_send_code.switchTheme(index);
    }
    /**
     * 覆写onFocusChange方法
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field's icon mirrors its focus state; views not listed are ignored.
        switch (v.getId()){
            case R.id.edit_username:
                ic_username.setSelected(hasFocus);
                break;
            case R.id.edit_password:
                ic_pwd.setSelected(hasFocus);
                break;
            case R.id.et_net_captcha:
                mIcNetCaptcha.setSelected(hasFocus);
                break;
            case R.id.edit_captcha:
                ic_captcha.setSelected(hasFocus);
                break;
        }
    }
      /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {

        /**
         * Counts down millisInFuture and calls onTick every countDownInterval until onFinish.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label, re-enables the button and reapplies the theme after the color
            // filter set in onTick.
            btn_send_code.setText(R.string.get_captcha);
            btn_send_code.setEnabled(true);
            btn_send_code.switchTheme(themeIndex);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_send_code.setEnabled(false);
            // Whole seconds by integer division, e.g. 59999 ms shows as 59.
            btn_send_code.setText(String.format(getString(R.string.get_captcha_again), millisUntilFinished/1000));
            //设置背景色.
            btn_send_code.getBackground().setColorFilter(getResources().getColor(R.color.enable_bg), PorterDuff.Mode.SRC_ATOP);
            // Keeping the latest remainder here is what lets onDestroy persist the cooldown.
            leftTimeCount = millisUntilFinished;
        }
    }



}
