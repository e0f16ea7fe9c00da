/*
 * Main activity that switches four tab fragments inside one container, creating each fragment the
 * first time it is selected and hiding the others. A broadcast receiver links other screens to it:
 * the project and customer actions clear the matching got flag and refresh that tab if it is
 * visible, and push broadcasts redraw the unread dots from PushMessageHelper. The last known
 * location is read into Constant.lat and lng at start, or after the permission is granted; a grant
 * that finds a location rebroadcasts the project action so the home list reloads. Selecting a tab
 * marks its push key as read.
 */
package com.welvavo.agent.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.base.BaseFragmentAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.ui.new_fragment.CustomFragment;
import com.welvavo.agent.ui.new_fragment.HomePageFragment;
import com.welvavo.agent.ui.new_fragment.MyFragment;
import com.welvavo.agent.ui.new_fragment.PointMallFragment;
import com.welvavo.agent.util.PushMessageHelper;
import com.welvavo.agent.util.TaskHelper;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.widget.MainTabView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 主页：底部四个选项卡 首页、积分商城、客户、我的
 */
public class MainAct extends BaseFragmentAct {

	@ViewInject(id = R.id.main_tab_1)
	private MainTabView main_tab_1;
	@ViewInject(id = R.id.main_tab_2)
	private MainTabView main_tab_2;
	@ViewInject(id = R.id.main_tab_3)
	private MainTabView main_tab_3;
	@ViewInject(id = R.id.main_tab_4)
	private MainTabView main_tab_4;

	/** 各选项卡数据是否已加载，置为false后切到该选项卡时重新加载 */
	public boolean gotProjectList;
	public boolean gotCustomerList;
	public boolean gotUserInfo;
	public boolean gotProductList;

	/** 推送未读标记对应的选项卡：key_1 客户推送，key_2 资金/消息推送（我的） */
	private static final String[] BADGE_KEYS = {null, null, PushMessageHelper.KEY_1, PushMessageHelper.KEY_2};

	private MainTabView[] tabs;
	private BaseFragment[] fragments = new BaseFragment[4];
	/**
	 * Stays -1 until onPostCreate selects the first tab, so before that the receiver refreshes
	 * nothing and showBadges treats every tab as not current.
	 */
	private int currentIndex = -1;
	private long exitTime;
	private FragmentManager fragmentManager;
	private PushMessageHelper pushMessageHelper;

	private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constant.ACTION_TAB_PROJECT.equals(action)) {
				gotProjectList = false;
				if (currentIndex == 0) {
					// Never null here, because currentIndex is set to 0 only after setTab has
					// created fragments[0].
					fragments[0].refreshView();
				}
			} else if (Constant.ACTION_TAB_CUSTOMER.equals(action)) {
				gotCustomerList = false;
				if (currentIndex == 2) {
					fragments[2].refreshView();
				}
			} else {
				// Any other action in the filter is the push broadcast.
				showBadges();
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initData() {
		// The same index is used for the tab view, the fragment slot and BADGE_KEYS.
		tabs = new MainTabView[]{main_tab_1, main_tab_2, main_tab_3, main_tab_4};
		fragmentManager = getSupportFragmentManager();
		pushMessageHelper = new PushMessageHelper(this);
		IntentFilter filter = new IntentFilter(Constant.ACTION_TAB_PROJECT);
		filter.addAction(Constant.ACTION_TAB_CUSTOMER);
		filter.addAction(PushMessageHelper.BROADCAST_ACTION);
		// Registered for the whole life of the activity, even while it is stopped, and
		// unregistered in onDestroy.
		registerReceiver(tabReceiver, filter);
		// 没有定位权限时先申请，有了直接取位置
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			setLocation();
		} else {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Re-checks the coarse permission instead of reading grantResults, so a coarse grant
		// counts whichever of the two requested permissions were granted.
		if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && setLocation()) {
			// 定位到了，首页列表按新的经纬度重新加载
			sendBroadcast(new Intent(Constant.ACTION_TAB_PROJECT));
		}
	}

	/** 取手机最后已知的位置作为当前经纬度，取到时返回true */
	private boolean setLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Takes the first enabled provider that has a cached fix; no new fix is requested, so the
		// position can be old, and false leaves Constant.lat and lng unchanged.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				Constant.lat = location.getLatitude();
				Constant.lng = location.getLongitude();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void initEvent() {
	}

	/** 碎片的视图在onStart之后才会创建，所以在这里显示首页 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setTab(0);
		showBadges();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(tabReceiver);
	}

	/**
	 * 显示第index个选项卡（0首页 1积分商城 2客户 3我的），碎片第一次显示时才创建并由它自己加载，已有的碎片才刷新
	 */
	public void setTab(int index) {
		// Recorded before the fragment is created, so a brand-new fragment is not refreshed at the
		// end; it loads its own data.
		boolean existed = fragments[index] != null;
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Hides every existing fragment, including the target, and then shows the target, so
		// exactly one fragment is visible.
		for (BaseFragment f : fragments) {
			if (f != null) {
				ft.hide(f);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			ft.add(R.id.main_content, fragments[index]);
		}
		ft.show(fragments[index]);
		ft.commitAllowingStateLoss();
		// Runs the transaction now instead of later, so the target is already shown when the tab
		// state and refresh below act on it.
		fragmentManager.executePendingTransactions();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		currentIndex = index;
		// Tabs 2 and 3 clear their unread flag when selected; tabs 0 and 1 have no push key.
		if (BADGE_KEYS[index] != null) {
			pushMessageHelper.setReadable(BADGE_KEYS[index], false);
		}
		if (existed) {
			fragments[index].refreshView();
		}
	}

	/**
	 * Any index other than 0, 1 or 2 returns MyFragment, but setTab indexes fragments[index]
	 * first, so only 0 to 3 reach here.
	 */
	private BaseFragment newFragment(int index) {
		switch (index) {
			case 0:
				return new HomePageFragment();
			case 1:
				return new PointMallFragment();
			case 2:
				return new CustomFragment();
			default:
				return new MyFragment();
		}
	}

	/** 有未读推送的选项卡显示红点，当前选项卡直接标为已读 */
	private void showBadges() {
		for (int i = 0; i < tabs.length; i++) {
			// For the current tab the unread flag is cleared instead of showing a dot; other tabs
			// with an unread flag get a dot. Nothing in this loop hides a dot.
			if (BADGE_KEYS[i] != null && pushMessageHelper.getReadable(BADGE_KEYS[i])) {
				if (i == currentIndex) {
					pushMessageHelper.setReadable(BADGE_KEYS[i], false);
				} else {
					tabs[i].showMessageView();
				}
			}
		}
	}

	public void actionTab0(View v) {
		setTab(0);
	}

	public void actionTab1(View v) {
		setTab(1);
	}

	public void actionTab2(View v) {
		setTab(2);
	}

	public void actionTab3(View v) {
		setTab(3);
	}

	@Override
	public void onThemeSwitch(int index) {
		// Fragments created after a theme switch are not notified by this loop.
		for (MainTabView tab : tabs) {
			tab.switchTheme(index);
		}
		for (BaseFragment f : fragments) {
			if (f != null) {
				f.onThemeSwitch(index);
			}
		}
	}

	/** 两秒内连按两次返回键退出 */
	@Override
	public void onBackPressed() {
		// exitTime starts at 0, so the first press always shows the toast. A press at t followed
		// by another at t+1500 ms exits; at t+2500 ms the toast shows again and the window
		// restarts.
		if (System.currentTimeMillis() - exitTime > 2000) {
			ToastUtil.show(this, R.string.press_again_exit);
			exitTime = System.currentTimeMillis();
		} else {
			TaskHelper.finishAffinity();
		}
	}
}
