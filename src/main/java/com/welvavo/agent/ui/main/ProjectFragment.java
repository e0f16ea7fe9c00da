/*
 * Shows a paged, filterable list of projects loaded from a server inside the host MainAct, with
 * filter, search, map and area-change entry points. The public filter strings, which
 * ProjectFilterTool can reach because it is built with this fragment, are packed into a JSON
 * search map by getFilterHttpData. That method sends the map with the paging offset, city and
 * coordinates; its success handler replaces or extends mList and turns pull-to-load on or off.
 * Detail and area-change screens started for a result trigger a reload on return, and
 * ProjectAdapter renders each Project row with the current theme.
 */
package com.welvavo.agent.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.ui.ChangeAreaAct;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.project.ProjectDetailAct;
import com.welvavo.agent.ui.project.ProjectFilterTool;
import com.welvavo.agent.ui.project.ProjectMapAct;
import com.welvavo.agent.ui.project.ProjectSearchAct;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeBgTextView;
import com.welvavo.agent.widget.ThemeTextView;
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
 * Handles clicks for the title, search box, map icon and the three filter headers itself; list
 * taps and pull gestures use anonymous listeners set in initEvent.
 */
public class ProjectFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;

	@ViewInject(id = R.id.ic_map)
	private ImageView ic_map;

	@ViewInject(id = R.id.btn_to_search)
	private TextView btn_to_search;

	@ViewInject(id = R.id.project_filter_1)
	private ViewGroup project_filter_1;
	@ViewInject(id = R.id.filter_text_1)
	private TextView filter_text_1;
	@ViewInject(id = R.id.arrow_type_1)
	private ImageView arrow_type_1;

	@ViewInject(id = R.id.project_filter_2)
	private ViewGroup project_filter_2;
	@ViewInject(id = R.id.filter_text_2)
	private TextView filter_text_2;
	@ViewInject(id = R.id.arrow_type_2)
	private ImageView arrow_type_2;

	@ViewInject(id = R.id.project_filter_3)
	private ViewGroup project_filter_3;
	@ViewInject(id = R.id.filter_text_3)
	private TextView filter_text_3;
	@ViewInject(id = R.id.arrow_type_3)
	private ImageView arrow_type_3;

	@ViewInject(id = R.id.project_line)
	private View project_line;

	@ViewInject(id = R.id.project_list_view)
	private XListView project_list_view;

	@ViewInject(id = R.id.ic_no_data)
	private ImageView ic_no_data;

	private ProjectAdapter mAdapter;
	private ArrayList<Project> mList;
	/**
	 * Offset sent as "start"; zero means the next response replaces mList, any other value means
	 * it is appended.
	 */
	private int mStart;
	/**
	 * Total reported by the server in the last successful response, compared with the loaded count
	 * to decide whether more pages exist.
	 */
	private int total_count;
	private SharedPreferences mPreferences;

	// filter
	public String filter_area, filter_distance, filter_price,
			filter_house_type, filter_keywords, widespread, property_type;
	public String filter_sort = null;

	private ProjectFilterTool filterTool;
	/**
	 * Set in onAttach; its gotProjectList flag is shared with this fragment and marks whether a
	 * list load has ever succeeded.
	 */
	private MainAct mAct;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if this fragment is attached to any activity other
		// than MainAct.
		mAct = (MainAct) activity;
	}

	@Override
	public void onThemeSwitch(int index) {
		// Relies on initData having created mAdapter before a theme switch arrives.
		mAdapter.themeIndex = index;
		mAdapter.notifyDataSetChanged();

		setFilterTextColor();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_project, container,
				false);
		return view;
	}

	public void refreshView() {
		// Loads only until the first success, because the success handler sets gotProjectList to
		// true and later calls then do nothing.
		if (!mAct.gotProjectList) {
			getFilterHttpData(true, false);
		}
	}

	@Override
	protected void initData() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this
				.getActivity());
		mList = new ArrayList<Project>();
		mAdapter = new ProjectAdapter(getActivity(), R.layout.project_item,
				mList);
		project_list_view.setAdapter(mAdapter);
		filterTool = new ProjectFilterTool(this, project_line);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the title shows the city saved after returning from
		// ChangeAreaAct.
		setTopText();
	}

	private void setTopText() {
		// Falls back to a fixed default city name when no "user_city" preference is stored.
		String user_area = mPreferences
				.getString("user_city", "武汉市");
		top_title.setText(user_area);
	}

	@Override
	protected void initEvent() {
		top_title.setOnClickListener(this);
		btn_to_search.setOnClickListener(this);
		ic_map.setOnClickListener(this);
		ic_map.setVisibility(View.VISIBLE);

		project_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ProjectDetailAct.class);
				intent.putExtra("project_id",
						mList.get(position).getProject_id());
				// Request code 1 is matched in onActivityResult to decide whether the list must be
				// reloaded.
				startActivityForResult(intent, 1);
			}
		});

		project_filter_1.setOnClickListener(this);
		project_filter_2.setOnClickListener(this);
		project_filter_3.setOnClickListener(this);

		project_list_view.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh skips the progress view and, since append is false, restarts
				// from offset 0.
				getFilterHttpData(false, false);
			}

			@Override
			public void onLoadMore() {
				// For example, with 20 rows loaded and total_count 45, mStart becomes 20 and the
				// next page is appended; with 45 loaded, nothing is requested.
				int size = mAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					mStart = size;
					getFilterHttpData(false, true);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens never cause a reload.
		if (resultCode != Activity.RESULT_OK) {
			LogUtil.i(TAG, "result code is not ok");
		} else {
			switch (requestCode) {
			case 1:// get detail page result
				if (data != null) {
					// The detail screen asks for a reload by returning the extra "refresh" set to
					// true; a missing extra counts as false.
					boolean needRefresh = data.getBooleanExtra("refresh", false);
					if (needRefresh) {
						getFilterHttpData(true, false);
					}
				}
				break;
			case 2:// change user area
				// Reloads after the area screen returns OK; the request takes its city from the
				// App user object, not from the preference shown in the title.
				getFilterHttpData(true, false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_title:
			Intent titleIntent = new Intent(getActivity(),
					ChangeAreaAct.class);
			titleIntent.putExtra(
					"user_area",
					ViewHelper.getTextViewContent(top_title));
			startActivityForResult(titleIntent, 2);
			break;
		case R.id.btn_to_search:
			Intent intent = new Intent(mAct, ProjectSearchAct.class);
			startActivity(intent);
			break;
		case R.id.project_filter_1:// 区域筛选
			// The tool gets the arrow view as well; the arrow is flipped up here when the window
			// opens.
			filterTool.showFilterWindow(1, arrow_type_1);
			arrow_type_1.setImageResource(R.drawable.arrow_up);
			break;

		case R.id.project_filter_2:// 筛选
			filterTool.showFilterWindow(2, arrow_type_2);
			arrow_type_2.setImageResource(R.drawable.arrow_up);
			break;

		case R.id.project_filter_3:// 排序
			filterTool.showFilterWindow(3, arrow_type_3);
			arrow_type_3.setImageResource(R.drawable.arrow_up);
			break;
		case R.id.ic_map:
			Bundle bundle = new Bundle();
			// Passes only the rows loaded so far, not the full server total.
			bundle.putSerializable("project_list", mList);
			startActivity(ProjectMapAct.class, bundle);
			break;
		default:
			break;
		}
	}

	public void getFilterHttpData(boolean showProgress, boolean append) {

		// The progress view is shown only for full reloads, not for pull gestures, which have
		// their own indicators.
		if (showProgress)
			project_list_view.showProgressView();
		if (!append) {
			// A non-append call resets paging, so the success handler clears mList before adding
			// rows.
			mStart = 0;

		}
		// Header colors are updated before the request is sent, so they match the current filters
		// even when the request fails.
		setFilterTextColor();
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
		// The filters travel as one JSON string under "search_map", next to paging, city and the
		// coordinates held in Constant.
		AjaxParams ajaxParams = HttpParamsBuilder.begin()
				.add("start", mStart)
				.add("count", Constant.LIST_COUNT)
				.add("city", App.getInstance().appData.user.getCity())
				.add("search_map", jo.toString())
				.add("lat", Constant.lat)
				.add("lng", Constant.lng).end();

		new CommonHttp(this.getActivity(),
				new CommonHttp.HttpResultHandlerImpl() {

					@Override
					public void onBusinessSuccess(JSONObject resp,
							Bundle extras) {
						// Marks the first successful load so refreshView stops triggering
						// automatic loads.
						mAct.gotProjectList = true;
						total_count = resp.optInt("total_count");
						// A TypeToken is needed because Gson cannot get the generic element type
						// from List.class alone.
						Type listType = new TypeToken<List<Project>>() {
						}.getType();
						List<Project> list = new Gson().fromJson(
								resp.optString("project_list"), listType);
						// mStart is read when the response arrives, so it reflects the last value
						// set before the request.
						if (mStart == 0) {
							mList.clear();
						}
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();

						// The empty-data image is shown only when no rows remain after this page
						// has been merged in.
						if (mList.isEmpty()) {
							ic_no_data.setVisibility(View.VISIBLE);
						} else {
							ic_no_data.setVisibility(View.GONE);

						}
						project_list_view.stopRefresh();
						project_list_view.stopLoadMore();

						// Pull-to-load stays enabled only while fewer rows are loaded than the
						// server total.
						if (mList.size() < total_count) {
							project_list_view.setPullLoadEnable(true);
						} else {
							project_list_view.setPullLoadEnable(false);
						}
					}

					@Override
					public void onBusinessFail(JSONObject resp,
							Bundle extras) {
						super.onBusinessFail(resp, extras);
						// On a business failure or connection error the loaded rows are kept and
						// only the pull indicators are stopped.
						project_list_view.stopRefresh();
						project_list_view.stopLoadMore();
					}

					@Override
					public void onConnectError(Bundle extras) {
						super.onConnectError(extras);
						project_list_view.stopRefresh();
						project_list_view.stopLoadMore();
					}
				}).showDialog(false).sendRequest(
					"http://203.0.113.10:8080/app/rest/project/getProjectList", ajaxParams);
	}

	private void setFilterTextColor() {
		// Uses the plain text color for headers with no active filter and the theme color for
		// headers with an active one.
		int norTextColor = getResources().getColor(R.color.text_222);
		int textColor = ThemeScheme.getThemeColor(getActivity());
		// Header 1 covers area and distance, header 2 covers price, house type, keywords,
		// widespread and property type, and header 3 covers sort.
		if (StringUtil.isNotEmpty(filter_area)
				|| StringUtil.isNotEmpty(filter_distance)) {
			filter_text_1.setTextColor(textColor);
		} else {
			filter_text_1.setTextColor(norTextColor);
		}

		if (StringUtil.isNotEmpty(filter_price)
				|| StringUtil.isNotEmpty(filter_house_type)
				|| StringUtil.isNotEmpty(filter_keywords)
				|| StringUtil.isNotEmpty(widespread)
				|| StringUtil.isNotEmpty(property_type)) {
			filter_text_2.setTextColor(textColor);
		} else {
			filter_text_2.setTextColor(norTextColor);
		}
		if (StringUtil.isNotEmpty(filter_sort)) {
			filter_text_3.setTextColor(textColor);
		} else {
			filter_text_3.setTextColor(norTextColor);
		}
	}

	/**
	 * Binds one Project to a row view; themeIndex is public so onThemeSwitch can change it before
	 * asking for a redraw.
	 */
	public static class ProjectAdapter extends CommonAdapter<Project> {

		private DisplayImageOptions dio;
		private Context mContext;
		public int themeIndex;

		public ProjectAdapter(Context context, int layoutId,
				List<Project> datas) {
			super(context, layoutId, datas);
			// Icons are cached in memory and on disk, and the same placeholder shape is shown for
			// failed loads and for empty URIs.
			dio = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnFail(R.drawable.shape_image_def)
					.showImageForEmptyUri(R.drawable.shape_image_def).build();
			// Starts from the stored theme; later changes come through onThemeSwitch.
			themeIndex = ThemeScheme.getTheme(context);
			this.mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, Project t) {
			holder.setText(R.id.project_item_name, t.getProject_name());
			holder.setText(
					R.id.project_item_brokers,
					mContext.getString(R.string.project_item_brokers)
							+ t.getAttention_brokers()
							+ mContext.getString(R.string.per_people));

			// The commission label and value are hidden or shown together.
			if (StringUtil.isEmpty(t.getCommission())) {
				holder.setVisibility(R.id.project_item_commission_label,
						View.GONE);

				holder.setVisibility(R.id.project_item_commission, View.GONE);
			} else {
				holder.setVisibility(R.id.project_item_commission_label,
						View.VISIBLE);

				holder.setVisibility(R.id.project_item_commission,
						View.VISIBLE);
				holder.setText(R.id.project_item_commission, t.getCommission());
			}

			if (StringUtil.isEmpty(t.getAvg_price())) {
				holder.setVisibility(R.id.project_item_price, View.GONE);
			} else {
				holder.setVisibility(R.id.project_item_price, View.VISIBLE);
				String showPrice;
				// An average price of exactly "0" shows the undefined-price text without its
				// label; any other value gets the price postfix and the label.
				if (TextUtils.equals(t.getAvg_price(), "0")) {
					showPrice = mContext.getString(R.string.price_undefined);
					holder.setVisibility(R.id.project_item_price_label,
							View.GONE);
				} else {
					showPrice = t.getAvg_price()
							+ mContext.getString(R.string.price_postfix);
					holder.setVisibility(R.id.project_item_price_label,
							View.VISIBLE);
				}
				holder.setText(R.id.project_item_price, showPrice);
			}
			holder.setText(
					R.id.project_item_customer,
					mContext.getString(R.string.project_item_customer)
							+ t.getAttention_customer()
							+ mContext.getString(R.string.per_people));
			holder.setText(R.id.project_item_house_hot,
					mContext.getString(R.string.project_item_house_hot)
							+ t.getHotHouses());

			ThemeBgTextView ic_hot = holder.getView(R.id.ic_hot);
			ic_hot.switchTheme(themeIndex);

			String dis = getShowDistance(t.getDistance());
			if (StringUtil.isEmpty(dis)) {
				holder.setVisibility(R.id.project_item_distance, View.GONE);
			} else {
				holder.setVisibility(R.id.project_item_distance, View.VISIBLE);
				holder.setText(R.id.project_item_distance, dis);
			}

			// All three tag views are hidden first so a reused row does not keep tags from the
			// project it showed before.
			holder.setVisibility(R.id.project_item_type_1, View.GONE);
			holder.setVisibility(R.id.project_item_type_2, View.GONE);
			holder.setVisibility(R.id.project_item_type_3, View.GONE);

			String property_type = t.getProperty_type();
			if (StringUtil.isNotEmpty(property_type)) {
				// Only the first three comma-separated values are shown; for example, "a,b,c,d"
				// fills the three tags with a, b and c.
				String[] arr = property_type.split(",");
				if (arr.length > 0) {
					holder.setVisibility(R.id.project_item_type_1,
							View.VISIBLE);
					holder.setText(R.id.project_item_type_1, arr[0]);
				}
				if (arr.length > 1) {
					holder.setVisibility(R.id.project_item_type_2,
							View.VISIBLE);
					holder.setText(R.id.project_item_type_2, arr[1]);
				}
				if (arr.length > 2) {
					holder.setVisibility(R.id.project_item_type_3,
							View.VISIBLE);
					holder.setText(R.id.project_item_type_3, arr[2]);
				}
			}

			ImageView project_item_icon = holder
					.getView(R.id.project_item_icon);
			// The icon field is a path that is appended to the server base address.
			String url = "http://203.0.113.10:8080/app" + t.getIcon();
			ImageLoader.getInstance().displayImage(url, project_item_icon, dio);

			ImageView ic_recommend = holder
					.getView(R.id.ic_recommend);
			// The recommend badge is shown only when the flag is exactly "1".
			if (TextUtils.equals(t.getIs_recommend(), "1")) {
				ic_recommend.setVisibility(View.VISIBLE);
			} else {
				ic_recommend.setVisibility(View.GONE);
			}
		}

		/**
		 * Values shorter than four characters are shown in metres, for example "999" becomes
		 * "999m". Longer values are divided by 1000 and rounded half up to two places, for example
		 * "1234" becomes "1.23km". Empty input returns null, which hides the distance view.
		 * Dividing by 1000 always gives an exact decimal, so divide needs no rounding mode.
		 */
		private String getShowDistance(String dis) {
			String s;
			if (StringUtil.isEmpty(dis)) {
				s = null;
			} else {
				if (dis.length() < 4) {
					s = dis + "m";
				} else {
					BigDecimal bd = new BigDecimal(dis);
					BigDecimal result = bd.divide(new BigDecimal("1000"))
							.setScale(2, RoundingMode.HALF_UP);
					s = result.toString() + "km";
				}

			}
			return s;
		}

	}
}
