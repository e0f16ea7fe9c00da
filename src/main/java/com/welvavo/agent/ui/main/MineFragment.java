/*
 * Shows the signed-in user's profile tab and routes its entries to other screens. getUserInfo
 * sends a token-only request; on success it fills the name, phone, rating, score, avatar and
 * header background, and keeps the raw JSON and score for later screens. Clicks open activities,
 * some for a result, and onActivityResult either refetches or updates a label directly. A long
 * press on the header runs pick-or-capture, then a 5:3 crop into a timestamped file, then shows
 * and uploads it. Red dots for key_3 and key_4 follow PushMessageHelper flags and a push
 * broadcast, and the gotUserInfo flags live on MainAct.
 */
package com.welvavo.agent.ui.main;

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
import android.widget.ImageView;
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
import com.welvavo.agent.ui.other.AboutAct;
import com.welvavo.agent.ui.other.ContactAct;
import com.welvavo.agent.ui.other.KnowlegeAct;
import com.welvavo.agent.ui.other.NoviceTutorialAct;
import com.welvavo.agent.ui.other.ThemeAct;
import com.welvavo.agent.ui.point.MinePointAct;
import com.welvavo.agent.ui.point.ProductMallAct;
import com.welvavo.agent.ui.project.ProjectCollectionAct;
import com.welvavo.agent.ui.user.InvitationAct;
import com.welvavo.agent.ui.user.ModifyUserInfoAct;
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
import com.welvavo.agent.widget.ThemeBgImageView;
import com.welvavo.agent.widget.ThemeBgTextView;
import com.welvavo.agent.widget.ThemeButton;
import com.welvavo.agent.widget.ThemeImageView;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.user_icon)
	private ThemeBgImageView user_icon;// 个人头像
	@ViewInject(id = R.id.mine_name)
	private TextView mine_name;
	@ViewInject(id = R.id.mine_tel)
	private TextView mine_tel;
	@ViewInject(id = R.id.mine_score)
	private TextView mine_score;
	@ViewInject(id = R.id.mine_score_level)
	private ThemeBgTextView mine_score_level;
	@ViewInject(id = R.id.mine_mall)
	private ViewGroup mine_mall;
	@ViewInject(id = R.id.mine_score_layout)
	private ViewGroup mine_score_layout;
	@ViewInject(id = R.id.mine_about)
	private ViewGroup mine_about;
	@ViewInject(id = R.id.mine_info_root)
	private ViewGroup mine_info_root;
	@ViewInject(id = R.id.mine_knowledge)
	private ViewGroup mine_knowledge;
	@ViewInject(id = R.id.project_collection_layout)
	private ViewGroup project_collection_layout;
	@ViewInject(id = R.id.mine_set_theme)
	private ViewGroup mine_set_theme;
	@ViewInject(id = R.id.invite_friend_layout)
	private ViewGroup invite_friend_layout;
	@ViewInject(id = R.id.mine_guide)
	private ViewGroup mine_guide;
	@ViewInject(id = R.id.contact_layout)
	private ViewGroup contact_layout;
	@ViewInject(id = R.id.ic_mine_project)
	private ThemeImageView ic_mine_project;
	@ViewInject(id = R.id.ic_mine_theme)
	private ThemeImageView ic_mine_theme;
	@ViewInject(id = R.id.ic_mine_invite)
	private ThemeImageView ic_mine_invite;
	@ViewInject(id = R.id.ic_mine_knowledge)
	private ThemeImageView ic_mine_knowledge;
	@ViewInject(id = R.id.ic_mine_guide)
	private ThemeImageView ic_mine_guide;
	@ViewInject(id = R.id.ic_mine_about)
	private ThemeImageView ic_mine_about;
	@ViewInject(id = R.id.ic_mine_contact)
	private ThemeImageView ic_mine_contact;
	@ViewInject(id = R.id.btn_logout)
	private ThemeButton btn_logout;
	// 修改用户资料返回码
	private static final int MINE_INFO_CODE = 1;
	// 商城兑换返回码
	private static final int MALL_REQUEST_CODE = 2;
	// 等级说明返回码
	private static final int LEVEL_REQUEST_CODE = 3;
	// 邀请好友返回码
	private static final int MINE_SCORE_CODE = 4;
	/**
	 * Whole profile response as a JSON string, handed to ModifyUserInfoAct; it stays null until
	 * the first successful fetch, which is why clicks check mAct.gotUserInfo first.
	 */
	private String userInfoString;
	// 积分
	private String userScore;
	// 积分分享说明
	private String bonus_share_content;
	// 好友邀请码
	private String invitation_code;
	@ViewInject(id = R.id.iv_dot_3)
	private ImageView iv_dot_3;
	@ViewInject(id = R.id.iv_dot_4)
	private ImageView iv_dot_4;
	@ViewInject(id = R.id.mine_info_bg)
	private ImageView mine_info_bg;
	/**
	 * Host activity, set in onAttach; it also holds the got* flags shared with other tabs.
	 */
	private MainAct mAct;
	/**
	 * Created in onCreate, which runs before initData reads the stored dot flags.
	 */
	private PushMessageHelper pushMessageHelper;
	// 头像相关
	private DisplayImageOptions dio;
	/**
	 * Header background options; mine_bg stands in while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions bg_dio;
	/**
	 * Crop destination file, set anew by cropImage and read when the crop result arrives and again
	 * by setBg; kept in saved state.
	 */
	private Uri outUri;
	/** 调用照相机返回图片文件 */
	private Uri tempUri;
	/** 建议图片保存的路径前缀 */
	private String path_prefix;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes this fragment usable only inside MainAct; any other host throws
		// ClassCastException here.
		mAct = (MainAct) activity;
	}

	@Override
	public void onThemeSwitch(int currTheme) {
		// Only these widgets are theme-aware; other views keep their look when the theme changes.
		ic_mine_project.switchTheme(currTheme);
		ic_mine_theme.switchTheme(currTheme);
		ic_mine_invite.switchTheme(currTheme);
		ic_mine_knowledge.switchTheme(currTheme);
		ic_mine_guide.switchTheme(currTheme);
		ic_mine_about.switchTheme(currTheme);
		ic_mine_contact.switchTheme(currTheme);
		btn_logout.switchTheme(currTheme);
		mine_score_level.switchTheme(currTheme);
		user_icon.switchTheme(currTheme);
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_mine, container, false);
		return v;
	}

	@Override
	protected void initData() {
		// Prefix for camera and crop files; the current millisecond count is appended, so each
		// capture or crop gets a fresh name.
		path_prefix = ViewHelper.getFileSavePath(mAct);
		top_title.setText(R.string.main_tab_4);
		// 头像
		int cornerPixels = getResources().getDimensionPixelSize(
				R.dimen.mine_icon_w);
		// Avatar options: the corner radius comes from the icon-width dimension, images are cached
		// in memory and on disk, and a blank shape covers empty, failed and loading states.
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(cornerPixels))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.shape_mine_icon_blank)
				.showImageOnFail(R.drawable.shape_mine_icon_blank)
				.showImageOnLoading(R.drawable.shape_mine_icon_blank).build();// 构建完成
		// 背景图
		bg_dio = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.mine_bg)
				.showImageOnLoading(R.drawable.mine_bg)
				.showImageForEmptyUri(R.drawable.mine_bg).build();

		// The fetch is asynchronous; the dots are set now from the stored flags without waiting
		// for it.
		getUserInfo();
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
			// Camera and crop run in other apps, so this process may be killed meanwhile;
			// restoring both URIs lets onActivityResult still find its files.
			tempUri = savedInstanceState.getParcelable("tempUri");
			outUri = savedInstanceState.getParcelable("outUri");
		}
		pushMessageHelper = new PushMessageHelper(getActivity());
		IntentFilter intentFilter = new IntentFilter(
				"com.agent.pushmsg.action");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment, not just its view.
		getActivity().registerReceiver(pushMsgReceiver, intentFilter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("tempUri", tempUri);
		outState.putParcelable("outUri", outUri);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(pushMsgReceiver);
	}

	private BroadcastReceiver pushMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast only shows a dot; it does not touch the stored flags, and keys other
			// than key_3 and key_4 are ignored.
			if (intent != null) {
				// 更新界面
				String key = intent.getStringExtra("key");
				if (TextUtils.equals(key, "key_3")) {
					iv_dot_3.setVisibility(View.VISIBLE);
				} else if (TextUtils.equals(key, "key_4")) {
					iv_dot_4.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 获取个人信息<br>
	 */
	private void getUserInfo() {
		// Only the token is sent; the server picks the user from it.
		AjaxParams params = HttpParamsBuilder.begin().addToken().end();
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// Set only on success and cleared only by logout; the profile and mall clicks
				// depend on it.
				mAct.gotUserInfo = true;
				userInfoString = resp.toString();
				// 展示后台返回的个人信息
				mine_name.setText(resp.optString("name"));
				mine_score_level.setText(resp.optString("rating"));
				mine_tel.setText(resp.optString("tel"));
				// The balance stays a string and is passed unchanged to MinePointAct and
				// ProductMallAct.
				userScore = resp.optString("point_balance");
				mine_score.setText(userScore);
				String url = resp.optString("icon");
				String app_personal_info_bgimg = resp
						.optString("app_personal_info_bgimg");
				// 获取邀请码
				invitation_code = resp.optString("invitation_code");
				// 获取积分分享说明
				bonus_share_content = resp.optString("bonus_share_content");
				LogUtil.i(TAG, "invitation_code=" + invitation_code
						+ "&content=" + bonus_share_content);
				// The server returns paths that are appended to a fixed base; an empty path shows
				// the local default instead of requesting the bare base.
				if (StringUtil.isNotEmpty(app_personal_info_bgimg)) {
					ImageLoader.getInstance().displayImage(
							"http://203.0.113.49:8080/fangduoduo" + app_personal_info_bgimg,
							mine_info_bg, bg_dio);
				} else {
					mine_info_bg.setImageResource(R.drawable.mine_bg);
				}
				if (StringUtil.isNotEmpty(url)) {
					ImageLoader.getInstance().displayImage("http://203.0.113.49:8080/fangduoduo" + url,
							user_icon, dio);
				} else {
					// 显示默认头像
					user_icon
							.setImageResource(R.drawable.shape_mine_icon_blank);
				}
			}
		}).canCancel(false).sendRequest("http://203.0.113.49:8080/fangduoduo/rest/user/queryUserInfo",
				params);
	}


	@Override
	protected void initEvent() {
		// Every entry routes through the single onClick switch below.
		mine_info_root.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		mine_mall.setOnClickListener(this);
		mine_score_layout.setOnClickListener(this);
		mine_score_level.setOnClickListener(this);
		mine_about.setOnClickListener(this);
		mine_knowledge.setOnClickListener(this);
		project_collection_layout.setOnClickListener(this);
		invite_friend_layout.setOnClickListener(this);
		mine_set_theme.setOnClickListener(this);
		mine_guide.setOnClickListener(this);
		contact_layout.setOnClickListener(this);
		
		// 长按背景图修改背景图片
		mine_info_root.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ChooseImageDialog dialog = new ChooseImageDialog(
						getActivity(),
						new ChooseImageDialog.ChooseImageListener() {

							@Override
							public void fromGallery() {
								getImageFromGallery();
							}

							@Override
							public void fromCamera() {
								// tempUri must be set before the camera starts, because the
								// TAKE_PHOTO result crops whatever tempUri holds.
								tempUri = Uri.parse("file://" + path_prefix
										+ System.currentTimeMillis());
								startTakePhoto(tempUri);
							}
						});
				dialog.show();
				// Returning true consumes the long press, so the header's normal click does not
				// also open the profile editor.
				return true;
			}
		});
	}

	/**
	 * 刷新页面
	 */
	public void refreshView() {
		// Public so the host activity can ask for a refetch, for example on returning to this tab.
		getUserInfo();// 更新信息
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.mine_info_root:
			// Without a successful fetch userInfoString is null and the editor would get no data.
			if (!mAct.gotUserInfo) {
				ToastUtil.show(getActivity(), "获取个人信息失败");
				return;
			}
			// 通过用后台返回的个人信息的jsona.toString()传递相关信息
			intent = new Intent(getActivity(), ModifyUserInfoAct.class);
			intent.putExtra("userInfoString", userInfoString);
			startActivityForResult(intent, MINE_INFO_CODE);
			break;
		case R.id.mine_score_level:
			intent = new Intent(getActivity(), ScoreLevelAct.class);
			startActivityForResult(intent, LEVEL_REQUEST_CODE);
			break;
		case R.id.mine_score_layout:
			intent = new Intent(getActivity(), MinePointAct.class);
			// May still be null if the profile fetch has not finished; this path does not check
			// gotUserInfo.
			intent.putExtra("score", userScore);
			startActivity(intent);
			break;
		case R.id.mine_mall:
			if (!mAct.gotUserInfo) {
				ToastUtil.show(getActivity(), "获取个人信息失败");
				return;
			}
			// 跳转积分商场，并携带用户积分返回
			intent = new Intent(getActivity(), ProductMallAct.class);
			intent.putExtra("score", userScore);
			startActivityForResult(intent, MALL_REQUEST_CODE);
			break;
		// startActivity(Class) is the BaseFragment helper for screens that need no extras or
		// result.
		case R.id.project_collection_layout:
			// 我的项目收藏
			startActivity(ProjectCollectionAct.class);
			break;
		case R.id.mine_set_theme:
			startActivity(ThemeAct.class);
			break;
		case R.id.invite_friend_layout:
			intent = new Intent(getActivity(), InvitationAct.class);
			startActivityForResult(intent, MINE_SCORE_CODE);
			break;
		case R.id.mine_knowledge:
			// 知识库
			startActivity(KnowlegeAct.class);
			// Opening the knowledge screen counts as reading its push: the dot is hidden and the
			// stored key_3 flag cleared, so initData will not show it again.
			iv_dot_3.setVisibility(View.GONE);
			pushMessageHelper.setReadable("key_3", false);
			break;
		case R.id.mine_guide:
			// 新手引导
			startActivity(NoviceTutorialAct.class);
			break;
		case R.id.mine_about:
			// 关于我们
			startActivity(AboutAct.class);
			// Same handling as key_3, for the about screen's key_4 dot.
			iv_dot_4.setVisibility(View.GONE);
			pushMessageHelper.setReadable("key_4", false);
			break;
		case R.id.contact_layout:
			startActivity(ContactAct.class);
			break;
		case R.id.btn_logout:
			// 退出登录
			ConfirmDialog dialog = new ConfirmDialog(mAct,
					new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							logout();
						}

						@Override
						public void onCancel() {
						}
					});
			dialog.show();
			dialog.setConfirmText("退出登录，将会收不到朋友消息、通知以及提醒，您确定退出？");
			break;
		}
	}

	/**
	 * Logs out in order: drop the token from preferences and memory, return MainAct to tab 0,
	 * reset the got* flags so each tab refetches after the next login, then unregister the push
	 * service.
	 */
	private void logout() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = pref.edit();
		// Putting null into SharedPreferences removes the key, and commit writes it synchronously
		// before the in-memory token is cleared.
		editor.putString("token", null);
		editor.commit();
		App.getInstance().appData.user.setToken(null);
		MainAct parent = (MainAct) getActivity();
		// Moves the host back to the first tab.
		parent.setTab(0);
		mAct.gotProjectList = false;
		mAct.gotCustomerList = false;
		mAct.gotUserInfo = false;
		 // 注销信鸽推送服务
        XGPushManager.unregisterPush(getActivity().getApplicationContext(),new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LogUtil.i(TAG, "unregisterPush success:" + data);
            }
            @Override
            public void onFail(Object data, int flag, String msg) {
                LogUtil.i(TAG, "unregisterPush fail:" + data);
            }
        });
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed returns are ignored, so a cancelled crop leaves the old background
		// in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MINE_INFO_CODE:
				// 设置个人信息返回,刷新页面
				getUserInfo();
				break;
			case MINE_SCORE_CODE:
				LogUtil.i(TAG, "分享好友导致积分变化");
				getUserInfo();
				break;
			case MALL_REQUEST_CODE:
				// 更新显示积分
				userScore = data.getStringExtra("score");
				mine_score.setText(userScore);
				getUserInfo();// 重新刷新页面以更新等级
				break;
			case LEVEL_REQUEST_CODE:
				// The level screen returns a rating string, shown without a refetch.
				String rating = data.getStringExtra("rating");
				mine_score_level.setText(rating);
				break;
			case Constant.PHOTO_SELECT:// 选择大图
				if (data == null) {
					LogUtil.i(TAG, "data is null");
					return;
				}
				// The gallery gives a content URI, and it goes through the same crop step as
				// camera shots.
				Uri uri = data.getData();
				cropImage(uri);
				break;
			case Constant.PHOTO_CROP:// 裁剪后原图
				// 显示新图
				String openPath = "file://" + outUri.getPath();
				ImageLoader.getInstance().displayImage(openPath, mine_info_bg,
						bg_dio);
				// 上传
				setBg();
				break;
			case Constant.TAKE_PHOTO:// 照相机
				// The camera wrote to tempUri, chosen in fromCamera before capture.
				cropImage(tempUri);
				break;

			default:
				break;
			}
		}
	}

	/** 上传背景图片 */
	private void setBg() {
		AjaxParams params = HttpParamsBuilder.begin().addToken().end();
		// The cropped file is streamed under the "icon" field; the server stores it as the profile
		// background.
		params.put("icon", WidgetHelper.getInputStreamFromUri(mAct, outUri));
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.i(TAG, "---------背景图片上传成功");
			}
		}).canCancel(false).sendRequest(
				"http://203.0.113.49:8080/fangduoduo/rest/brokers/upload_personal_info_bg_img", params);
	}

	/** 裁剪图片 */
	private void cropImage(Uri inUri) {
		// A new output name each time, so repeated crops never overwrite the file still being
		// shown or uploaded.
		outUri = Uri.parse("file://" + path_prefix
				+ System.currentTimeMillis());
		// 5 and 3 set only the crop aspect ratio; no output pixel size is requested.
		cropImageUri(inUri, 5, 3, outUri);
	}

	/**
	 * 从相册获取图片
	 */
	private void getImageFromGallery() {
		String action;
		// From KitKat on, ACTION_PICK opens a picker that returns a URI the crop app can read;
		// older versions use ACTION_GET_CONTENT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			action = Intent.ACTION_PICK;
		} else {
			action = Intent.ACTION_GET_CONTENT;
		}
		Intent intent = new Intent(action);
		intent.setType("image/*");
		startActivityForResult(intent, Constant.PHOTO_SELECT);
	}

	private void cropImageUri(Uri uri, int outputX, int outputY, Uri outUri) {
		// A null URI, such as from a picker that returned nothing, starts no crop and leaves
		// outUri pointing at an unused name.
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", outputX);
			intent.putExtra("aspectY", outputY);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
			// return-data false means the image is not returned in the result Intent; the crop app
			// writes it to the EXTRA_OUTPUT file instead.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
					.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, Constant.PHOTO_CROP);
		}
	}

	private void startTakePhoto(Uri outUri) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// With EXTRA_OUTPUT set, the camera saves the full image to this file and the result
		// Intent carries no image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, Constant.TAKE_PHOTO);
	}
}
