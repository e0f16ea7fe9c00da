/*
 * Runs app-wide setup once per process start, but only when the current process name equals the
 * package name; any other process of the app just logs and leaves every field unset. In the main
 * process it publishes itself for getInstance and creates the activity registry that the base
 * activities fill on create and empty on destroy. It then installs the crash handler, configures
 * the image loader and brings up the map, theme, IM and push services. IM connects and push
 * registers only when UserConfig already holds a token or a member id.
 */
package com.welvavo.agent.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.welvavo.agent.data.ApplicationData;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.ui.RongIM.Connect;
import com.welvavo.agent.ui.RongIM.UserConfig;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.CrashHandler;
import com.welvavo.agent.util.CustomImageDownloader;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;

import io.rong.imkit.RongIM;

public class App extends Application {

    private static final String TAG = "BaseApplication";

    /**
     * Holds activities not yet destroyed, keyed by the number each one took from
     * activityStackIndex.
     */
    public SparseArray<Activity> activityStack;

    /**
     * Assigned only in the main-process branch, so getInstance returns null in any other process
     * of the app.
     */
    private static App instance;

    public ApplicationData appData;

    /**
     * Each base activity reads this and then increments it, so keys only grow and are not reused
     * while the process lives.
     */
    public int activityStackIndex;

    public boolean isOpening;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "onCreate");
        //获取进程名
        String nowProcessName = AppUtil.getProcessName(this, android.os.Process.myPid());
        //判断是否是"com.welvavo.agent"进程
        if (TextUtils.equals(nowProcessName, getPackageName())) {
            instance = this;
            appData = ApplicationData.getInstance();
            activityStack = new SparseArray<Activity>();
            //捕获程序崩溃日志
            CrashHandler catchHandler = CrashHandler.getInstance();
            catchHandler.init(this);
            //初始化图片加载器
            initImageLoader(this);
            L.disableLogging();
            //关闭LogUtils标签
            LogUtil.isDebug = false;
            SDKInitializer.initialize(this);
            // 初始化主题配色
            ThemeScheme.config();
            // 初始化主进程数据
            LogUtil.i(TAG, "主进程数据初始化");
            // 融云SDK初始化
            RongIM.init(this);
            // 融云outh获取链接
            if(!UserConfig.getRongToken(this).isEmpty()) {
                Connect.connectIM(this, UserConfig.getRongToken(this));
            }
            //信鸽初始化
            ConnectXpush();
        } else {
            LogUtil.i(TAG, "进程:" + nowProcessName + "执行");
            LogUtil.i(TAG, "与主Application是否同一个：" + (this == instance));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.i(TAG, "onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.i(TAG, "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.i(TAG, "onTrimMemory");
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Applies a fresh default Configuration on every call, so settings such as the system font
     * scale are reset before any caller reads resources.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    public static void initImageLoader(Context context) {

        // With these values, loader threads run at priority 5 - 2 = 3, and the disk cache holds up
        // to 50 * 1024 * 1024 = 52,428,800 bytes in MD5-named files. Memory keeps one decoded size
        // per image, and LIFO serves the newest queued request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                        // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                        // 设置自定义图片下载器
                .imageDownloader(new CustomImageDownloader(context))
                .build();

        // ImageLoader needs this init before any load or display call, so onCreate runs it before
        // any activity starts.
        ImageLoader.getInstance().init(config);
    }

    //-----------------------------信鸽推送--------------------------------//
    private void ConnectXpush() {
        // 启动信鸽推送服务
        if(!StringUtil.isEmpty(UserConfig.getMemberId(this))){
            // The member id doubles as the push account; the success callback only logs when no
            // token came back.
            XGPushManager.registerPush(this, UserConfig.getMemberId(this),  new XGIOperateCallback() {
                @Override
                public void onSuccess(Object push_token, int info) {
                    if(push_token == null){
                        LogUtil.i("XGPush","push_token is null");
                    }
                }
                @Override
                public void onFail(Object push_token, int errorCode, String msg) {

                }
            });
        }
    }
}
