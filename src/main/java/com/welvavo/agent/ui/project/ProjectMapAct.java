/*
 * Shows projects as text-label markers on a Baidu map, with a one-row list and a navigation
 * button. The projects come from the intent's "project_list" extra, and markerMap links each
 * marker to its index in that list. Markers are added only once the map reports it has loaded; an
 * empty or missing list instead moves the map to the user's city by geocoding. In list mode,
 * clicking a marker puts that project alone into mDatas, the list shown below the map, and reveals
 * the navigation button. When opened from a project detail screen, the button is visible at once
 * and always targets the first project.
 */
package com.welvavo.agent.ui.project;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.ui.main.ProjectFragment;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 地图页
 */
public class ProjectMapAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.project_map_view)
	private MapView project_map_view;
	@ViewInject(id = R.id.top_title)
	private TextView top_title;
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.map_list_view)
	private ListView map_list_view;
	@ViewInject(id = R.id.top_text)
	private TextView top_text;

	/**
	 * Taken from the MapView in initData; initEvent registers listeners on it, so initData must
	 * run first.
	 */
	private BaiduMap baiduMap;

	/** 楼盘列表 */
	private List<Project> mList;

	/** 楼盘数据源 */
	private List<Project> mDatas;
	/**
	 * Shares mDatas, so after a marker click it shows only the clicked project.
	 */
	private ProjectFragment.ProjectAdapter mAdapter;
	private LayoutInflater mInflater;

	/** 地图上的标注和列表项的下表对应关系 */
	private Map<Marker, Integer> markerMap;

	/** 从楼盘详情过来 */
	private boolean from_project_detail;

	/** 当前点击的项目id */
	private String click_project_id;

	@Override
	public void onThemeSwitch(int theme) {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_project_map);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		// The extras are read once here; mList may be null if the caller sent no "project_list".
		top_title.setText("地图");

		mInflater = LayoutInflater.from(this);
		// 获取要标注的楼盘信息
		Intent intentData = getIntent();
		mList = (List<Project>) intentData.getSerializableExtra("project_list");
		from_project_detail = intentData.getBooleanExtra("from_project_detail", false);

		baiduMap = project_map_view.getMap();
		// Turned off again in onDestroy before the map view is destroyed.
		baiduMap.setMyLocationEnabled(true);
		markerMap = new HashMap<Marker, Integer>();

		mDatas = new ArrayList<Project>();
		mAdapter = new ProjectFragment.ProjectAdapter(this, R.layout.project_item, mDatas);
		map_list_view.setAdapter(mAdapter);

		top_text.setText("导航");
		top_text.setOnClickListener(this);

		// In detail mode the navigation button works without a click because it uses mList's first
		// project; in list mode it appears only after a marker click fills mDatas.
		if (from_project_detail) {// 只带进来一个project
			top_text.setVisibility(View.VISIBLE);
		} else {
			top_text.setVisibility(View.GONE);
		}

	}

	private void showProjects() {
		// A null or empty list adds no markers and only recenters the map on the user's city.
		if (mList == null || mList.isEmpty()) {
			LogUtil.i(TAG, "楼盘列表为空");
			handleEmptyResult();
		} else {

			for (int i = 0; i < mList.size(); i++) {
				Project project = mList.get(i);
				LatLng ll = new LatLng(project.getDoubleLat(), project.getDoubleLng());
				// Each label is inflated with the map view as parent for layout parameters but not
				// attached (false), then rendered into a bitmap to serve as the marker icon.
				TextView tv = (TextView) mInflater.inflate(R.layout.project_map_info, project_map_view, false);
				tv.setTextColor(ThemeScheme.getThemeColor(this));
				tv.setText(project.getProject_name());
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(tv);
				MarkerOptions markerOptions = new MarkerOptions().position(ll).icon(bitmapDescriptor)
						.title(project.getProject_name());
				Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
				// Stores the list index, which the marker click handler uses to find the project
				// again.
				markerMap.put(marker, i);
				// Only the first project sets the camera, centering it at zoom 13.5; the other
				// markers may fall outside the initial view.
				if (i == 0) {
					MapStatus mapStatus = new MapStatus.Builder().zoom(13.5f).target(ll).build();
					baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
				}
			}

		}
	}

	/**
	 * 当找不到项目列表时处理
	 */
	private void handleEmptyResult() {
		GeoCodeOption gco = new GeoCodeOption();
		// The user's city serves as both the city and the address, so the geocode result is
		// roughly the city's location.
		String city = App.getInstance().appData.user.getCity();
		gco.city(city);
		gco.address(city);
		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// A missing result or location leaves the map where it is.
				if (result == null || result.getLocation() == null) {
					return;
				}
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			}
		});
		// A failure to start geocoding is logged and the map keeps its default view.
		try {
			geoCoder.geocode(gco);
		} catch (Exception e) {
			LogUtil.e(TAG, "GeoCodeOption属性不全，无法获取当前位置");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view is paused and resumed together with the activity.
		project_map_view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		project_map_view.onResume();
	}

	@Override
	protected void onDestroy() {
		// My-location is turned off before the map view is destroyed, and super.onDestroy runs
		// last.
		baiduMap.setMyLocationEnabled(false);
		project_map_view.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// In detail mode marker clicks change nothing; the list stays empty and
				// click_project_id stays unset.
				if (!from_project_detail) {
					// Every marker on the map was put in markerMap by showProjects, so the lookup
					// finds an index.
					int index = markerMap.get(marker);
					Project project = mList.get(index);
					// 添加点击的项目
					mDatas.clear();
					mDatas.add(project);
					mAdapter.notifyDataSetChanged();
					click_project_id = project.getProject_id();
					top_text.setVisibility(View.VISIBLE);
				}
				// Returning false does not mark the click as consumed by this listener.
				return false;
			}
		});

		map_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In detail mode no project id is ever set, so list clicks are only logged.
				if (StringUtil.isEmpty(click_project_id)) {
					LogUtil.i(TAG, "click_project_id is null");
				} else {
					Intent intent = new Intent(ProjectMapAct.this, ProjectDetailAct.class);
					intent.putExtra("project_id", click_project_id);
					startActivity(intent);
				}
			}
		});
		// 在地图加载完毕后再显示标注
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			// Adding markers is deferred until the map has loaded.
			@Override
			public void onMapLoaded() {
				showProjects();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.top_text:// 导航
			Intent in = new Intent(this, NavigationAct.class);
			Project p;
			// Detail mode uses the single project from the intent; list mode uses the project
			// picked by the last marker click, the only element of mDatas.
			if (from_project_detail) {
				p = mList.get(0);
			} else {
				p = mDatas.get(0);
			}
			in.putExtra("longitude", p.getLng());
			in.putExtra("latitude", p.getLat());
			// The project's address is sent under the "city" key.
			in.putExtra("city", p.getAddress());
			startActivity(in);
			break;
		}
	}

}
