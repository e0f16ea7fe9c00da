/*
 * Shows the signed-in user's profile page inside MainAct: it asks the server for the profile with
 * the stored token and fills in name, rating, phone, points, avatar and background. Taps open
 * other screens, several through startActivityForResult so that onActivityResult can reload the
 * profile or patch one field. A long press on the header runs a pick-or-shoot, then crop, then
 * upload flow for the background, with tempUri and outUri carrying the file addresses between
 * steps. A broadcast receiver registered in onCreate and removed in onDestroy shows two red dots,
 * and PushMessageHelper flags keep them shown until the matching entry is opened. Logout clears
 * the stored token, MainAct's loaded flags and the push registration.
 */
package com.welvavo.agent.ui.new_fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.RongIM.UserConfig;
import com.welvavo.agent.ui.new_activity.ContactUsActivity;
import com.welvavo.agent.ui.new_activity.EconomyCollegeActivity;
import com.welvavo.agent.ui.new_activity.MyBurseActivity;
import com.welvavo.agent.ui.new_activity.SettingActivity;
import com.welvavo.agent.ui.other.AboutAct;
import com.welvavo.agent.ui.other.AgreementAct;
import com.welvavo.agent.ui.point.MinePointAct;
import com.welvavo.agent.ui.project.ProjectCollectionAct;
import com.welvavo.agent.ui.user.InvitationAct;
import com.welvavo.agent.ui.user.ScoreLevelAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.PushMessageHelper;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.WidgetHelper;
import com.welvavo.agent.widget.ChooseImageDialog;
import com.welvavo.agent.widget.ConfirmDialog;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener{

	private RelativeLayout mine_info_root;
	private ImageView mine_info_bg;
	private TextView mine_name;
	private RelativeLayout mine_mall;
	private ImageView user_icon;
	private TextView mine_score;
	private TextView mine_score_level;
	private TextView mine_tel;
	private RelativeLayout mine_score_layout;
	private RelativeLayout mine_about;
	private RelativeLayout project_collection_layout;
	private RelativeLayout invite_friend_layout;
	private RelativeLayout contact_layout;

	/**
	 * These request codes share one switch in onActivityResult with the Constant photo codes, and
	 * Java rejects duplicate case labels, so none of the codes can collide.
	 */
	private final int MINE_INFO_CODE = 1;
	private final int MALL_REQUEST_CODE = 2;
	private final int LEVEL_REQUEST_CODE = 3;
	private final int MINE_SCORE_CODE = 4;

	/**
	 * dio draws the avatar with rounded corners and shows the default head image while loading, on
	 * failure and for an empty address; bg_dio does the same for the header background with
	 * mine_bg.
	 */
	private DisplayImageOptions dio;
	private DisplayImageOptions bg_dio;
	/**
	 * Directory from ViewHelper. Camera and crop files are named by appending a millisecond
	 * timestamp to it.
	 */
	private String path_prefix;
	/**
	 * outUri is the crop output and tempUri the camera output. Both are set before the external
	 * activity starts and read back when its result arrives.
	 */
	private Uri outUri;
	private Uri tempUri;
	private MainAct mAct;

	private Button btn_logout;
	/**
	 * Raw JSON of the last successful profile reply, handed to SettingActivity. It stays null
	 * until a reply arrives, which is why the settings entries check gotUserInfo first.
	 */
	private String userInfoString;
	private ImageView iv_dot_3;
	private ImageView iv_dot_4;

	private PushMessageHelper pushMessageHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainAct, or this cast throws. The shared loaded flags and setTab are
		// reached through it.
		mAct=(MainAct)activity;
	}
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_layout_personal, container,
				false);

		mine_info_root = (RelativeLayout) view
				.findViewById(R.id.mine_info_root);
		mine_info_bg = (ImageView) view.findViewById(R.id.mine_info_bg);
		mine_name = (TextView) view.findViewById(R.id.mine_name);
		mine_mall = (RelativeLayout) view.findViewById(R.id.mine_mall);
		user_icon = (ImageView) view.findViewById(R.id.user_icon);
		mine_score = (TextView) view.findViewById(R.id.mine_score);
		mine_score_level = (TextView) view.findViewById(R.id.mine_score_level);
		mine_tel = (TextView) view.findViewById(R.id.mine_tel);
		mine_score_layout = (RelativeLayout) view
				.findViewById(R.id.mine_score_layout);
		mine_about = (RelativeLayout) view.findViewById(R.id.mine_about);
		project_collection_layout = (RelativeLayout) view
				.findViewById(R.id.project_collection_layout);
		invite_friend_layout = (RelativeLayout) view.findViewById(R.id.invite_friend_layout);
		contact_layout = (RelativeLayout)view.findViewById(R.id.contact_layout);
		btn_logout = (Button) view.findViewById(R.id.btn_logout);
		
		iv_dot_3 = (ImageView)view.findViewById(R.id.iv_dot_3);
		iv_dot_4 = (ImageView)view.findViewById(R.id.iv_dot_4);
		
		// These five rows get their listeners here; the other clickable views are wired in
		// initEvent.
		view.findViewById(R.id.rl_my_burse).setOnClickListener(this);
		view.findViewById(R.id.rl_my_college).setOnClickListener(this);
		view.findViewById(R.id.rl_my_level).setOnClickListener(this);
		view.findViewById(R.id.rl_my_rule).setOnClickListener(this);
		view.findViewById(R.id.rl_my_setting).setOnClickListener(this);
		return view;
	}
	
	@Override
	protected void initData() {
		path_prefix = ViewHelper.getFileSavePath(mAct);
		int r = this.getResources().getDimensionPixelSize(R.dimen.main_menu);
		// r is the corner radius in pixels, read from the main_menu dimension.
		dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r))
				.cacheInMemory(true).showImageForEmptyUri(R.drawable.pho_setting_head)
				.showImageOnFail(R.drawable.pho_setting_head).showImageOnLoading(R.drawable.pho_setting_head)
				.cacheOnDisk(true).build();

		bg_dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.mine_bg).showImageOnLoading(R.drawable.mine_bg)
				.showImageForEmptyUri(R.drawable.mine_bg).build();

		getUserInfo();
		
		// pushMessageHelper is created in onCreate. Reading the saved flags here lets a dot
		// reappear after the page is rebuilt, not only when a broadcast arrives.
		if (pushMessageHelper.getReadable("key_3")) {
			iv_dot_3.setVisibility(View.VISIBLE);
		}
		
		if (pushMessageHelper.getReadable("key_4")) {
			iv_dot_4.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进程被回收后重建时取回拍照、裁剪的输出地址
		if (savedInstanceState != null) {
			tempUri = savedInstanceState.getParcelable("tempUri");
			outUri = savedInstanceState.getParcelable("outUri");
		}
		
		// The receiver is registered on the host activity, so it must be unregistered on that same
		// activity in onDestroy, as is done below.
		pushMessageHelper = new PushMessageHelper(getActivity());
		
		IntentFilter intentFilter = new IntentFilter("com.agent.pushmsg.action");
		getActivity().registerReceiver(pushMsgReceiver, intentFilter);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both addresses are saved so that a camera or crop result arriving after the fragment is
		// recreated still finds its file.
		outState.putParcelable("tempUri", tempUri);
		outState.putParcelable("outUri", outUri);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(pushMsgReceiver);
	}
	
	private String userScore;

	private String invitation_code;

	private String bonus_share_content;

	private void getUserInfo() {
		// The request carries only the token. Only the success callback is overridden, so
		// gotUserInfo becomes true only after a successful reply.
		AjaxParams params = HttpParamsBuilder.begin().addToken().end();
		new CommonHttp(this.getActivity(), new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				mAct.gotUserInfo=true;
				userInfoString = resp.toString();
				mine_name.setText(resp.optString("name"));
				mine_score_level.setText(resp.optString("rating"));
				mine_tel.setText(resp.optString("tel"));
				userScore = resp.optString("point_balance");
				mine_score.setText(userScore);
				// optString returns an empty string for a missing key. The emptiness checks below
				// then fall back to the bundled images instead of loading the bare server prefix.
				String url = resp.optString("icon");
				String app_personal_info_bgimg = resp.optString("app_personal_info_bgimg");
				invitation_code = resp.optString("invitation_code");
				bonus_share_content = resp.optString("bonus_share_content");
				
				LogUtil.i(TAG, "invitation_code="+invitation_code+"&content="+bonus_share_content);
				
				// The server sends relative paths, which are appended to the server's base
				// address. An empty background value shows mine_bg, and an empty icon shows
				// pho_setting_head.
				if(StringUtil.isNotEmpty(app_personal_info_bgimg)){
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/app" + app_personal_info_bgimg, mine_info_bg, bg_dio);
				}else{
					mine_info_bg.setImageResource(R.drawable.mine_bg);
				}
				if(StringUtil.isNotEmpty(url)){
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/app" + url, user_icon, dio);
				}else{
					user_icon.setImageResource(R.drawable.pho_setting_head);
				}
			}
		}).canCancel(false).sendRequest("http://203.0.113.10:8080/app/rest/user/queryUserInfo", params);
	}
	
	@Override
	protected void initEvent() {
		mine_info_root.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		mine_mall.setOnClickListener(this);
		mine_score_layout.setOnClickListener(this);
		mine_score_level.setOnClickListener(this);
		mine_about.setOnClickListener(this);
		project_collection_layout.setOnClickListener(this);
		invite_friend_layout.setOnClickListener(this);
		contact_layout.setOnClickListener(this);
		
		mine_info_root.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the same touch does not also fire
				// onClick and open the settings screen.
				ChooseImageDialog dialog = new ChooseImageDialog(getActivity(), new ChooseImageDialog.ChooseImageListener() {

					@Override
					public void fromGallery() {
						getImageFromGallery();
					}

					@Override
					public void fromCamera() {
						// The address is stored in a field before the camera starts, because the
						// capture result carries no address when EXTRA_OUTPUT is given.
						tempUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
						startTakePhoto(tempUri);
					}
				});
				dialog.show();
				
				return true;
			}
		});
	}
	
	@Override
	public void onThemeSwitch(int index) {
		
	}
	
	/**
	 * Public entry point for reloading the profile from outside the fragment.
	 */
	public void refreshView() {
		getUserInfo();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_info_root:
			// Entries that pass userInfoString on, or that depend on the profile, are refused with
			// a toast until a profile reply has arrived.
			if(!mAct.gotUserInfo){
				ToastUtil.show(getActivity(), "获取个人信息失败");
				return;
			}
			Intent infoIntent = new Intent(getActivity(), SettingActivity.class);
			infoIntent.putExtra("userInfoString", userInfoString);
			startActivityForResult(infoIntent, MINE_INFO_CODE);
			break;
		case R.id.mine_score_level:
			Intent intent = new Intent(getActivity(), ScoreLevelAct.class);
			startActivityForResult(intent, LEVEL_REQUEST_CODE);
			break;
		case R.id.mine_score_layout:
			Intent intent2 = new Intent(getActivity(), MinePointAct.class);
			intent2.putExtra("score", userScore);
			startActivity(intent2);
			break;
		case R.id.mine_mall:
			if(!mAct.gotUserInfo){
				ToastUtil.show(getActivity(), "获取个人信息失败");
				return;
			}
			MainAct mainAct = (MainAct) getActivity();
			// Switches MainAct to tab 1 instead of starting a new activity.
			mainAct.setTab(1);
			
			break;
		case R.id.project_collection_layout:
			startActivity(ProjectCollectionAct.class);
			break;
		case R.id.invite_friend_layout:
				Intent intent1 = new Intent(getActivity(), InvitationAct.class);
				startActivityForResult(intent1, MINE_SCORE_CODE);
			break;
		case R.id.mine_about:
			startActivity(AboutAct.class);
			// Opening the entry clears both the dot and its saved flag: key_4 belongs to About and
			// key_3 to the college entry.
			iv_dot_4.setVisibility(View.GONE);
			pushMessageHelper.setReadable("key_4", false);
			break;
		case R.id.contact_layout:
			startActivity(ContactUsActivity.class);
			break;
		case R.id.btn_logout:
			ConfirmDialog dialog = new ConfirmDialog(mAct, new ConfirmDialog.OnConfirmListener() {

				@Override
				public void onConfirm() {
					logout();
				}

				@Override
				public void onCancel() {

				}
			});
			dialog.show();
			// The confirmation text is set only after show().
			dialog.setConfirmText("退出登录，将会收不到朋友消息、通知以及提醒，您确定退出？");
			
			break;
		case R.id.rl_my_burse://我的钱包
			startActivity(MyBurseActivity.class);
			break;
		case R.id.rl_my_college://经济学院
			startActivity(EconomyCollegeActivity.class);
			iv_dot_3.setVisibility(View.GONE);
			pushMessageHelper.setReadable("key_3", false);
			break;
		case R.id.rl_my_level://等级任务
			Intent intent3 = new Intent(getActivity(), ScoreLevelAct.class);
			startActivityForResult(intent3, LEVEL_REQUEST_CODE);
			break;
		case R.id.rl_my_rule://积分规则
			startActivity(AgreementAct.class);
			break;
		case R.id.rl_my_setting://设置
			if(!mAct.gotUserInfo){
				ToastUtil.show(getActivity(), "获取个人信息失败");
				return;
			}
			Intent setting = new Intent(getActivity(), SettingActivity.class);
			setting.putExtra("userInfoString", userInfoString);
			startActivityForResult(setting, MINE_INFO_CODE);
			break;
		default:
			break;
		}
	}

	private void logout() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = preferences.edit();
		// Writing null through the editor removes the key. commit writes synchronously before the
		// rest of the logout runs.
		editor.putString("token", null);
		editor.commit();
		
		UserConfig.clean(getContext());
		// Both the stored preference and the in-memory token are cleared, so later requests carry
		// no token.
		App.getInstance().appData.user.setToken(null);
		MainAct activity = (MainAct) getActivity();
		activity.setTab(0);
		// The flags are reset so that each tab reloads its data for the next user instead of
		// keeping this user's lists.
		mAct.gotProjectList=false;
		mAct.gotCustomerList=false;
		mAct.gotUserInfo=false;
		mAct.gotProductList=false;
		
		//停止推送
		XGPushManager.unregisterPush(getActivity().getApplicationContext(), new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int arg1) {
				LogUtil.i(TAG, "unregisterPush success:"+data);
			}
			
			@Override
			public void onFail(Object data, int arg1, String arg2) {
				LogUtil.i(TAG, "unregisterPush fail:"+data);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled camera or crop leaves tempUri
		// or outUri pointing at an unused file name.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case MINE_INFO_CODE:
				getUserInfo();
				break;
			case MALL_REQUEST_CODE:
				// The returned score is shown at once, then the full profile is fetched again.
				userScore = data.getStringExtra("score");
				mine_score.setText(userScore);
				getUserInfo();
				break;
			case LEVEL_REQUEST_CODE:
				// The rating comes straight from the result extra, with no server round trip.
				mine_score_level.setText(data.getStringExtra("rating"));
				break;
			case MINE_SCORE_CODE:
				LogUtil.i(TAG, "分享好友导致积分变化");
				getUserInfo();
				break;
			case Constant.PHOTO_SELECT:
				// A gallery result with no intent cannot supply an image address, so the flow
				// stops here.
				if (data == null) {
					LogUtil.i(TAG, "data is null");
					return;
				}
				cropImage(data.getData());
				break;
			case Constant.PHOTO_CROP:
				// outUri was set by cropImage before the crop started. The local file is shown at
				// once, then uploaded as the new background.
				String url = "file://" + outUri.getPath();
				ImageLoader.getInstance().displayImage(url, mine_info_bg, bg_dio);
				setBg();
				break;
			case Constant.TAKE_PHOTO:
					// The camera wrote its picture to tempUri, which now becomes the input to
					// crop.
					cropImage(tempUri);
				break;

			}
		}
	}
	
	private void setBg() {
		AjaxParams params = HttpParamsBuilder.begin().addToken().end();
		// The cropped file is sent as a stream under the "icon" field, together with the token.
		// Only success is logged.
		params.put("icon", WidgetHelper.getInputStreamFromUri(mAct, outUri));
		new CommonHttp(this.getActivity(), new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.i(TAG, "---------背景图片上传成功");
			}
		}).canCancel(false).sendRequest("http://203.0.113.10:8080/app/rest/brokers/upload_personal_info_bg_img", params);
	}
	
	private void cropImage(Uri inUri) {
		// Each crop gets a fresh timestamped file, so a new crop does not reuse the previous
		// output name.
		outUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
		// The crop box is fixed at 5:3. For example, a box 500 pixels wide is 300 pixels high.
		cropImageUri(inUri, 5, 3, outUri);
	}
	
	private void getImageFromGallery() {
		Intent intent;
		// From KitKat on, ACTION_PICK is used; earlier versions use ACTION_GET_CONTENT. Both are
		// limited to images and report back under PHOTO_SELECT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_PICK);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		intent.setType("image/*");
		startActivityForResult(intent, Constant.PHOTO_SELECT);
	}
	
	private void cropImageUri(Uri uri, int x, int y, Uri outUri) {
		// A null input launches nothing, so no PHOTO_CROP result follows and no upload happens.
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", x); // 裁剪框比例
			intent.putExtra("aspectY", y);
			intent.putExtra("scale", true); // 是否保留比例
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
			// The cropped image is written to the EXTRA_OUTPUT address instead of being returned
			// as a bitmap in the result intent.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, Constant.PHOTO_CROP);
		}
	}
	
	private void startTakePhoto(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, Constant.TAKE_PHOTO);
	}
	
	//接收推送消息
		private BroadcastReceiver pushMsgReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The "key" extra picks the dot: key_3 and key_4 make their dots visible, and any
				// other key is ignored. The receiver only shows dots; they are hidden when the
				// entry is tapped.
				if (intent != null) {
					String key = intent.getStringExtra("key");
					if (TextUtils.equals(key, "key_3")) {
						iv_dot_3.setVisibility(View.VISIBLE);
					}else if (TextUtils.equals(key, "key_4")) {
						iv_dot_4.setVisibility(View.VISIBLE);
					}
				}
			}
		};
}
