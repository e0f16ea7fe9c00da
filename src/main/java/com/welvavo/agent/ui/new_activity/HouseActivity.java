/*
 * Shows a paginated list of projects fetched from a REST endpoint and lets the user narrow it with
 * area, price, type and "more" filters. The filter strings are public fields that are read each
 * time getFilterHttpData builds a request, and only the non-empty ones go into the search_map
 * JSON. Paging is driven by mStart: it is reset to zero for a refresh and set to the number of
 * rows already loaded for load-more, and the success handler replaces the list only when mStart is
 * zero. ProjectAdapter renders each Project row from the same mList the activity mutates.
 */
package com.welvavo.agent.ui.new_activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.ui.project.ProjectSearchAct;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeBgImageView;
import com.welvavo.agent.widget.XListView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Listens for clicks on the filter tabs, the search title and the back button, and routes them all
 * through onClick.
 */
public class HouseActivity extends BaseAct implements View.OnClickListener {
	private FilterTool filterTool;
	@ViewInject(id = R.id.iv_left_back)
	private ImageView iv_left_back;
	@ViewInject(id = R.id.tv_title_search)
	private TextView tv_title_search;
	@ViewInject(id = R.id.home_select)
	private LinearLayout home_select;
	@ViewInject(id = R.id.project_line)
	private View project_line;
	@ViewInject(id = R.id.iv_sort_area)
	private ImageView iv_sort_area;
	@ViewInject(id = R.id.iv_sort_price)
	private ImageView iv_sort_price;
	@ViewInject(id = R.id.iv_sort_type)
	private ImageView iv_sort_type;
	@ViewInject(id = R.id.iv_sort_more)
	private ImageView iv_sort_more;
	@ViewInject(id = R.id.ic_no_data)
	private ImageView ic_no_data;
	@ViewInject(id = R.id.ll_sort_area)
	private LinearLayout ll_sort_area;
	@ViewInject(id = R.id.ll_sort_price)
	private LinearLayout ll_sort_price;
	@ViewInject(id = R.id.ll_sort_type)
	private LinearLayout ll_sort_type;
	@ViewInject(id = R.id.ll_more)
	private LinearLayout ll_more;
	@ViewInject(id = R.id.tv_sort_area)
	private TextView tv_sort_area;
	@ViewInject(id = R.id.tv_sort_price)
	private TextView tv_sort_price;
	@ViewInject(id = R.id.tv_sort_type)
	private TextView tv_sort_type;
	@ViewInject(id = R.id.tv_more)
	private TextView tv_more;
	@ViewInject(id = R.id.project_list_view)
	private XListView project_list_view;
	/**
	 * Filter values sent to the server; a null or empty value leaves that key out of search_map,
	 * and a non-empty one also turns its tab text red.
	 */
	public String filter_area;
	public String filter_price;
	public String widespread;
	public String property_type;
	public String filter_keywords;
	public String filter_house_type;
	public String filter_distance;
	/**
	 * Sent as sort_type when set; null by default so no sort is requested.
	 */
	public String filter_sort = null;
	private ArrayList<Project> mList;
	private ProjectAdapter mAdapter;
	private SharedPreferences mPreferences;
	/**
	 * Total number of matches reported by the last successful response; load-more stops once the
	 * adapter holds this many rows.
	 */
	private int total_count;
	/** 分页开始数据位置 */
	private int mStart;
	/**
	 * Value of the "sort_by" intent extra, read once in initData and acted on only at the first
	 * window focus.
	 */
	private String from_home_sort;
	@Override
	public void onThemeSwitch(int index) {
		// Rows are re-bound with the new theme index on the next getView pass triggered by the
		// notify.
		mAdapter.themeIndex = index;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.fragment_house);
	}
	public void refreshView(){
		// Full reload from offset zero with the list's progress view shown.
		getFilterHttpData(true, false);
	}
	@Override
	protected void initData() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mList = new ArrayList<Project>();
		// The adapter holds mList itself, so the activity changes mList and then calls
		// notifyDataSetChanged instead of handing the adapter a new list.
		mAdapter = new ProjectAdapter(this, R.layout.new_project_item, mList);
		project_list_view.setAdapter(mAdapter);
		filterTool = new FilterTool(this, project_line);
		from_home_sort = this.getIntent().getStringExtra("sort_by");
		// The first page is requested as soon as the list and adapter exist.
		refreshView();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	protected void initEvent() {
		home_select.setVisibility(View.VISIBLE);
		ll_sort_area.setOnClickListener(this);
		ll_sort_price.setOnClickListener(this);
		ll_sort_type.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		tv_title_search.setOnClickListener(this);
		iv_left_back.setOnClickListener(this);
		project_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HouseActivity.this, HouseDetailActivity.class);
				intent.putExtra("project_id", mList.get(position).getProject_id());
				// Request code 1 matches case 1 in onActivityResult, which reloads the list only
				// when the detail screen returns OK with a data intent.
				HouseActivity.this.startActivityForResult(intent, 1);
			}
		});
		project_list_view.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from offset zero without the progress view, because the
				// list shows its own refresh header.
				getFilterHttpData(false, false);
			}

			@Override
			public void onLoadMore() {
				int size = mAdapter.getCount();
				// For example, with 20 rows loaded and total_count 45, the next request starts at
				// 20; once 45 are loaded, no request is sent.
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
					return;
				}
				mStart = size;
				getFilterHttpData(false, true);
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the list unchanged.
		if(resultCode!=Activity.RESULT_OK){
			LogUtil.i(TAG, "result code is not ok");
			return;
		}
		switch (requestCode) {
		case 1:
			if (data != null) {
				// 刷新
				getFilterHttpData(true, false);
			}
			break;
		case 2:
			// 刷新
			getFilterHttpData(true, false);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_left_back :
			finish();
			break;
		case R.id.ll_sort_area:
			// The number passed (1 to 4) selects which filter panel opens, and the tab's arrow is
			// flipped up while it is shown.
			filterTool.showFilterWindow(1, iv_sort_area);
			iv_sort_area.setImageResource(R.drawable.arrow_up);
			break;
		case R.id.ll_sort_price:
			filterTool.showFilterWindow(2, iv_sort_price);
			iv_sort_price.setImageResource(R.drawable.arrow_up);
			break;
		case R.id.ll_sort_type:
			filterTool.showFilterWindow(3, iv_sort_type);
			iv_sort_type.setImageResource(R.drawable.arrow_up);
			break;
		case R.id.ll_more:
			filterTool.showFilterWindow(4, iv_sort_more);
			iv_sort_more.setImageResource(R.drawable.arrow_up);
			break;
		case R.id.tv_title_search:
			Intent intent = new Intent(this,ProjectSearchAct.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * 请求楼盘列表
	 * 
	 * @param show_progress
	 *            是否显示进度
	 * @param is_load_more
	 *            是否加载更多
	 */
	public void getFilterHttpData(boolean show_progress, boolean is_load_more) {
		// Builds the search parameters from the current filter fields, posts them, and on success
		// fills or extends mList. Errors only stop the refresh and load-more indicators.
		if (show_progress) {
			project_list_view.showProgressView();
		}
		if (!is_load_more) {
			// A non-load-more call always starts from the first page, which also tells the success
			// handler to clear the old rows.
			mStart = 0;
		}
		// Tab colours are updated before the request, so they reflect the filters being sent even
		// if the request fails.
		setFilterTextColor();
		// Only non-empty filters are added. For example, with only filter_price set, search_map
		// becomes a JSON object holding just the "price" key.
		JSONObject jo = new JSONObject();
		if (StringUtil.isNotEmpty(filter_area)) {
			JSONUtil.putJsonString(jo, "area", filter_area);
		}
		if (StringUtil.isNotEmpty(filter_distance)) {
			JSONUtil.putJsonString(jo, "distance_range", filter_distance);
		}
		if (StringUtil.isNotEmpty(filter_price)) {
			JSONUtil.putJsonString(jo, "price", filter_price);
		}
		if (StringUtil.isNotEmpty(filter_house_type)) {
			JSONUtil.putJsonString(jo, "house_type", filter_house_type);
		}
		if (StringUtil.isNotEmpty(filter_keywords)) {
			JSONUtil.putJsonString(jo, "keywords", filter_keywords);
		}
		if (StringUtil.isNotEmpty(widespread)) {
			JSONUtil.putJsonString(jo, "widespread", widespread);
		}
		if (StringUtil.isNotEmpty(property_type)) {
			JSONUtil.putJsonString(jo, "property_type", property_type);
		}
		if (StringUtil.isNotEmpty(filter_sort)) {
			JSONUtil.putJsonString(jo, "sort_type", filter_sort);
		}
		LogUtil.i(TAG, "filter map is : " + jo.toString());
		// Page size comes from Constant.LIST_COUNT; the user's city and the stored coordinates go
		// with every request alongside the filter JSON.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().add("start", mStart).add("count", Constant.LIST_COUNT)
				.add("city", App.getInstance().appData.user.getCity())
				.add("search_map", jo.toString()).add("lat", Constant.lat)
				.add("lng", Constant.lng).end();
		CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// optInt yields 0 when the key is missing, which disables load-more below.
				total_count = resp.optInt("total_count");
				Type type = new TypeToken<List<Project>>() {
				}.getType();
				List<Project> mProjectList = new Gson().fromJson(resp.optString("project_list"), type);
				// mStart is read when the response arrives, so a zero offset replaces the list and
				// any other offset appends the new page.
				if (mStart == 0) {
					mList.clear();
				}
				mList.addAll(mProjectList);
				mAdapter.notifyDataSetChanged();
				// The empty-state image is shown only when the combined list, not just this page,
				// is empty.
				if (mList.isEmpty()) {
					ic_no_data.setVisibility(View.VISIBLE);
				} else {
					ic_no_data.setVisibility(View.GONE);
				}
				project_list_view.stopRefresh();
				project_list_view.stopLoadMore();
				// 如果项目数小于总数，则允许加载更多
				if (mList.size() < total_count) {
					project_list_view.setPullLoadEnable(true);
				} else {
					project_list_view.setPullLoadEnable(false);
				}
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				// On failure the existing rows are kept; only the pull indicators are stopped so
				// the list does not stay stuck in a loading state.
				project_list_view.stopRefresh();
				project_list_view.stopLoadMore();
			}
			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				project_list_view.stopRefresh();
				project_list_view.stopLoadMore();
			}
		});
		http.showDialog(false).sendRequest("http://203.0.113.49:8080/fangduoduo/rest/project/getProjectList", ajaxParams);
	}
	/** 根绝筛选条件修改筛选文本类颜色 */
	private void setFilterTextColor() {
		// Each tab turns red while its filter is active. The "more" tab stands for four fields and
		// turns red if any one of them is set.
		int norTextColor = getResources().getColor(R.color.main_text_color);
		int textColor = getResources().getColor(R.color.title_red);
		if (StringUtil.isNotEmpty(filter_area)) {
			tv_sort_area.setTextColor(textColor);
		} else {
			tv_sort_area.setTextColor(norTextColor);
		}
		if (StringUtil.isNotEmpty(filter_price)) {
			tv_sort_price.setTextColor(textColor);
		} else {
			tv_sort_price.setTextColor(norTextColor);
		}
		if (StringUtil.isNotEmpty(property_type)) {
			tv_sort_type.setTextColor(textColor);
		} else {
			tv_sort_type.setTextColor(norTextColor);
		}
		if (StringUtil.isNotEmpty(filter_distance) || StringUtil.isNotEmpty(filter_house_type)
				|| StringUtil.isNotEmpty(filter_keywords) || StringUtil.isNotEmpty(widespread)) {
			tv_more.setTextColor(textColor);
		} else {
			tv_more.setTextColor(norTextColor);
		}
	}
	/**
	 * Makes the home-screen sort request open its panel only once, not on every later focus gain.
	 */
	private boolean firstEntry = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Opening the panel waits until the window first gains focus rather than running in
			// initData. firstEntry is cleared even when no sort was passed, so later focus changes
			// never reopen a panel.
			if(firstEntry){
				if(from_home_sort!=null){
					// Each value matches at most one branch. An unknown value opens nothing and
					// still consumes the first entry.
					if(from_home_sort.equals("area")){
						onClick(ll_sort_area);
					}
					if(from_home_sort.equals("price")){
						onClick(ll_sort_price);
					}
					if(from_home_sort.equals("type")){
						onClick(ll_sort_type);
					}
					if(from_home_sort.equals("more")){
						onClick(ll_more);
					}
				}
				firstEntry = false;
			}
		}
	}
	/**
	 * Returns true only when the top activity of the single most recent task has exactly the given
	 * fully qualified class name.
	 */
	public boolean isActivityRunning(Context mContext,String activityClassName){
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
        if(info != null && info.size() > 0){
            ComponentName component = info.get(0).topActivity;
            LogUtil.i("className = ", component.getClassName()+",act_name = "+activityClassName);
            if(activityClassName.equals(component.getClassName())){
                return true;
            }
        }
        return false;
    }
	public class ProjectAdapter extends CommonAdapter<Project> {
		/** 图片异步加载的参数配置 */
		private DisplayImageOptions dio = new DisplayImageOptions.Builder() // 配置对象
		.cacheInMemory(true) // 是否支持内存缓存
		.cacheOnDisk(true)// 是否支持磁盘存储
		.showImageOnFail(R.drawable.shape_image_def).showImageForEmptyUri(R.drawable.shape_image_def)// 没有图片时显示
		.build();
		public int themeIndex;
		private Context mContext;
		public ProjectAdapter(Context context, int layoutId, List<Project> datas) {
			super(context, layoutId, datas);
			// Starts with the stored theme; onThemeSwitch updates it later.
			themeIndex = ThemeScheme.getTheme(context);
			mContext = context;
		}
		@Override
		public void convert(ViewHolder holder, Project t) {
			holder.setText(R.id.tv_label, "【"+t.getProject_area()+"】");
			holder.setText(R.id.tv_location, t.getProject_name());
			String property_type = t.getProperty_type();
			// The type text is cleared first so a project with no property type shows nothing. The
			// following checks overwrite each other, so the shown value is the last of the first
			// three comma parts: "a,b,c,d" shows "c" and "a,b" shows "b".
			holder.setText(R.id.tv_type, "");
			if(StringUtil.isNotEmpty(property_type)){
				String[] arr = property_type.split(",");
				if(arr.length>0){
					holder.setText(R.id.tv_type, arr[0]);
				}
				if(arr.length>1){
					holder.setText(R.id.tv_type, arr[1]);
				}
				if(arr.length>2){
					holder.setText(R.id.tv_type, arr[2]);
				}
			}
			String dis = getShowDistance(t.getDistance());
			// The distance view is hidden when getShowDistance returns null for an empty distance.
			if (StringUtil.isEmpty(dis)) {
				holder.setVisibility(R.id.tv_distance, View.GONE);
			} else {
				holder.setVisibility(R.id.tv_distance, View.VISIBLE);
				holder.setText(R.id.tv_distance, dis);
			}
			if (!StringUtil.isEmpty(t.getCommission())) {
				holder.setText(R.id.tv_charge, t.getCommission()+"元");
			} else {
				holder.setText(R.id.tv_charge, "");
			}
			if (!StringUtil.isEmpty(t.getAvg_price())) {
				String showPrice;
				// An average price of exactly "0" is shown as the undefined-price string instead
				// of a zero price.
				if (TextUtils.equals(t.getAvg_price(), "0")) {
					showPrice = mContext.getString(R.string.price_undefined);
				}else{
					showPrice = t.getAvg_price() + mContext.getString(R.string.price_postfix);
				}
				holder.setText(R.id.tv_per_price, showPrice);
			} else {
				holder.setText(R.id.tv_per_price, "");
			}
			holder.setText(R.id.tv_report_count, t.getAttention_customer());
			holder.setText(R.id.tv_agent_count, t.getAttention_brokers());
			// Falls back to the hot-houses text when there is no news for the project.
			if(StringUtil.isEmpty(t.getHouse_news())){
				holder.setText(R.id.tv_new_content, t.getHotHouses());
			}else{
				holder.setText(R.id.tv_new_content, t.getHouse_news());
			}
			ThemeBgImageView view = holder.getView(R.id.iv_new);
			ImageView project_item_icon = holder.getView(R.id.iv_item_icon);
			// The icon field is a path appended to the server base URL, so an empty icon still
			// produces a non-empty URL.
			final String url = "http://203.0.113.49:8080/fangduoduo" + t.getIcon();
			ImageLoader.getInstance().displayImage(url, project_item_icon, dio);
			ImageView ic_recommend = holder.getView(R.id.iv_recommend);
			// Only the exact string "1" shows the recommend badge.
			if(TextUtils.equals(t.getIs_recommend(), "1")){
				ic_recommend.setVisibility(View.VISIBLE);
			}else{
				ic_recommend.setVisibility(View.GONE);
			}
		}
		/**
		 * Values shorter than four characters are shown as metres, so "850" becomes "850m". Longer
		 * ones are divided by 1000 and rounded to two places HALF_UP, so "12345" becomes 12.345
		 * and then "12.35km". Division by 1000 always terminates, so no MathContext is needed. A
		 * non-numeric string of four or more characters makes the BigDecimal constructor throw
		 * NumberFormatException.
		 */
		private String getShowDistance(String dis) {
			String s;
			if (StringUtil.isEmpty(dis)) {
				s = null;
			} else if (dis.length() < 4) {
				s = dis + "m";
			} else {
				// 这里进行精度处理
				BigDecimal bd = new BigDecimal(dis);
				BigDecimal result = bd.divide(new BigDecimal("1000")).setScale(2,
						RoundingMode.HALF_UP);
				s = result.toString() + "km";
			}
			return s;
		}
	}
}
