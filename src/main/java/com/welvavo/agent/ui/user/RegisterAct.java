/*
 * Runs phone-number registration: the user enters phone, nickname, password and an SMS code, picks
 * a region through chained zone dialogs and a career from a bottom dialog, and actionRegister
 * posts all of it and returns a loginSuccess result. getCaptcha requests the SMS code only after
 * the image captcha answer is typed. On success it starts TimeCount, which locks the send button
 * and keeps leftTimeCount current. initData and onDestroy pass that remaining time through default
 * SharedPreferences, so the cooldown survives leaving and reopening the screen. province, city,
 * area and career_id are set only by the dialog callbacks and are read by actionRegister.
 */
package com.welvavo.agent.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.ConfigEntity;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.entity.Zone;
import com.welvavo.agent.ui.other.AgreementAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ChooseZoneDialog;
import com.welvavo.agent.widget.ThemeButton;
import com.welvavo.agent.widget.ThemeTextView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 描述：注册
 */
public class RegisterAct extends BaseAct implements View.OnFocusChangeListener,
		View.OnClickListener, ChooseZoneDialog.OnZoneListener {
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.ic_username)
	private ImageView ic_username;
	@ViewInject(id = R.id.edit_username)
	private EditText edit_username;
	@ViewInject(id = R.id.ic_nick)
	private ImageView ic_nick;
	@ViewInject(id = R.id.edit_nick)
	private EditText edit_nick;
	@ViewInject(id = R.id.ic_pwd)
	private ImageView ic_pwd;
	@ViewInject(id = R.id.edit_password)
	private EditText edit_password;
	@ViewInject(id = R.id.ic_pos)
	private ImageView ic_pos;
	@ViewInject(id = R.id.edit_pos)
	private TextView edit_pos;
	@ViewInject(id = R.id.ic_captcha)
	private ImageView ic_captcha;
	@ViewInject(id = R.id.edit_captcha)
	private EditText edit_captcha;
	@ViewInject(id = R.id.edit_career)
	private TextView edit_career;
	@ViewInject(id = R.id.btn_send_code)
	private ThemeButton btn_send_code;
	@ViewInject(id = R.id.ic_invitation_code)
	private ImageView ic_invitation_code;
	@ViewInject(id = R.id.edit_invitation_code)
	private EditText edit_invitation_code;
	@ViewInject(id = R.id.btn_register)
	private ThemeButton btn_register;
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.iv_net_captcha)
	private ImageView mIvNetCaptcha;
	@ViewInject(id = R.id.ic_net_captcha)
	private ImageView mIcNetCaptcha;
	@ViewInject(id = R.id.et_net_captcha)
	private EditText mEtNetCaptcha;
	@ViewInject(id = R.id.tv_agreement)
	private TextView tv_agreement;

	/**
	 * Cooldown for the send-code button. A new instance is built whenever a countdown is needed,
	 * because a CountDownTimer's length is fixed when it is constructed.
	 */
	private TimeCount timer;

	/**
	 * Kept so TimeCount.onFinish can reapply the theme after onTick has tinted the button
	 * background with a color filter.
	 */
	private int themeIndex;

	/**
	 * Region names from getZone levels 1 to 3 and the career id from ChooseCareerDialog. All stay
	 * null until chosen, and actionRegister refuses to send while any is empty.
	 */
	private String province;
	private String city;
	private String area;
	private String career_id;

	@Override
	public void onThemeSwitch(int index) {
		// Stored before restyling so that a countdown finishing later restores the current theme,
		// not a stale one.
		this.themeIndex = index;
		top_title.switchTheme(index);
		btn_register.switchTheme(index);
		btn_send_code.switchTheme(index);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initData() {
		top_title.setText(R.string.register);
		tv_agreement.setText(getString(R.string.app_name)
				+ getString(R.string.register_agreement_2));
		tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_agreement.getPaint().setAntiAlias(true);
		themeIndex = ThemeScheme.getTheme(this);
		setImageCaptcha();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Time since the screen was last destroyed. PRE_TIME defaults to 0 when nothing was saved,
		// which makes this value huge and falls into the first branch.
		long count = System.currentTimeMillis()
				- mPreferences.getLong(PRE_TIME, 0);
		leftTimeCount = mPreferences.getLong(PRE_COUNT, 0);
		// If the saved cooldown has fully elapsed, a full-length timer is prepared but not
		// started, and the stored count is cleared. Otherwise the remainder runs: 40000 ms saved
		// and a reopen 15000 ms later gives a 25000 ms countdown.
		if (count >= leftTimeCount) {
			timer = new TimeCount(MAX_COUNT, 1000);
			mPreferences.edit().putLong(PRE_COUNT, 0).commit();
			leftTimeCount = 0;
		} else {
			leftTimeCount -= count;
			// A negative count, from the clock moving backwards, would make leftTimeCount grow.
			// The cap keeps it within one MAX_COUNT cooldown.
			if (leftTimeCount > MAX_COUNT) {
				leftTimeCount = MAX_COUNT;
			}
			timer = new TimeCount(leftTimeCount, 1000);
			timer.start();
		}
	}

	/**
	 * Loads a fresh image captcha into mIvNetCaptcha. It is called at start, when the image is
	 * tapped, and after a failed SMS request.
	 */
	private void setImageCaptcha() {
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080/fangduoduo/util/getValidateCode", mIvNetCaptcha);
	}

	/**
	 * Any running countdown is cancelled first, so two timers never update the button at once;
	 * then a full MAX_COUNT cooldown starts.
	 */
	private void startTime() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new TimeCount(MAX_COUNT, 1000);
		timer.start();
	}

	/**
	 * PRE_TIME holds when the screen was last destroyed, and PRE_COUNT how many milliseconds of
	 * cooldown were left then. MAX_COUNT is the full cooldown in milliseconds.
	 */
	private SharedPreferences mPreferences;
	public static final String PRE_TIME = "captcha_change_time";
	public static final String PRE_COUNT = "captcha_change_count";
	public static final long MAX_COUNT = 60000;
	/**
	 * Remaining cooldown in ms. onTick updates it, and onDestroy writes it to PRE_COUNT.
	 */
	private long leftTimeCount;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Saves the destroy time together with the remaining count. initData subtracts the elapsed
		// time from that count on the next start.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(PRE_TIME, System.currentTimeMillis());
		editor.putLong(PRE_COUNT, leftTimeCount > 0 ? leftTimeCount : 0);
		editor.commit();
	}

	@Override
	protected void initEvent() {
		// btn_register gets no listener here; registration runs through actionRegister instead.
		edit_username.setOnFocusChangeListener(this);
		edit_nick.setOnFocusChangeListener(this);
		edit_password.setOnFocusChangeListener(this);
		edit_captcha.setOnFocusChangeListener(this);
		edit_invitation_code.setOnFocusChangeListener(this);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		btn_send_code.setOnClickListener(this);
		edit_pos.setOnClickListener(this);
		edit_career.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		mIvNetCaptcha.setOnClickListener(this);
		mEtNetCaptcha.setOnFocusChangeListener(this);
	}

	public void actionRegister(View v) {
		String username = edit_username.getText().toString().trim();
		String nick = edit_nick.getText().toString().trim();
		String password = edit_password.getText().toString().trim();
		String captcha = edit_captcha.getText().toString().trim();
		String invitation_code = edit_invitation_code.getText().toString()
				.trim();
		// Each check either returns or stops the nesting, so fields are validated top to bottom
		// and the request is built only when all pass. The order is phone format, a trimmed
		// nickname of 1 to 6 characters, a password of at least 6, the SMS code, then region and
		// career. The invitation code may be empty and is sent as is.
		if (!ViewHelper.isWidgetEmpty(this, edit_username, "请输入手机号")) {
			if (!ViewHelper.isMobileNO(username)) {
				ToastUtil.show(this, "手机号码格式不正确");
				return;
			}

			if (StringUtil.isEmpty(nick)) {
				ToastUtil.show(this, "请输入昵称");
				return;
			}

			if (nick.length() > 6) {
				ToastUtil.show(this, "昵称最多为6位");
				return;
			}

			if (!ViewHelper.isWidgetEmpty(this, edit_password, "请输入密码")) {
				if (password.length() < 6) {
					ToastUtil.show(this, R.string.pwd_len_error);
					return;
				}

				if (!ViewHelper.isWidgetEmpty(this, edit_captcha, "请输入短信验证码")) {
					if (StringUtil.isEmpty(province) || StringUtil.isEmpty(city)
							|| StringUtil.isEmpty(area)) {
						ToastUtil.show(this, "请选择地区");
						return;
					}
					if (StringUtil.isEmpty(career_id)) {
						ToastUtil.show(this, "请选择职业");
						return;
					}
					// ajax params
					AjaxParams ajaxParams = HttpParamsBuilder.begin()
							.add("tel", username).add("nick_name", nick)
							.add("password", password).add("captcha", captcha)
							.add("be_invitation_code", invitation_code)
							.add("province", province).add("city", city)
							.add("area", area).add("lat", Constant.lat)
							.add("lng", Constant.lng)
							.add("career", career_id).end();
					// The response goes to LoginAct.saveUserInfo, so a successful registration
					// also logs the user in. The caller then gets RESULT_OK with loginSuccess
					// true, and this screen closes.
					CommonHttp http = new CommonHttp(this,
							new CommonHttp.HttpResultHandlerImpl() {
								@Override
								public void onBusinessSuccess(JSONObject resp,
										Bundle extras) {
									LoginAct.saveUserInfo(RegisterAct.this,
											resp);
									Intent data = new Intent();
									data.putExtra("loginSuccess", true);
									setResult(RESULT_OK, data);
									finish();
								}
							});
					http.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/register",
							ajaxParams);
				}
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// forbidden pos hint
		ic_pos.setSelected(false);

		// highlight current focus
		switch (v.getId()) {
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
		case R.id.edit_nick:
			ic_nick.setSelected(hasFocus);
			break;
		case R.id.edit_invitation_code:
			ic_invitation_code.setSelected(hasFocus);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the image loads a new one and clears the typed answer, since that answer
		// belonged to the old image.
		case R.id.iv_net_captcha:
			setImageCaptcha();
			mEtNetCaptcha.setText("");
			break;
		case R.id.btn_send_code:
			String username = edit_username.getText().toString().trim();
			String captcha_net = mEtNetCaptcha.getText().toString().trim();
			// The SMS request needs both a phone number and the image captcha answer. The phone
			// format is checked only once the captcha field is non-empty.
			if (!ViewHelper.isWidgetEmpty(this, edit_username, "请输入手机号")) {
				if (StringUtil.isEmpty(captcha_net)) {
					ToastUtil.show(this, "请输入验证码");
				} else if (!ViewHelper.isMobileNO(username)) {
					ToastUtil.show(this, "手机号码格式不正确");
				} else {
					getCaptcha(username, captcha_net);
				}
			}
			break;
		case R.id.edit_pos:
			// Region picking starts at level 1 with the zone list held by the app's current user;
			// getZone opens the later levels.
			showZoneDialog(1, App.getInstance().appData.user.getZones());
			break;
		case R.id.edit_career:
			ChooseCareerDialog ccd = new ChooseCareerDialog(this,
					new ChooseCareerDialog.OnCareerChooseListener() {
						@Override
						public void onCareerChoose(String id, String name) {
							career_id = id;
							edit_career.setText(name);
						}
					});
			ccd.show();
			break;
		case R.id.tv_agreement:
			startActivity(AgreementAct.class);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void showZoneDialog(int level, List<Zone> dataList) {
		ChooseZoneDialog zoneDialog = new ChooseZoneDialog(this, level,
				dataList, this);
		zoneDialog.show();
	}

	/**
	 * Level 1 sets province and level 2 sets city, and each opens the next level with the list the
	 * dialog passed back. Any other level sets area, shows "province city area" in edit_pos and
	 * ends the chain. Picking again from level 1 overwrites the earlier names.
	 */
	@Override
	public void getZone(int level, List<Zone> listZone, String name) {
		if (level == 1) {
			province = name;
		} else if (level == 2) {
			city = name;
		} else {
			area = name;
			String position = province + " " + city + " " + area;
			edit_pos.setText(position);
			return;
		}
		showZoneDialog(level + 1, listZone);
	}

	/**
	 * Sends the phone, the image captcha answer and a fixed type value.
	 */
	private void getCaptcha(String username, String captcha) {
		AjaxParams ajaxParams = HttpParamsBuilder.begin().add("tel", username)
				.add("code", captcha).add("type", "01").end();
		CommonHttp http = new CommonHttp(this,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						// The cooldown starts only after the server accepts the request, so a
						// rejected request leaves the button usable.
						ToastUtil.show(RegisterAct.this, "短信已发送，请注意接收");
						startTime();
					}

					@Override
					public void onBusinessFail(JSONObject resp, Bundle extras) {
						// A failed send reloads the image captcha and clears its field before the
						// default failure handling runs, so the next try needs a new answer.
						setImageCaptcha();
						mEtNetCaptcha.setText("");
						super.onBusinessFail(resp, extras);
					}
				});
		http.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/getCaptcha", ajaxParams);
	};

	/**
	 * Bottom-anchored, full-width list of the careers held on the app's user. The listener
	 * receives the id and display name of the tapped row.
	 */
	public static class ChooseCareerDialog extends Dialog {
		private Context mContext;
		private OnCareerChooseListener mListener;

		public ChooseCareerDialog(Context context,
				OnCareerChooseListener listener) {
			super(context);
			this.mContext = context;
			this.mListener = listener;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Android requires window features to be requested before the content view is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_choose_career);

			Window window = getWindow();
			window.getAttributes().gravity = Gravity.BOTTOM;
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawableResource(R.color.transparent);

			TextView title = (TextView) findViewById(R.id.dialog_title);
			title.setText("请选择职业");
			ListView listCareer = (ListView) findViewById(R.id.choose_career_list);
			final User user = App.getInstance().appData.user;
			// Without a career list no adapter is set, so the list is empty and no row can ever be
			// tapped.
			if (user.getCareer() != null) {
				ArrayAdapter<ConfigEntity> adapter = new ArrayAdapter<ConfigEntity>(
						mContext, R.layout.area_item, R.id.area_item_name,
						user.getCareer());
				listCareer.setAdapter(adapter);
			}

			listCareer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row is read from the same list the adapter shows, so the clicked
					// position maps straight to its entry.
					dismiss();
					if (mListener != null) {
						ConfigEntity ce = user.getCareer().get(position);
						mListener.onCareerChoose(ce.getId(), ce.getName());
					}
				}
			});
		}

		public interface OnCareerChooseListener {
			void onCareerChoose(String id, String name);
		}
	}

	/**
	 * Non-static so it can change btn_send_code, themeIndex and leftTimeCount on the activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// 参数依次为总时长,和计时的时间间隔
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_send_code.setText(R.string.get_captcha);
			btn_send_code.setEnabled(true);
			btn_send_code.switchTheme(themeIndex);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button stays disabled while the countdown runs and shows whole seconds left;
			// 59500 ms, for example, shows 59. The color filter greys the background until
			// onFinish reapplies the theme.
			btn_send_code.setEnabled(false);
			btn_send_code.setText(String.format(
					getString(R.string.get_captcha_again),
					millisUntilFinished / 1000));
			btn_send_code.getBackground().setColorFilter(
					getResources().getColor(R.color.enable_bg),
					PorterDuff.Mode.SRC_ATOP);
			// Keeps the remaining time current so onDestroy can save it for the next start.
			leftTimeCount = millisUntilFinished;
		}
	}
}
