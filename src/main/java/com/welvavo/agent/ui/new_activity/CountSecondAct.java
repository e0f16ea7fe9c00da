/*
 * Splash countdown screen that requests a loading advertisement image, counts down five seconds
 * and then opens the main screen, unless the user skips or presses a key first. A background
 * thread lowers the shared time field once per second and sends message 1 to the handler, which
 * writes the value into the seconds view. onClick and onKeyDown end the loop by setting time to
 * -1.
 */
package com.welvavo.agent.ui.new_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CountSecondAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.seconds)
    private TextView seconds;
    @ViewInject(id = R.id.jump)
    private TextView jump;
    /**
     * Seconds left. Both the countdown thread and the UI thread write it, and the handler reads it
     * when it redraws.
     */
    private int time;
    private Thread thread;
    private int secondstime = 5;
    @ViewInject(id = R.id.gif1)
    private ImageView gif;
    private String url;
    /**
     * Options shared by both image loads: the image is cached in memory and on disk, and
     * shape_image_def is shown when the load fails or the uri is empty.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnFail(R.drawable.shape_image_def)
            .showImageForEmptyUri(R.drawable.shape_image_def)
            .build();
    /**
     * Created with the activity on the main thread, so handleMessage runs there and can update the
     * seconds view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    seconds.setText(time + "");
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_count_second);
    }

    @Override
    protected void initData() {
        //请求广告图片
        AjaxParams ajaxParams = HttpParamsBuilder
                .begin()
                .end();
        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                try {
                    LogUtil.i("广告图片", "result = " + resp);
                    resp.getString("result_code");
                    resp.getString("result_msg");
                    JSONObject jsonObject = resp.getJSONObject("result_list");
                    url = jsonObject.getString("url");
                    LogUtil.i("广告图片", "url = " + url + "/n result = " + resp);
                    ImageLoader.getInstance()
                            .displayImage("http://203.0.113.10:8080/app/" + url, gif, dio);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                LogUtil.i("广告图片", "业务异常 resp = " + resp.toString() + ",extras =" + extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                LogUtil.i("广告图片", "连接异常");
            }
        });
        commonHttp.sendRequest("http://203.0.113.10:8080/app/rest/pic/getLoadingAdImg", ajaxParams);
        ImageLoader.getInstance().displayImage(url, gif, dio);
    }

    @Override
    protected void initEvent() {
        jump.setOnClickListener(this);
        seconds.setOnClickListener(this);

        // Shows 0 at first, because time only gets the value of secondstime once the thread starts
        // running.
        seconds.setText(time + "");
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                time = secondstime;
                // With secondstime at 5, the handler receives 5, 4, 3, 2 and 1 about a second
                // apart. On the pass where time is 1, the main screen is opened and this screen
                // finishes. The sleep and the drop to 0 then end the loop.
                while (time > 0) {
                    handler.sendEmptyMessage(1);
                    if (time <= 1) {
                        startActivity(MainAct.class);
                        finish();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    time--;
                }
            }
        });
        thread.start();
    }

    @Override
    public void onThemeSwitch(int theme) {

    }

    @Override
    public void onClick(View v) {
        // Setting time to -1 before the switch, for every view id, lets the countdown thread leave
        // its loop at its next while check.
        time = -1;
        switch (v.getId()) {
            case R.id.seconds:
            case R.id.jump:
                startActivity(MainAct.class);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, stops the countdown and closes this screen without opening the
        // main screen. The key is then still passed on to the default handling.
        time = -1;
        finish();
        return super.onKeyDown(keyCode, event);
    }


}
