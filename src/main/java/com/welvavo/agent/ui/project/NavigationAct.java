/*
 * Map screen that marks a destination. initData parses the latitude and longitude string extras
 * and adds a marker whose icon is a themed text view holding the city extra or a fallback label.
 * It then turns on the my-location layer and centres the map on the destination at zoom 15. The
 * MapView's resume, pause and destroy calls follow the activity's own.
 */
package com.welvavo.agent.ui.project;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 导航页：起点为我的位置，终点为传入的楼盘坐标（longitude、latitude），city为终点地址
 */
public class NavigationAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.bdmap_space)
	private MapView bdmap_space;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_space_route);
	}

	@Override
	protected void initData() {
		top_title.setText("导航");
		Intent intent = getIntent();
		// Both extras must be numeric strings: a missing one makes parseDouble throw
		// NullPointerException, and a malformed one NumberFormatException. LatLng takes latitude
		// first.
		LatLng end = new LatLng(Double.parseDouble(intent.getStringExtra("latitude")),
				Double.parseDouble(intent.getStringExtra("longitude")));
		String address = intent.getStringExtra("city");

		BaiduMap baiduMap = bdmap_space.getMap();
		baiduMap.setMyLocationEnabled(true);
		// Inflated against the map so its layout params apply, but not attached to it. fromView
		// turns it into a bitmap once, so later changes to the view do not reach the marker.
		TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.project_map_info, bdmap_space, false);
		tv.setTextColor(ThemeScheme.getThemeColor(this));
		tv.setText(StringUtil.isEmpty(address) ? "终点" : address);
		// The marker's title reuses the label's text, so it reads the same as the icon.
		baiduMap.addOverlay(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromView(tv))
				.title(tv.getText().toString()));
		MapStatus mapStatus = new MapStatus.Builder().zoom(15f).target(end).build();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onThemeSwitch(int index) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		bdmap_space.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bdmap_space.onPause();
	}

	@Override
	protected void onDestroy() {
		// The my-location layer is turned off before the map is destroyed, and the map is torn
		// down before super.onDestroy runs.
		bdmap_space.getMap().setMyLocationEnabled(false);
		bdmap_space.onDestroy();
		super.onDestroy();
	}
}
