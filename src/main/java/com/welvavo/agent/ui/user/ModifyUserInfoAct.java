/*
 * Lets a signed-in user edit profile fields, choose region, sex, career and a cropped avatar, then
 * posts everything to the server in one request. initData fills the form from the JSON string in
 * the intent extra "userInfoString". Region and career live in fields rather than being read back
 * from views, so the dialogs that set them must have run, or the JSON must have supplied them,
 * before actionSave will send. Avatar picking goes through onActivityResult: a gallery or camera
 * result is handed to cropImage, and the crop result sets gotImage and outUri, which actionSave
 * then reads. Temporary image files are written under path_prefix and deleted in onDestroy.
 */
package com.welvavo.agent.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Zone;
import com.welvavo.agent.ui.commission.AccountSetAct;
import com.welvavo.agent.ui.point.AddrSetAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.WidgetHelper;
import com.welvavo.agent.widget.ChooseImageDialog;
import com.welvavo.agent.widget.ChooseZoneDialog;
import com.welvavo.agent.widget.ThemeButton;
import com.welvavo.agent.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Implementing OnZoneListener lets each zone dialog report its pick back to getZone, which then
 * opens the next level.
 */
public class ModifyUserInfoAct extends BaseAct implements View.OnClickListener,
		ChooseZoneDialog.OnZoneListener {

	/**
	 * Selected region names, filled from the intent JSON and replaced by getZone; actionSave
	 * refuses to send unless all three are non-empty.
	 */
	private String province, city, area;
	/**
	 * tempUri is the camera output file and outUri the crop output file, both under path_prefix
	 * and named by the current time in milliseconds.
	 */
	private Uri tempUri, outUri;
	private DisplayImageOptions dio;
	/**
	 * Value sent as "career": taken from the JSON's career entry, or from the id the career dialog
	 * returns, and checked non-empty before saving.
	 */
	private String career_id;
	private String path_prefix;
	/**
	 * Set only when a crop result arrives, and never cleared; it decides whether actionSave
	 * uploads the cropped file as the icon.
	 */
	private boolean gotImage;

	@Override
	public void onThemeSwitch(int index) {
		btn_save_user.switchTheme(index);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_modify_user_info);
	}

	@Override
	protected void initData() {
		top_title.setText("修改个人资料");
		// Temp image directory; it must be set before any camera or crop URI is built, and before
		// onDestroy cleans it.
		path_prefix = ViewHelper.getFileSavePath(this);
		// The icon width is passed to RoundedBitmapDisplayer as the corner radius, and loads are
		// cached in memory and on disk.
		int iconWidth = getResources().getDimensionPixelSize(
				R.dimen.mine_icon_w);
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(iconWidth))
				.cacheInMemory(true).showImageForEmptyUri(R.drawable.shape_image_def)
				.showImageOnFail(R.drawable.shape_image_def)
				.showImageOnLoading(R.drawable.shape_image_def)
				.cacheOnDisk(true).build();
		String userInfoString = getIntent().getStringExtra("userInfoString");
		// Without the extra the form stays blank and province, city, area and career_id stay null,
		// so actionSave stops at its checks until the user picks them.
		if (StringUtil.isNotEmpty(userInfoString)) {
			JSONObject jsonObject = JSONUtil.toJsonObject(userInfoString);
			ViewHelper.setTextViewContent(user_name, jsonObject.optString("name"));
			ViewHelper.setTextViewContent(user_sex, jsonObject.optString("sex"));
			ViewHelper.setTextViewContent(user_tel, jsonObject.optString("tel"));
			ViewHelper.setTextViewContent(user_nick_name, jsonObject.optString("nick_name"));
			ViewHelper.setTextViewContent(user_working_life, jsonObject.optString("working_life"));
			ViewHelper.setTextViewContent(user_working_place, jsonObject.optString("work_place"));
			ViewHelper.setTextViewContent(user_working_company, jsonObject.optString("work_company"));
			career_id = jsonObject.optString("career");
			ViewHelper.setTextViewContent(user_career, jsonObject.optString("career"));
			province = jsonObject.optString("province");
			city = jsonObject.optString("city");
			area = jsonObject.optString("area");
			// For example, province A, city B and area C show as "A B C"; missing keys come back
			// from optString as empty strings, leaving bare spaces.
			String showArea = province + " " + city + " " + area;
			user_area.setText(showArea);
			ViewHelper.setTextViewContent(user_trade, jsonObject.optString("trade"));
			String url = jsonObject.optString("icon");
			// The JSON icon is a server-relative path that is prefixed with the server base; an
			// empty value starts no load.
			if (StringUtil.isNotEmpty(url)) {
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/fangduoduo" + url, img_user_icon,
						dio);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the camera and crop files created under path_prefix during this screen's
		// lifetime.
		ViewHelper.deleteTempFiles(path_prefix);
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	public void actionChooseIcon(View v) {
		ChooseImageDialog dialog = new ChooseImageDialog(this,
				new ChooseImageDialog.ChooseImageListener() {

					@Override
					public void fromGallery() {
						WidgetHelper.getImageFromGallery(ModifyUserInfoAct.this);
					}

					@Override
					public void fromCamera() {
						tempUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
						WidgetHelper.startTakePhoto(ModifyUserInfoAct.this, tempUri);
					}
				});
		dialog.show();
	}
	
	public void actionChooseArea(View v) {
		// Starts at level 1 with the zone tree held in the app's user data; getZone walks down
		// from there.
		showZoneDialog(1, App.getInstance().appData.user.getZones());
	}
	
	private void showZoneDialog(int level, List<Zone> list) {
		ChooseZoneDialog dialog = new ChooseZoneDialog(this, level, list, this);
		dialog.show();
	}

	@Override
	public void getZone(int level, List<Zone> list, String selectedZone) {
		// level 1 = province, 2 = city, otherwise area
		if (level == 1) {
			province = selectedZone;
		} else if (level == 2) {
			city = selectedZone;
		} else {
			area = selectedZone;
			String showArea = province + " " + city + " " + area;
			user_area.setText(showArea);
			return;
		}
		showZoneDialog(level+1, list);
	}

	public void actionChooseSex(View v) {
		new ChooseSexDialog(this).show();
	}

	public void actionModifyPwd(View v) {
		startActivity(ModifyPwdAct.class);
	}

	public void actionChooseCareer(View v) {
		// Reuses RegisterAct's career dialog; the returned id goes into career_id for the request,
		// and only the display text goes on screen.
		RegisterAct.ChooseCareerDialog ccd = new RegisterAct.ChooseCareerDialog(this,
				new RegisterAct.ChooseCareerDialog.OnCareerChooseListener() {

					@Override
					public void onCareerChoose(String id, String career) {
						career_id = id;
						user_career.setText(career);
					}
				});
		ccd.show();
	}

	public void actionSetAccount(View v) {
		startActivity(AccountSetAct.class);
	}

	public void actionSetAddr(View v) {
		startActivity(AddrSetAct.class);
	}

	/**
	 * Checks run in a fixed order: name through isWidgetEmpty, which receives the message text,
	 * then region, then career. The first failure returns before any request is built.
	 */
	public void actionSave(View v) {
		String name = user_name.getText().toString().trim();
		if (ViewHelper.isWidgetEmpty(this, user_name, "姓名不能为空")) {
			return;
		}
		if (StringUtil.isEmpty(province) || StringUtil.isEmpty(city)
				|| StringUtil.isEmpty(area)) {
			ToastUtil.show(this, "请选择地区");
			return;
		}
		if (StringUtil.isEmpty(career_id)) {
			ToastUtil.show(this, "请选择职业");
			return;
		}
		// Token plus the text fields; sex is sent exactly as the label shows it, trimmed only for
		// name and trade.
		AjaxParams params = HttpParamsBuilder.begin()
				.addToken()
				.add("name", name)
				.add("sex", user_sex.getText().toString())
				.add("province",province)
				.add("city",city)
				.add("area",area)
				.add("trade", user_trade.getText().toString().trim())
				.add("career", this.career_id)
				.add("nick_name", ViewHelper.getTextViewContent(user_nick_name))
				.add("working_life", ViewHelper.getTextViewContent(user_working_life))
				.add("work_place", ViewHelper.getTextViewContent(user_working_place))
				.add("work_company", ViewHelper.getTextViewContent(user_working_company))
				.end();
		// After a crop, the stream of the file at outUri is attached under "icon".
		if (gotImage) {
			params.put("icon", WidgetHelper.getInputStreamFromUri(this, this.outUri));
		} else {
			List<String> tempList = new ArrayList<>();
			params.put("icon", WidgetHelper.mergeStream(this, tempList));
		}
		// The request cannot be cancelled by the user. Only the business-success callback is
		// overridden: it returns RESULT_OK to the caller and closes the screen.
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(ModifyUserInfoAct.this, "修改成功");
				ModifyUserInfoAct.this.setResult(RESULT_OK);
				ModifyUserInfoAct.this.finish();
			}
		}).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/modifyUserInfo", params);
	}

	/**
	 * View fields are bound by id through the ViewInject annotation.
	 */
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.btn_save_user)
	private ThemeButton btn_save_user;
	@ViewInject(id = R.id.user_name)
	private EditText user_name;
	@ViewInject(id = R.id.user_sex)
	private TextView user_sex;
	@ViewInject(id = R.id.user_tel)
	private TextView user_tel;
	@ViewInject(id = R.id.user_career)
	private TextView user_career;
	@ViewInject(id = R.id.user_area)
	private TextView user_area;
	@ViewInject(id = R.id.user_trade)
	private EditText user_trade;
	@ViewInject(id = R.id.img_user_icon)
	private ImageView img_user_icon;
	@ViewInject(id = R.id.user_working_life)
	private EditText user_working_life;
	@ViewInject(id = R.id.user_working_place)
	private EditText user_working_place;
	@ViewInject(id = R.id.user_working_company)
	private EditText user_working_company;
	@ViewInject(id = R.id.user_nick_name)
	private EditText user_nick_name;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the previous avatar and gotImage stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constant.PHOTO_SELECT:
				// picked from gallery
				if (data == null) {
					LogUtil.i(TAG, "data is null");
					return;
				}
				cropImage(data.getData());
				break;
			case Constant.PHOTO_CROP:
				// crop finished
				gotImage = true;
				// Shows the cropped local file at once, with the same rounded options used for the
				// server icon.
				String url = "file://" + outUri.getPath();
				ImageLoader.getInstance()
						.displayImage(url, img_user_icon, this.dio);
				break;
			case Constant.TAKE_PHOTO:
				// photo taken with camera
				cropImage(tempUri);
				break;
			}
		}

	}

	/**
	 * Every crop writes to a new time-named file under path_prefix and replaces outUri, so only
	 * the latest crop is uploaded.
	 */
	private void cropImage(Uri url) {
		this.outUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
		WidgetHelper.cropImageUri(this, url, 1, 1,
				this.outUri);
	}

	/**
	 * A non-static inner dialog, so its buttons can write straight to the activity's user_sex
	 * label. It sits at the bottom, full width, over a transparent background, and closes after
	 * either choice.
	 */
	public class ChooseSexDialog extends Dialog {

		public ChooseSexDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title feature must be requested before setContentView, because Android rejects
			// window feature requests once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_choose_sex);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawableResource(R.color.transparent);
			findViewById(R.id.dialog_sex_male).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							user_sex.setText(R.string.sex_male);
							dismiss();
						}
					});
			findViewById(R.id.dialog_sex_female).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							user_sex.setText(R.string.sex_female);
							dismiss();
						}
					});
		}

	}

}
