/*
 * Builds the home tab: a header with the area and a login or sign-in button, six menu entries and
 * an auto-rotating ad pager fed from a server list. initData shows one placeholder page and then
 * requests the ad list. On success the pager adapter is replaced with one image per ad and one dot
 * per ad, and a delayed message 1 on mHandler drives the rotation, rescheduled on every page
 * change. Ad taps branch on the Ad fields to switch tabs, open detail or mall screens, fetch a
 * bonus, or open an external link. Menu taps gate several entries on login and on DataConfigUtil
 * having loaded, resuming through onLoaded with request code 1 or 2.
 */
package com.welvavo.agent.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ViewPagerAdapter;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.entity.Ad;
import com.welvavo.agent.ui.AdDetailAct;
import com.welvavo.agent.ui.ChangeAreaAct;
import com.welvavo.agent.ui.HbReceiveAct;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.commission.CommissionHomeAct;
import com.welvavo.agent.ui.customer.CustomerEditAct;
import com.welvavo.agent.ui.new_activity.HouseActivity;
import com.welvavo.agent.ui.other.AgreementAct;
import com.welvavo.agent.ui.point.ProductMallAct;
import com.welvavo.agent.ui.user.InvitationAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.CustomHandler;
import com.welvavo.agent.util.DataConfigUtil;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, DataConfigUtil.OnLoadListener {
	public static long testSpeed=0;
	private MainAct mAct;
	@ViewInject(id = R.id.home_menu_1)
	private ViewGroup home_menu_1;
	@ViewInject(id = R.id.home_menu_2)
	private ViewGroup home_menu_2;
	@ViewInject(id = R.id.home_menu_3)
	private ViewGroup home_menu_3;
	@ViewInject(id = R.id.home_menu_4)
	private ViewGroup home_menu_4;
	@ViewInject(id = R.id.home_menu_5)
	private ViewGroup home_menu_5;
	@ViewInject(id = R.id.home_menu_6)
	private ViewGroup home_menu_6;
	@ViewInject(id = R.id.view_pager_layout)
	private ViewGroup view_pager_layout;
	@ViewInject(id = R.id.home_view_pager)
	private ViewPager home_view_pager;
	/**
	 * Delay in milliseconds between automatic page advances, used both when rotation starts and
	 * whenever a page is selected or a drag ends.
	 */
	private static final int PAGER_INTERVAL = 3000;
	private static final String BASE_URL = "http://203.0.113.10:8080/fangduoduo";
	private static final String SIGN_IN_URL = BASE_URL + "/rest/user/signIn";
	private static final String HOME_AD_URL = BASE_URL + "/rest/knowledge/getAdsList";
	private static final String HB_URL = BASE_URL + "/rest/bonusmanage/getBonus";
	private SharedPreferences mPreferences;
	private CustomHandler mHandler;
	/**
	 * Number of pages in the current pager adapter; the handler compares against it to wrap from
	 * the last page back to 0. It is 1 while only the placeholder page is shown.
	 */
	private int adImgCount;
	private LayoutInflater inflater;
	@ViewInject(id = R.id.dot_layout)
	private ViewGroup dot_layout;
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.top_text)
	private TextView top_text;
	@ViewInject(id = R.id.top_left_text)
	private TextView top_left_text;
	@ViewInject(id = R.id.tv_search)
	private TextView mtvSearch;
	private Drawable loginDrawable;
	private Drawable signInDrawable;
	/**
	 * Last login state applied to top_text. It starts false, which matches the login/register text
	 * set in initData, so setTopText rewrites the button only when the state actually changes.
	 */
	private boolean loginStatus;

	private DisplayImageOptions dio = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.shape_image_def)
			.showImageOnFail(R.drawable.shape_image_def)
			.showImageForEmptyUri(R.drawable.shape_image_def).build();
	/**
	 * Each ad ImageView carries its Ad as the view tag, set in getAdList, and this listener reads
	 * it back.
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Ad ad = (Ad) v.getTag();
			// In-app targets: within_module_id "1" and "2" switch MainAct tabs and "3" opens
			// ProductMallAct; any other id does nothing.
			if (ad.getIs_within_module() == 1) {//应用内
				String type = ad.getWithin_module_id();
				if (TextUtils.equals(type, "1")) {
					mAct.actionTab1(null);
				} else if (TextUtils.equals(type, "2")) {
					mAct.actionTab2(null);
				} else if (TextUtils.equals(type, "3")) {
					Intent intent = new Intent(getActivity(), ProductMallAct.class);
					startActivity(intent);
				}
			} else {// 应用外
				// An empty outlink opens the ad's article and "#" does nothing. A "#hb" prefix
				// passes the rest as the bonus number to getHbImg, so "#hb42" gives "42". Anything
				// else is handed to the system as a view intent.
				if (StringUtil.isEmpty(ad.getOutlink())) {
					Bundle bundle = new Bundle();
					bundle.putString("article_id", ad.getArticle_id());
					startActivity(AdDetailAct.class, bundle);
				} else if (TextUtils.equals("#", ad.getOutlink())) {
					LogUtil.i(TAG, "不跳转");
				} else if (ad.getOutlink().startsWith("#hb")) {
					String id = ad.getOutlink().substring("#hb".length(), ad.getOutlink().length());
					getHbImg(id);
				} else {
					Intent urlIntent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(ad.getOutlink());
					urlIntent.setData(uri);
					startActivity(urlIntent);
				}
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (MainAct) activity;
		// onAttach runs before the view is created, so this handler already exists when the pager
		// listener and getAdList post to it.
		mHandler = new CustomHandler(activity) {
			@Override
			protected void handleCustomMessage(Message msg) {
				switch (msg.what) {
				case 1:
					int index = home_view_pager.getCurrentItem();
					// Message 1 advances one page, and from the last index (adImgCount - 1) it
					// jumps to 0 without animation; with 3 ads the pages go 0, 1, 2, 0. The next
					// message is not posted here; the page change listener schedules it.
					if (index >= adImgCount - 1) {
						home_view_pager.setCurrentItem(0, false);
					} else {
						home_view_pager.setCurrentItem(index + 1);
					}
					break;
				}

			}
		};
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_home, container, false);
		return view;
	}

	@Override
	protected void initData() {
		top_text.setVisibility(View.VISIBLE);
		mtvSearch.setVisibility(View.VISIBLE);
		loginDrawable = getResources().getDrawable(R.drawable.ic_login);
		signInDrawable = getResources().getDrawable(R.drawable.ic_sign_in);
		top_text.setText(R.string.login_register);
		top_text.setCompoundDrawablesWithIntrinsicBounds(loginDrawable, null, null, null);
		top_left_text.setVisibility(View.VISIBLE);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		inflater = LayoutInflater.from(getActivity());
		// Until the ad list arrives the pager holds a single placeholder page, so adImgCount is 1
		// and no rotation is started.
		List<View> pagerViews = new ArrayList<View>();
		ImageView iv = (ImageView) inflater.inflate(R.layout.mall_ad_item, home_view_pager, false);
		iv.setImageResource(R.drawable.shape_image_def);
		pagerViews.add(iv);
		home_view_pager.setAdapter(new ViewPagerAdapter(pagerViews));
		adImgCount = 1;
		getAdList();
	}
	
	private void setTopText() {
		// The stored city, or the default literal, is written into the header only while MainAct
		// has not yet fetched its project list.
		if (!mAct.gotProjectList) {
			String user_area = mPreferences.getString("user_city", "武汉市");
			top_left_text.setText(user_area);
		}
		
		if (loginStatus == ViewHelper.isLogin(getActivity())) {
			//登录状态没变化
			LogUtil.i(TAG, "登录状态没变化");
		} else {
			loginStatus = ViewHelper.isLogin(getActivity());
			if (loginStatus) {//已登录：签到
				top_text.setText(R.string.sign_in);
				top_text.setCompoundDrawablesWithIntrinsicBounds(signInDrawable, null, null, null);
			} else {
				top_text.setText(R.string.login_register);
				top_text.setCompoundDrawablesWithIntrinsicBounds(loginDrawable, null, null, null);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTopText();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending rotation messages so the handler does not move the pager after the
		// fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void initEvent() {
		mtvSearch.setOnClickListener(this);
		home_menu_1.setOnClickListener(this);
		home_menu_2.setOnClickListener(this);
		home_menu_3.setOnClickListener(this);
		home_menu_4.setOnClickListener(this);
		home_menu_5.setOnClickListener(this);
		home_menu_6.setOnClickListener(this);
		top_text.setOnClickListener(this);
		top_left_text.setOnClickListener(this);
		home_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the dot whose index matches the page is selected; with a single ad no dots
				// exist and the loop does nothing. Each selection restarts the timer, so the next
				// automatic advance comes PAGER_INTERVAL after the latest change.
				int count = dot_layout.getChildCount();
				for (int i = 0; i < count; i++) {
					dot_layout.getChildAt(i).setSelected((i == position));//i==position为true，否则为false
				}
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging cancels the pending advance so the timer does not move the page during
				// a manual swipe. Returning to idle schedules a fresh one.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					mHandler.removeMessages(1);
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
				}
			}
		});
	}

	public void refreshView() {
		setTopText();
	}

	@Override
	public void onThemeSwitch(int index) {
		top_title.switchTheme(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			startActivity(HouseActivity.class);
			break;
		case R.id.top_text:
			// isLogin opens the login screen itself when the user is not logged in, so these
			// branches just stop.
			if (isLogin()) {
				signIn();
			}
			break;
		case R.id.top_left_text:
			// If the shared configuration is not loaded yet, DataConfigUtil.load is called with
			// this fragment as listener and request code 2 here or 1 for customer edit. onLoaded
			// then completes the same navigation.
			if (!DataConfigUtil.hasLoad) {
				DataConfigUtil.load(getActivity(), this, true, 2);
			} else {
				toChangeAreaView();
			}
			break;
		case R.id.home_menu_1:
			if (isLogin()) {
				Intent intent = new Intent(getActivity(), InvitationAct.class);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.home_menu_2:
			mAct.actionTab1(null);
			break;
		case R.id.home_menu_3:
			if (isLogin()) {
				if (!DataConfigUtil.hasLoad) {
					DataConfigUtil.load(getActivity(), this, true, 1);
				} else {
					startActivity(CustomerEditAct.class);
				}
			}
			break;
		case R.id.home_menu_4:
			if (isLogin()) {
				startActivity(CommissionHomeAct.class);
			}
			break;
		case R.id.home_menu_5:
			startActivity(AgreementAct.class);
			break;
		case R.id.home_menu_6:
			mAct.actionTab3(null);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from InvitationAct clears mAct.gotUserInfo, as a successful sign-in does, so
		// MainAct treats its user info as stale.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				LogUtil.i(TAG, "分享好友导致积分变化");
				mAct.gotUserInfo = false;
				break;
			}
		}
	}

	private void toChangeAreaView() {
		Bundle bundle = new Bundle();
		// Passes the city currently shown in the header to ChangeAreaAct.
		bundle.putString("user_area", ViewHelper.getTextViewContent(top_left_text));
		startActivity(ChangeAreaAct.class, bundle);
	}
	
	private void signIn() {
		// The sign-in request carries only the token. On success it shows a toast and marks the
		// user info as stale.
		AjaxParams ajaxParams = HttpParamsBuilder.begin()
				.addToken()
				.end();
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(getActivity(), "签到成功");
				mAct.gotUserInfo = false;
			}
		}).canCancel(false).sendRequest(SIGN_IN_URL, ajaxParams);
	}
	
	private void getAdList() {
		// Asks for ads of type 1, sending the token.
		AjaxParams ajaxParams = HttpParamsBuilder.begin()
				.addToken()
				.add("type", 1)
				.end();
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type listType = new TypeToken<List<Ad>>(){}.getType();
				// The "list" field is parsed with Gson. A null or empty result leaves the
				// placeholder page in place and starts no rotation.
				List<Ad> homeList = new Gson().fromJson(resp.optString("list"), listType);
				if (homeList!=null && homeList.size()>0) {
					List<View> pagerViews = new ArrayList<View>();
					for (int i = 0; i < homeList.size(); i++) {
						// Icon paths are relative and are prefixed with BASE_URL.
						String img = BASE_URL + homeList.get(i).getIcon();
						ImageView iv = (ImageView) inflater.inflate(R.layout.mall_ad_item, home_view_pager, false);
						ImageLoader.getInstance().displayImage(img, iv, dio);
						iv.setTag(homeList.get(i));
						iv.setOnClickListener(adClickListener);
						pagerViews.add(iv);
						
						// Dots are added only when there are two or more ads, with the first dot
						// selected to match page 0.
						if (homeList.size() > 1) {
							View dotView = inflater.inflate(R.layout.dot_view, dot_layout, false);
							dot_layout.addView(dotView);
							dotView.setSelected((i == 0));
						}
					}
					home_view_pager.setAdapter(new ViewPagerAdapter(pagerViews));
					// adImgCount is updated together with the adapter so the handler wraps at the
					// new size. Rotation starts only when there is more than one ad.
					adImgCount = homeList.size();
					if (homeList.size() > 1) {//启动轮播
						mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
					}
				}
			}
		}).canCancel(false).sendRequest(HOME_AD_URL, ajaxParams);
	}
	
	private void getHbImg(final String no) {
		// no is the text after "#hb" in the ad's outlink.
		AjaxParams ajaxParams = HttpParamsBuilder.begin()
				.addToken()
				.add("no", no)
				.end();
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				System.out.println("1212");
				// The response's bonus object supplies count, id and two icon paths, with the
				// icons prefixed by BASE_URL, while states comes from the top level. All of these
				// are passed to HbReceiveAct along with no.
				Intent intent = new Intent(getActivity(), HbReceiveAct.class);
				intent.putExtra("no", no);
				intent.putExtra("states", resp.optString("states"));
				intent.putExtra("count", resp.optJSONObject("bonus").optInt("count"));
				intent.putExtra("bonus_id", resp.optJSONObject("bonus").optString("id"));
				intent.putExtra("bg_icon", BASE_URL+resp.optJSONObject("bonus").optString("bg_icon"));
				intent.putExtra("result_icon", BASE_URL+resp.optJSONObject("bonus").optString("result_icon"));
				startActivity(intent);
			}
		}).canCancel(false).sendRequest(HB_URL, ajaxParams);
	}
	/**
	 * @return true 已登陆    false 跳转登录界面
	 */
	private boolean isLogin() {
		boolean result;
		if (!ViewHelper.isLogin(getActivity())) {
			ViewHelper.toLoginView(getActivity());
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onLoaded(int reqCode) {
		switch (reqCode) {
		case 1:
			startActivity(CustomerEditAct.class);
			break;
		case 2:
			toChangeAreaView();
			break;

		default:
			break;
		}
		
	}
}
