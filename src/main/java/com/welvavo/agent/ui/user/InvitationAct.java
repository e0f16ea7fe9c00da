/*
 * Hosts an invitation screen with two switchable fragments and shares a text plus the app link
 * through QQ, QZone, WeChat chat, WeChat timeline, Weibo or SMS. The radio group drives setTab,
 * which lazily creates each fragment once and afterwards only hides and shows them. ShareDialog,
 * built with this activity as its context, lists the six targets in a grid and forwards the chosen
 * one to the matching public shareTo method. QQ and QZone results come back through
 * onActivityResult into the shared qqShareListener, while SMS results award points directly. A
 * broadcast with ACTION_WX_SHARE marks the activity result as RESULT_OK.
 */
package com.welvavo.agent.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.sina.weibo.sdk.api.TextObject;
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
import com.welvavo.agent.base.BaseFragmentAct;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ShareUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The view fields below are bound by the afinal ViewInject annotation from their resource ids, so
 * they are only usable after the layout has been set.
 */
public class InvitationAct extends BaseFragmentAct implements View.OnClickListener{
    /**
     * Action matched by wxShareReceiver; any broadcast carrying it while this activity is alive
     * sets RESULT_OK for the caller.
     */
    public static final String ACTION_WX_SHARE = "com.welvavo.agent.wxshare";

    /**
     * Target link put into the QQ, QZone and WeChat messages and into the webpage object, so all
     * those shares open the same page.
     */
    private static final String APP_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.welvavo.agent&g_f=991653";

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.radio_type)
    private RadioGroup radio_type;
    @ViewInject(id = R.id.btn_share)
    private RadioButton btn_share;
    @ViewInject(id = R.id.btn_invitation)
    private RadioButton btn_invitation;

    /**
     * Both fragments stay null until their tab is first selected, then are kept and reused across
     * tab switches.
     */
    private FragmentManager fragmentManager;
    private InviteFriendFragment friendFragment;
    private InviteProjectFragment projectFragment;

    private ColorStateList categoryTextColor;

    private IWeiboShareAPI mWeiboShareAPI;
    private IWXAPI wxApi;
    private Tencent mTencent;

    /**
     * Only sets the result code; it does not finish the activity, so the caller sees RESULT_OK
     * once this activity closes.
     */
    private BroadcastReceiver wxShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            InvitationAct.this.setResult(RESULT_OK);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // unregisterReceiver throws for a receiver that was never registered.
        IntentFilter filter = new IntentFilter(ACTION_WX_SHARE);
        registerReceiver(wxShareReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wxShareReceiver);
    }
    @Override
    protected void initView() {
        setContentView(R.layout.activity_invitation);

        //QQ
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        //微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        //微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WB_APP_KEY");
        mWeiboShareAPI.registerApp();

    }

    @Override
    protected void initData() {
        // setTab(0) is called explicitly so the first fragment appears even if checking the button
        // does not reach the radio group listener.
        top_title.setText(R.string.invite_friend);
        btn_share.setChecked(true);
        setTab(0);
        // Theme 0 gets the first text colour selector; any other theme index gets the second.
        int themeIndex = ThemeScheme.getTheme(this);
        if (themeIndex == 0) {
            categoryTextColor = getResources().getColorStateList(R.color.selector_category_text_1);
        } else {
            categoryTextColor = getResources().getColorStateList(R.color.selector_category_text_2);
        }
        btn_share.setTextColor(categoryTextColor);
        btn_invitation.setTextColor(categoryTextColor);
    }

    /**
     * Each call first hides whichever fragments exist, then adds the requested one if it is new
     * and shows it; for example index 1 on the first switch hides the friend fragment, creates and
     * adds the project fragment, and shows it. An index other than 0 or 1 leaves both hidden.
     */
    private void setTab(int index) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(friendFragment != null) {
            fragmentTransaction.hide(friendFragment);
        }
        if(projectFragment != null) {
            fragmentTransaction.hide(projectFragment);
        }
        if (index == 0) {
            if (friendFragment == null) {
                friendFragment = new InviteFriendFragment();
                fragmentTransaction.add(R.id.invitation_content, friendFragment);
            }
            fragmentTransaction.show(friendFragment);
        } else if (1 == index) {
            if (projectFragment == null) {
                projectFragment = new InviteProjectFragment();
                fragmentTransaction.add(R.id.invitation_content, projectFragment);
            }
            fragmentTransaction.show(projectFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of the change not being kept in that saved state.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        // Checked ids other than the two tab buttons are ignored, so nothing changes for them.
        radio_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_share:
                        setTab(0);
                        break;
                    case R.id.btn_invitation:
                        setTab(1);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onThemeSwitch(int index) {

    }

    /**
     * Item clicks cast its context to InvitationAct, so it has to be created with that activity as
     * its context.
     */
    public static class ShareDialog extends Dialog{

        private GridView share_grid;
        private Context mContext;

        private String shareText;
        /**
         * Parallel to names; index i gives both the icon and label for grid position i, and the
         * order must match the switch in onItemClick.
         */
        private int[] resIds = {R.drawable.share_to_qq,R.drawable.share_to_qzone,R.drawable.share_to_wx,R.drawable.share_to_wx_circle,R.drawable.share_to_weibo,R.drawable.share_to_mail};
        private String[] names = {"QQ","QQ空间","微信","朋友圈","新浪微博","短信"};

        /**
         * The text is kept and passed unchanged to whichever share method the user picks.
         */
        public ShareDialog(Context context,String text) {
            super(context);
            mContext = context;
            shareText = text;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_share);
            //dialog背景设置成透明
            Window window = getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            // A width of 0 means the screen size has not been stored yet, so it is measured from
            // the activity and read again; with a non-activity context it stays 0.
            int width = App.getInstance().appData.getWidth();
            if (width == 0) {
                LogUtil.i("app", "app force close...");
                if (mContext instanceof Activity) {
                    AppUtil.getScreenSize((Activity) mContext);
                }
                width = App.getInstance().appData.getWidth();
            }
            // The dialog takes 90 percent of the screen width, rounded; for example a width of
            // 1080 gives 972 pixels.
            int w = Math.round(width * 0.9f);
            window.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            //获取Grid
            share_grid = (GridView) findViewById(R.id.share_grid);
            //GridView数据封装
            ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < resIds.length; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                //添加图标
                map.put("itemImage", resIds[i]);
                //添加图标名称
                map.put("itemName", names[i]);
                item.add(map);
            }
            //生成适配器
            SimpleAdapter simpleAdapter = new SimpleAdapter(mContext,
                    item,
                    R.layout.share_grid_item,
                    new String[]{"itemImage", "itemName"},
                    new int[]{R.id.share_type_img, R.id.share_type_name}) {
            };
            //给GridView加入适配器
            share_grid.setAdapter(simpleAdapter);
            // The dialog is dismissed before the share starts, so it is gone whether or not the
            // share succeeds.
            share_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    InvitationAct activity = (InvitationAct) mContext;
                    dismiss();
                    switch (position) {
                        case 0:
                            activity.shareToQQ(shareText);
                            break;
                        case 1:
                            activity.shareToQZone(shareText);
                            break;
                        case 2:
                            activity.shareToWechat(shareText);
                            break;
                        case 3:
                            activity.shareToCircle(shareText);
                            break;
                        case 4:
                            activity.shareToWB(shareText);
                            break;
                        case 5:
                            activity.shareToSMS(shareText);
                            break;
                    }
                }
            });
        }
    }

    //QQ分享回调监听器
    private IUiListener qqShareListener = new IUiListener() {
        /**
         * 分享成功
         */
        @Override
        public void onComplete(Object response) {
            ToastUtil.show(InvitationAct.this, R.string.share_success);
            ViewHelper.shareGetPoint(InvitationAct.this);
        }

        /**
         * 分享失败
         */
        @Override
        public void onError(UiError e) {
            LogUtil.i(TAG, "分享失败");
        }

        /**
         * 分享取消
         */
        @Override
        public void onCancel() {
            LogUtil.i(TAG, "取消分享");
        }
    };

    /**
     * The bundle is filled on the calling thread, then the QQ share call runs on a new thread; the
     * outcome arrives through qqShareListener, either directly or via onActivityResult.
     */
    public void shareToQQ(final String text){
        final Bundle params = new Bundle();
        params.putString("targetUrl", APP_URL);//这条分享消息被好友点击后的跳转URL。
        params.putString("title",  getString(R.string.app_name));//标题
        params.putString("summary",  text);//摘要
        params.putString("appName",  getString(R.string.app_name));//手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
        new Thread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(InvitationAct.this,params,qqShareListener);
            }
        }).start();
    }

    public void shareToQZone(final String text){
        final Bundle params = new Bundle();
        params.putString("targetUrl", APP_URL);//这条分享消息被好友点击后的跳转URL。
        params.putString("title",  getString(R.string.app_name));//分享的标题。
        params.putString("summary",  text);
        params.putString("appName",  getString(R.string.app_name));//手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替（可选）。
        // An empty image list is still attached under the imageUrl key, so the QZone share carries
        // no images.
        ArrayList<String> imageUrls = new ArrayList<>();
        params.putStringArrayList("imageUrl", imageUrls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(InvitationAct.this, params, qqShareListener);
            }
        }).start();
    }

    /**
     * Sends to a single WeChat chat; shareToCircle differs only in the scene value.
     */
    public void shareToWechat(String text){
        sendToWechat(SendMessageToWX.Req.WXSceneSession,text);
    }

    public void shareToCircle(String text){
        sendToWechat(SendMessageToWX.Req.WXSceneTimeline,text);
    }

    /**
     * Both WeChat targets share this builder, so the title, link and icon thumbnail are the same
     * and only the scene picks chat or timeline.
     */
    private void sendToWechat(int scene, String text) {
        //初始化一个WXWebpageObject对象
        WXWebpageObject obj = new WXWebpageObject(APP_URL);
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = obj;
        msg.title = getString(R.string.app_name);
        msg.description = text;
        // The launcher icon is decoded on each call and converted to bytes for the thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData = ShareUtil.bmpToByteArray(thumb, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds is used, so two requests built within the same millisecond
        // would carry the same transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());//transaction字段用来唯一标识一个请求
        req.message = msg;
        req.scene = scene;
        //发送这个消息给微信
        wxApi.sendReq(req);
    }

    /**
     * Sends text only; the link and icon are not part of a Weibo share here.
     */
    public void shareToWB(String text){
        // 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMessage.mediaObject = textObject;
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        // 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * The smsto URI carries no recipient, so the user chooses one in the messaging app.
     */
    public void shareToSMS(String text){
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", text);
        sendIntent.setType("vnd.android-dir/mms-sms");
        // Request code 1002 is matched in onActivityResult to award share points.
        startActivityForResult(sendIntent, 1002);
    }

    /**
     * Builds a Weibo webpage object with a fresh GUID, the app name, the given text, the launcher
     * icon and the app link; it is not attached to the request in shareToWB.
     */
    public WebpageObject getWebpageObj(String text) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = getString(R.string.app_name);
        mediaObject.description = text;
        // 设置 Bitmap 类型的图片到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = APP_URL;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10103: QQ分享, 10104: QQ空间分享
        if(requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        } else if (requestCode == 1002) {
            // Points are awarded on any result code for the SMS request, including a cancelled
            // one.
            ViewHelper.shareGetPoint(this);
        }
    }
}
