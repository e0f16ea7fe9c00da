/*
 * Builds share requests for WeChat chat, WeChat Moments, QQ, QZone and Sina Weibo, each pointing
 * at one page URL. The constructor creates and registers one SDK client per platform against the
 * given Activity. Every share method reads mShareUrl when it is called, so setShareUrl must run
 * before the share call to take effect. ShareDialog, opened by showDialog, shows a five-cell grid;
 * tapping a cell dismisses the dialog and calls the matching share method with shareText. QQ and
 * QZone outcomes come back through qqShareListener, while WeChat and Weibo requests are only sent.
 */
package com.welvavo.agent.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享到微信、朋友圈、QQ、QQ空间和新浪微博
 */
public class ShareUtils {
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = ShareUtils.class.getSimpleName();
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    /**
     * Activity held for the helper's lifetime; it is used for SDK setup, resource strings, the
     * share calls and the dialog.
     */
    private Activity mContext;
    private Tencent mTencent;
    private IWXAPI wxApi;
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Default target page, replaced only when a non-empty URL is supplied.
     */
    private String mShareUrl = "http://www.share-site.example/";
    /**
     * Text the dialog passes to each share method; it starts as the app name and changes only
     * through setShareText.
     */
    private String shareText;

    public ShareUtils(Activity mContext, String shareUrl) {
        this.mContext = mContext;
        // The WeChat and Weibo clients are registered here, once, so that later sendReq and
        // sendRequest calls go out under these app ids.
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext);
        wxApi = WXAPIFactory.createWXAPI(mContext, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, WEIBO_APP_ID);
        mWeiboShareAPI.registerApp();
        shareText = getString(R.string.app_name);
        // isNotEmpty rejects null, "" and "null" in any case, so a shareUrl of "NULL" keeps the
        // default URL.
        if (StringUtil.isNotEmpty(shareUrl)) {
            this.mShareUrl = shareUrl;
        }
    }

    /**
     * Empty input leaves the current URL unchanged.
     */
    public void setShareUrl(String shareUrl) {
        if (StringUtil.isNotEmpty(shareUrl)) {
            this.mShareUrl = shareUrl;
        }
    }

    /**
     * Empty input keeps the previous text, which is the app name if this was never called.
     */
    public void setShareText(String shareText) {
        if (StringUtil.isNotEmpty(shareText)) {
            this.shareText = shareText;
        }
    }

    /**
     * The title and appName are both the app name; only the summary varies. The SDK call runs on a
     * new thread, so any exception is only logged, and the result arrives at qqShareListener.
     */
    public void shareToQQ(String text) {
        final Bundle bundle = new Bundle();
        bundle.putString("targetUrl", mShareUrl);
        bundle.putString("title", getString(R.string.app_name));
        bundle.putString("summary", text);
        bundle.putString("appName", getString(R.string.app_name));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mTencent.shareToQQ(mContext, bundle, qqShareListener);
                } catch (Exception e) {
                    LogUtil.e(TAG, "分享到qq失败");
                }
            }
        }).start();
    }

    /**
     * Builds the same bundle as shareToQQ, plus an imageUrl list, which is empty here.
     */
    public void shareToQZone(String text) {
        final Bundle bundle = new Bundle();
        bundle.putString("targetUrl", mShareUrl);
        bundle.putString("title", getString(R.string.app_name));
        bundle.putString("summary", text);
        bundle.putString("appName", getString(R.string.app_name));
        ArrayList<String> imageUrls = new ArrayList<String>();
        bundle.putStringArrayList("imageUrl", imageUrls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mTencent.shareToQzone(mContext, bundle, qqShareListener);
                } catch (Exception e) {
                    LogUtil.e(TAG, "分享到qq空间失败");
                }

            }
        }).start();
    }

    /**
     * Type 0 selects the chat-session scene in sendToWechat.
     */
    public void shareToWechat(String text) {
        sendToWechat(0, text);
    }

    /**
     * Type 1 selects the timeline scene in sendToWechat.
     */
    public void shareToCircle(String text) {
        sendToWechat(1, text);
    }

    /**
     * Type 0 goes to a chat with the app name as title; any other value goes to the timeline with
     * the text as title. For example, shareToCircle("Hi") gives the title "Hi" and the description
     * "Hi".
     */
    private void sendToWechat(int type, String text) {
        WXWebpageObject webpage = new WXWebpageObject(mShareUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (type == 0) {
            msg.title = getString(R.string.app_name);
        } else {
            msg.title = text;
        }
        msg.description = text;
        // The launcher icon is decoded and converted to bytes by ShareUtil.bmpToByteArray to serve
        // as the thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
        msg.thumbData = ShareUtil.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is derived from the clock, so two requests in the same millisecond get the same
        // transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());//唯一标识
        req.message = msg;
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Shared by shareToQQ and shareToQZone. Only a completed share shows a toast; cancel and error
     * are just logged.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            LogUtil.i(TAG, "取消分享");
        }

        @Override
        public void onComplete(Object o) {
            ToastUtil.show(mContext, R.string.share_success);
        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.i(TAG, "分享失败");
        }
    };

    /**
     * The Weibo message carries one webpage object from getWebpageObj and uses a millisecond-based
     * transaction id.
     */
    public void shareToWB(String text) {
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getWebpageObj(text);
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        mWeiboShareAPI.sendRequest(mContext, request);
    }

    /**
     * Each call gives a new GUID, the app-name title, the text as description, the launcher icon
     * as thumbnail and the current mShareUrl as the link.
     */
    public WebpageObject getWebpageObj(String text) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = getString(R.string.app_name);
        mediaObject.description = text;

        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = mShareUrl;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * This is an inner, non-static class, so its clicks reach the outer share methods and
     * shareText directly.
     */
    class ShareDialog extends Dialog {

        private GridView share_grid;
        /**
         * resIds and names are parallel arrays, and index i is the grid position that onItemClick
         * switches on. Reordering one array without the other, or without the switch, mismatches
         * icons, labels and actions.
         */
        private int[] resIds = {R.drawable.share_to_wx,
                R.drawable.share_to_wx_circle, R.drawable.share_to_qq, R.drawable.share_to_qzone,
                R.drawable.share_to_weibo};
        private String[] names = {"微信", "朋友圈", "QQ好友", "QQ空间", "新浪微博"

        };


        public ShareDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView, because Android
            // rejects feature requests once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.dialog_share);

            Window window = getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);

            // When the cached app width is zero, AppUtil.getScreenSize is called and the width is
            // read again.
            int appWidth = App.getInstance().appData.getWidth();
            if (appWidth == 0) {
                LogUtil.i("app", "app force close...");
                if (mContext instanceof Activity) {
                    AppUtil.getScreenSize(mContext);
                }
                appWidth = App.getInstance().appData.getWidth();
            }
            // 设置窗口的大小及位置
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            share_grid = (GridView) findViewById(R.id.share_grid);
            // Each map's itemImage and itemName keys are bound by SimpleAdapter to share_type_img
            // and share_type_name in share_grid_item.
            ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < resIds.length; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("itemImage", resIds[i]);
                map.put("itemName", names[i]);
                arrayList.add(map);
            }
            SimpleAdapter simpleAdapter = new SimpleAdapter(mContext,
                    arrayList, R.layout.share_grid_item,
                    new String[]{"itemImage", "itemName"}, new int[]{R.id.share_type_img, R.id.share_type_name}) {
            };
            share_grid.setAdapter(simpleAdapter);
            share_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is dismissed before the share starts, whichever cell was tapped.
                    ShareDialog.this.dismiss();
                    switch (position) {
                        case 0:
                            shareToWechat(shareText);
                            break;
                        case 1:
                            shareToCircle(shareText);
                            break;
                        case 2:
                            shareToQQ(shareText);
                            break;
                        case 3:
                            shareToQZone(shareText);
                            break;
                        case 4:
                            shareToWB(shareText);
                            break;
                        // Any position beyond the five cells does nothing.
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Each call builds and shows a new dialog.
     */
    public void showDialog() {
        new ShareDialog(mContext).show();
    }
}
