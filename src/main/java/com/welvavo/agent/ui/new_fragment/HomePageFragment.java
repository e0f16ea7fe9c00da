/*
 * Home screen of the agent app, built as a fragment inside MainAct. It shows an ad carousel, two
 * rotating news lines and a paged, filterable project list. onAttach creates the carousel handler,
 * initView builds the list and its header, initData fills placeholders and fires the ad, news and
 * first list requests, and initEvent wires clicks, paging and pull-to-refresh. All list requests
 * go through getFilterHttpData, which reads the public filter fields and the shared offset mStart.
 * Results from other screens come back through onActivityResult and onLoaded and trigger reloads
 * or navigation.
 */
package com.welvavo.agent.ui.new_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ViewPagerAdapter;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Ad;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.ui.AdDetailAct;
import com.welvavo.agent.ui.HbReceiveAct;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.customer.CustomerEditAct;
import com.welvavo.agent.ui.new_activity.HouseActivity;
import com.welvavo.agent.ui.new_activity.HouseDetailActivity;
import com.welvavo.agent.ui.new_activity.SignInActivity;
import com.welvavo.agent.ui.new_activity.SwitchAreaAct;
import com.welvavo.agent.ui.new_tool.AutoTextView;
import com.welvavo.agent.ui.project.ProjectSearchAct;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.CustomHandler;
import com.welvavo.agent.util.DataConfigUtil;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeBgImageView;
import com.welvavo.agent.widget.ThemeTextView;
import com.welvavo.agent.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment implementing click handling and DataConfigUtil.OnLoadListener, so a deferred config
 * load can call back into onLoaded with the request code it was started with.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener,DataConfigUtil.OnLoadListener {
	@ViewInject(id=R.id.top_left_text)private TextView top_left_text;
	@ViewInject(id=R.id.top_text)private TextView top_text;
	@ViewInject(id=R.id.top_title)private ThemeTextView top_title;



	@ViewInject(id=R.id.ll_sort_area)private LinearLayout ll_sort_area;
	@ViewInject(id=R.id.tv_sort_area)private TextView tv_sort_area;
	@ViewInject(id=R.id.ll_sort_price)private LinearLayout ll_sort_price;
	@ViewInject(id=R.id.tv_sort_price)private TextView tv_sort_price;
	@ViewInject(id=R.id.ll_sort_type)private LinearLayout ll_sort_type;
	@ViewInject(id=R.id.tv_sort_type)private TextView tv_sort_type;
	@ViewInject(id=R.id.ll_more)private LinearLayout ll_more;
	@ViewInject(id=R.id.tv_more)private TextView tv_more;

	@ViewInject(id=R.id.ic_no_data)private ImageView ic_no_data;
	@ViewInject(id=R.id.home_select)private LinearLayout home_select;
	@ViewInject(id = R.id.tv_search)
	private TextView mtvSearch;


	/**
	 * Pull-to-refresh list whose header row holds the carousel, the dots and the two
	 * AutoTextViews.
	 */
	private XListView project_list_view;
	private ProjectAdapter mAdapter;
	/**
	 * Offset sent as "start" in list requests. It is 0 for a fresh load and set to the adapter
	 * count before a load-more.
	 */
	private int mStart;
	private SharedPreferences mPreferences;
	/**
	 * Total number of projects reported by the server. onLoadMore compares it with the loaded
	 * count to decide whether to fetch another page.
	 */
	private int total_count;
	/**
	 * The same list instance is handed to ProjectAdapter, so changing it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<Project> mList;

	private LayoutInflater inflater;
	private ViewPager home_view_pager;
	private ViewGroup dot_layout;

	/**
	 * Drives carousel auto-advance through message 1. Created in onAttach because the page
	 * listeners and ad callbacks post to it.
	 */
	private CustomHandler mHandler;
	  
	/**
	 * Number of carousel pages. The handler wraps to page 0 when the current item reaches
	 * adImgCount-1.
	 */
	private int adImgCount;
	private MainAct mAct;
	
	private Drawable loginDrawable;
	private Drawable signInDrawable;

	private boolean loginStatus;
	private Handler textHandler;
	private ArrayList textList;
	private AutoTextView atv1;
	private AutoTextView atv2;
	
	/**
	 * Image options for carousel images: cached in memory and on disk, with the same default shape
	 * shown while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions dio = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.showImageOnLoading(R.drawable.shape_image_def)//下载中显示的图片
	.showImageOnFail(R.drawable.shape_image_def)//下载失败显示的图片
	.showImageForEmptyUri(R.drawable.shape_image_def)
	.build(); //创建对象 配置显示属性

	/**
	 * Keeps the host as MainAct, so attaching to any other activity fails with a
	 * ClassCastException. Also builds the handler that pages the carousel.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (MainAct) activity;
		mHandler = new CustomHandler(activity) {
			@Override
			protected void handleCustomMessage(Message msg) {
				switch (msg.what) {
				case 1:
					int currentItem = home_view_pager.getCurrentItem();
					// On the last page the pager jumps to 0 without animation. Otherwise it
					// animates one page forward, and onPageSelected then schedules the next step,
					// which keeps the loop running.
					if (currentItem >= adImgCount-1) {
						home_view_pager.setCurrentItem(0, false);
					}else {
						home_view_pager.setCurrentItem(currentItem + 1); 
					}
					break;
				}
			}
		};
	}

	/**
	 * Inflates the page, then attaches a separately inflated header to the XListView, so the
	 * carousel scrolls with the list. Every header view is looked up from headView rather than
	 * from the root view.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_page, container, false);
		
		project_list_view = (XListView) view.findViewById(R.id.xl_list_view);
		// Inflated with a null parent because addHeaderView supplies the list as its container.
		headView = inflater.inflate(R.layout.new_main_xlistview_head, null, false);
		home_view_pager = (ViewPager) headView.findViewById(R.id.home_view_pager);
		dot_layout = (ViewGroup) headView.findViewById(R.id.dot_layout);
		project_list_view.addHeaderView(headView);
		atv1 = (AutoTextView)headView.findViewById(R.id.atv1);
		atv2 = (AutoTextView)headView.findViewById(R.id.atv2);
		return view;
		
	}

	/**
	 * Sets up the initial top bar, a placeholder carousel and the empty list, then fires the three
	 * network requests without waiting for any of them.
	 */
	protected void initData() {
		//顶部显示登录注册信息
		top_text.setVisibility(View.VISIBLE);
		mtvSearch.setVisibility(View.VISIBLE);
		loginDrawable = getResources().getDrawable(R.drawable.ic_login);
		signInDrawable = getResources().getDrawable(R.drawable.ic_sign_in);
		top_text.setText(R.string.login_register);
		top_text.setCompoundDrawablesWithIntrinsicBounds(loginDrawable, null, null, null);
		top_left_text.setVisibility(View.VISIBLE);
		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		inflater = LayoutInflater.from(getActivity());
		// A single placeholder page keeps the pager non-empty until getAdList replaces the
		// adapter.
		List<View> pagerViews = new ArrayList<View>();
		ImageView iv = (ImageView) inflater.inflate(R.layout.mall_ad_item, home_view_pager, false);
		iv.setImageResource(R.drawable.shape_image_def);
		pagerViews.add(iv);
		home_view_pager.setAdapter(new ViewPagerAdapter(pagerViews)); 
		// With one page nothing posts message 1, so the carousel stays still until real ads
		// arrive.
		adImgCount = 1;
		getAdList();
		getAutoText();
		// The list and adapter must exist before getFilterHttpData, because its success callback
		// writes into mList and notifies mAdapter.
		mList = new ArrayList<Project>();
		mAdapter = new ProjectAdapter(getActivity(), R.layout.new_project_item, mList);
		project_list_view.setAdapter(mAdapter);
		getFilterHttpData(true, false);
		
		project_list_view.setOnScrollListener(new XListView.OnXScrollListener() {
			
			@Override
			public void onXScrolling(View arg0) {
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int arg2, int arg3) {
				// The floating filter bar home_select is shown once the first visible position
				// passes 1, that is, after the header rows have scrolled away, and is hidden again
				// near the top.
				if (firstVisibleItem > 1) {
					home_select.setVisibility(View.VISIBLE);
				} else {
					home_select.setVisibility(View.GONE);
				}
			}
		});
		      
	}

	/**
	 * Called from onResume and refreshView. Shows the saved city until a project list has loaded,
	 * then sets the right-hand button to login or sign-in state, fetching today's sign-in status
	 * when logged in.
	 */
	private void setTopText() {
		if (!mAct.gotProjectList) {
			String user_area = mPreferences.getString("user_city", "武汉市");
			top_left_text.setText(user_area);
		}
		if (ViewHelper.isLogin(getActivity())) {
			AjaxParams params = HttpParamsBuilder.begin().addToken().end();
			new CommonHttp(mAct, new CommonHttp.HttpResultHandlerImpl() {
				@Override
				public void onBusinessSuccess(JSONObject resp, Bundle extras) {
					LogUtil.i(TAG, "签到结果 resp = " + resp);
					int is_sign_in=resp.optInt("is_sign_in");
					// Value 1 shows the signed text and value 0 shows the sign-in prompt, both
					// with the sign-in icon. Any other value leaves the button text unchanged.
					if (is_sign_in==1) {
						top_text.setText("已签");
						top_text.setCompoundDrawablesWithIntrinsicBounds(
								signInDrawable, null, null, null);
					}if (is_sign_in==0) {
						top_text.setText(R.string.sign_in);
						top_text.setCompoundDrawablesWithIntrinsicBounds(
								signInDrawable, null, null, null);
					}
				}
			}).canCancel(false).showDialog(false)
					.sendRequest("http://203.0.113.10:8080/app/rest/user/signInCalendar", params);
		} else {
			top_text.setText(R.string.login_register);
			top_text.setCompoundDrawablesWithIntrinsicBounds(loginDrawable,
					null, null, null);
		}
	}
	/**
	 * Rotation cursors for atv1 and atv2. Each starts from the reset values 0 and 5 whenever a
	 * fresh news list arrives.
	 */
	private int textIndex = 0;
	private int textIndex2 =5;
	/**
	 * Fetches the news strings and starts a self-rescheduling Handler that moves both
	 * AutoTextViews forward every 3000 ms. Refreshing calls this again, and any earlier handler is
	 * replaced.
	 */
	private void getAutoText(){
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp,Bundle extras) {
				LogUtil.i("喜报", "resp = "+resp);
				try {
					JSONArray array = resp.getJSONArray("business_news");
					textList = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						String text = (String) array.get(i);
						textList.add(text);  
					}
					if (textList!=null&&textList.size()>0) {
						// Stops the previous rotation before creating a new one, so a refresh does
						// not leave two handlers posting to the same views.
						if (textHandler!=null) {
							textHandler.removeMessages(0);
							textHandler = null;
							textIndex = 0;
							textIndex2 =5;
						}
						textHandler = new Handler() {
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								atv1.next();
								atv1.setText(""+ textList.get(textIndex % textList.size()));
								atv2.setText(""+ textList.get(textIndex2 % textList.size()));
								textIndex++;
								textIndex2++;
								// Example with 10 strings: atv1 cycles indexes 0 to 4 because it
								// resets at size/2, and atv2 cycles 5 to 9 because it resets to 5
								// at size. The modulo keeps both reads inside the list.
								if (textIndex==textList.size()/2) {
									textIndex = 0;
								}
								if (textIndex2==textList.size()) {
									textIndex2 = 5;
								}
								// Each tick posts the next one, so rotation continues until
								// onDestroy or a refresh removes message 0.
								textHandler.sendEmptyMessageDelayed(0, 3000);
							};
						};
						// The first pair is shown at once and the cursors advance, so the first
						// delayed tick shows the next pair rather than the same one.
						atv1.setText(""+ textList.get(textIndex % textList.size()));
						atv2.setText(""+ textList.get(textIndex2 % textList.size()));
						textIndex++;
						textIndex2++;
						textHandler.sendEmptyMessageDelayed(0, 3000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).showDialog(false).sendRequest("http://203.0.113.10:8080/app/rest/project/projectDealList", ajaxParams);
	}

	/**
	 * Rechecks login and sign-in state each time the page returns, for example after the login or
	 * sign-in screens close.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume 执行");
		setTopText();
	}

	/**
	 * Drops pending carousel and news messages, so no callback touches views after the fragment is
	 * destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (textHandler != null) {
			textHandler.removeMessages(0);
		}
	}

	/**
	 * Connects the sort buttons, top bar, pager paging, list item clicks and pull-to-refresh. It
	 * relies on initView having created the list and pager.
	 */
	protected void initEvent() {
		tv_sort_area.setOnClickListener(this);
		tv_sort_price.setOnClickListener(this);
		tv_sort_type.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		
		ll_sort_area.setOnClickListener(this);
		ll_sort_price.setOnClickListener(this);
		ll_sort_type.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		
		mtvSearch.setOnClickListener(this);
		top_text.setOnClickListener(this);
		top_left_text.setOnClickListener(this);
		home_select.setOnClickListener(this);
		home_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Marks the dot at the new position as selected and restarts the auto-advance delay.
			// Manual and automatic page changes therefore both wait a full interval before the
			// next step.
			public void onPageSelected(int position) {
				int count = dot_layout.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = dot_layout.getChildAt(i);
					view.setSelected(i == position);
				} 
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
				// Dragging cancels auto-advance, and returning to idle schedules it again after
				// PAGER_INTERVAL.
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
					mHandler.removeMessages(1);
				} else if(arg0 == ViewPager.SCROLL_STATE_IDLE){
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
				}
			};
		});

		project_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 列表带有头部视图，需减去头部数量
				int index = position - project_list_view.getHeaderViewsCount();
				// Positions are shifted by the header count. The bounds check ignores taps on the
				// header and on rows past the data, such as the load-more footer.
				if (index < 0 || index >= mList.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),HouseDetailActivity.class);
				intent.putExtra("project_id", mList.get(index).getProject_id());
				startActivity(intent);
			}
		});

		project_list_view.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// getAdList adds a fresh set of dots, so the old dots are removed and paging is
				// stopped first. Otherwise dots would pile up with each refresh.
				if (mHandler!=null) {
					mHandler.removeMessages(1);
					adImgCount = 1;
					dot_layout.removeAllViews(); 
				}
				getAdList();
				getAutoText();
				getFilterHttpData(false, false);
			}

			@Override
			public void onLoadMore() {
				// The adapter count doubles as the next offset. Example: with 20 loaded and a
				// total of 45, the next request starts at 20. With 45 loaded, nothing is sent.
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

	/**
	 * Updates the top bar and, if MainAct has not yet marked the project list as loaded, reloads
	 * it with the progress view.
	 */
	public void refreshView() {
		setTopText();
		if (!mAct.gotProjectList) {
			getFilterHttpData(true, false);
		}
	}
	
	/**
	 * 设置主题切换
	 */
	public void onThemeSwitch(int index) {
		top_title.switchTheme(index);
		mAdapter.themeIndex = index;
		mAdapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * Public filter values read by getFilterHttpData. Only non-empty ones are sent, each under its
	 * own key in search_map.
	 */
	public String filter_area;
	public String filter_distance;
	public String filter_price;
	public String filter_house_type;
	public String filter_keywords;
	
	public String widespread;
	
	public String property_type;
	/**
	 * Delay in milliseconds between automatic carousel steps.
	 */
	private final int PAGER_INTERVAL = 3 * 1000;
	/**
	 * The four sort areas all open HouseActivity and differ only in the "sort_by" extra. The text
	 * views inside them are also registered, but only the container ids have cases here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sort_area:
			Intent intent = new Intent();
			intent.setClass(mAct, HouseActivity.class);
			intent.putExtra("sort_by", "area");
			startActivity(intent);
			break;
		case R.id.ll_sort_price:
			Intent intent1 = new Intent();
			intent1.setClass(mAct, HouseActivity.class);
			intent1.putExtra("sort_by", "price");
			startActivity(intent1);
			break;
		case R.id.ll_sort_type:
			Intent intent2 = new Intent();
			intent2.setClass(mAct, HouseActivity.class);
			intent2.putExtra("sort_by", "type");
			startActivity(intent2);
			break;
		case R.id.ll_more:
			Intent intent3 = new Intent();
			intent3.setClass(mAct, HouseActivity.class);
			intent3.putExtra("sort_by", "more");
			startActivity(intent3); 
			break;
		case R.id.top_text:
			// isLogin itself opens the login screen when the user is signed out. Request code 111
			// is handled in onActivityResult.
			if (isLogin()) {
				Intent intent4 = new Intent(mAct,SignInActivity.class);
				startActivityForResult(intent4,111);
			}
			break;
		case R.id.top_left_text:
			// The area picker needs config data. If it is not loaded yet, DataConfigUtil loads it
			// with request code 2, and onLoaded then opens the picker.
			if (!DataConfigUtil.hasLoad) {
				DataConfigUtil.load(getActivity(), this, true,
						2);
			} else {
				toChangeAreaView();
			}
			break;
		case R.id.tv_search:
			startActivity(ProjectSearchAct.class); 
			break;
		default:
			break;
		} 
	} 
	
	
	/**
	 * Sort key sent as "sort_type" when non-empty.
	 */
	public String filter_sort = null;
	/**
	 * Loads a page of projects. showProgress shows the list's progress view, and append=false
	 * restarts from offset 0. The success callback replaces or extends mList depending on mStart.
	 */
	public void getFilterHttpData(boolean showProgress, boolean append) {
		if (showProgress) {
			project_list_view.showProgressView();
		}

		// For append, mStart was already set by onLoadMore, so it is left unchanged.
		if (!append) {
			mStart = 0;
		}
		
		// search_map is a JSON string holding only the filters that are set. Example: with only
		// filter_area set it becomes {"area": value}, and with no filters set it is {}.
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
		// Page size comes from Constant.LIST_COUNT, and city and coordinates come from app-wide
		// state.
		AjaxParams ajaxParams = HttpParamsBuilder.begin()
				.add("start", mStart)
				.add("count", Constant.LIST_COUNT)
				.add("city", App.getInstance().appData.user.getCity())
				.add("search_map", jo.toString())
				.add("lat", Constant.lat)
				.add("lng", Constant.lng)
				.end();

		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.d(TAG, "楼盘列表:list = "+ resp.toString());
				// Marks the list as loaded, so setTopText stops showing the saved city and
				// refreshView stops reloading.
				mAct.gotProjectList = true;
				total_count = resp.optInt("total_count");

				Type listType = new TypeToken<List<Project>>() {
				}.getType();
				List<Project> list = new Gson().fromJson(resp.optString("project_list"), listType);
				LogUtil.d(TAG, "楼盘" + list.toString());
				// A fresh load replaces the rows and a load-more appends them. The empty-data
				// image follows whatever the list holds afterwards.
				if (mStart == 0) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				if(mList.isEmpty()){
					ic_no_data.setVisibility(View.VISIBLE);
				}else{
					ic_no_data.setVisibility(View.GONE);
				}
				project_list_view.stopRefresh();
				project_list_view.stopLoadMore();
				
				// Pull-to-load stays enabled only while fewer rows than total_count are held.
				if (mList.size() < total_count) {
					project_list_view.setPullLoadEnable(true);
				} else {
					project_list_view.setPullLoadEnable(false);
				}
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				project_list_view.stopRefresh();
				project_list_view.stopLoadMore();
			}

			@Override
			public void onConnectError(Bundle extras) { 
				super.onConnectError(extras);
				project_list_view.stopRefresh();
				project_list_view.stopLoadMore(); 
			}
		}).showDialog(false).sendRequest("http://203.0.113.10:8080/app/rest/project/getProjectList",
				ajaxParams);
	}
	
	
	/**
	 * Only RESULT_OK is handled. Code 10 comes from the area picker and reloads the list from the
	 * start without progress. Code 1 marks user info in MainAct as stale.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode){
			case 1:
				LogUtil.i(TAG, "分享好友导致积分变化");
				mAct.gotUserInfo = false;
				break;
			case 10:
				getFilterHttpData(false, false);
				break;
			case 111://签到成功返回时切换到首页标签
				((MainAct) getActivity()).setTab(1);
				break;
			}
		}
	}

	/**
	 * Shared by every carousel page. Each page's Ad is stored as the view tag in getAdList.
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Ad ad = (Ad) v.getTag();
			// In-app ads name a module id, and "1", "2" and "3" switch MainAct to the matching
			// tab. Other ids do nothing.
			if (ad.getIs_within_module()==1) {
				String type = ad.getWithin_module_id();
				if (TextUtils.equals(type, "1")) {
					mAct.actionTab1(null);
				}else if (TextUtils.equals(type, "2")) {
					mAct.actionTab2(null);
				}else if (TextUtils.equals(type, "3")) {
					mAct.actionTab3(null);
				}
			} else {
				if (StringUtil.isEmpty(ad.getOutlink())) {
					Bundle b = new Bundle();
					b.putString("article_id", ad.getArticle_id());
					startActivity(AdDetailAct.class, b);
				} else {
					// "#" means no navigation. A "#hb" prefix carries an id, so "#hb42" requests
					// item 42 through getHbImg. Any other outlink is opened with ACTION_VIEW.
					if (TextUtils.equals("#", ad.getOutlink())) {
						LogUtil.i(TAG, "不跳转");
					} else if (ad.getOutlink().startsWith("#hb")) {
						String id = ad.getOutlink().substring("#hb".length(), ad.getOutlink().length());
						getHbImg(id);
					} else {
						Intent urlIntent = new Intent(
								"android.intent.action.VIEW");
						Uri uri = Uri.parse(ad.getOutlink());
						urlIntent.setData(uri);
						startActivity(urlIntent);
					}
				}
			}
		}
	};
	private View headView;

	
	/**
	 * Opens the area picker with the city now shown in the top-left text. Its result returns with
	 * request code 10.
	 */
	private void toChangeAreaView(){
		Bundle b = new Bundle();
		b.putString("user_area", ViewHelper.getTextViewContent(top_left_text));
		Intent intent = new Intent();
		intent.putExtra("user_area", ViewHelper.getTextViewContent(top_left_text));
		intent.setClass(mAct, SwitchAreaAct.class);
		startActivityForResult(intent, 10);	
	}
	
	
	private void signIn() {
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(getActivity(), "签到成功");
				mAct.gotUserInfo = false;
			}
		}).canCancel(false).sendRequest("http://203.0.113.10:8080/app/rest/user/signIn", ajaxParams);
	}
	   
	/**
	 * 获取广告列表
	 *
	 */
	private void getAdList() {
		// Loads the carousel ads with type 1. Each ad becomes a clickable image page, and a dot is
		// added per page when there is more than one. Then the pager adapter is swapped and
		// auto-advance starts.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("type", 1).end();   
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.d(TAG, "轮播图片 result = " + resp);
				Type listType = new TypeToken<List<Ad>>() {
				}.getType();
				List<Ad> homeList = new Gson().fromJson(resp.optString("list"), listType);
				// An empty or missing list leaves the current pages in place, which after initData
				// is the single placeholder.
				if (homeList != null && homeList.size() > 0) {
					List<View> pagerViews = new ArrayList<View>();
					for (int i = 0; i < homeList.size(); i++) {
						String img = "http://203.0.113.10:8080/app" + homeList.get(i).getIcon();
						ImageView iv = (ImageView) inflater.inflate(R.layout.mall_ad_item, home_view_pager, false);
						ImageLoader.getInstance().displayImage(img, iv,dio);
						iv.setTag(homeList.get(i));
						iv.setOnClickListener(adClickListener);
						pagerViews.add(iv);
						// Dots are added only for two or more ads, so a single ad shows no
						// indicator. The first dot starts selected to match page 0.
						if (homeList.size() > 1) {
							View dotView = inflater.inflate(R.layout.dot_view,dot_layout, false);
							dot_layout.addView(dotView);
							dotView.setSelected(i == 0);
						}
					}
					home_view_pager.setAdapter(new ViewPagerAdapter(pagerViews));
					// adImgCount must match the new adapter size for the wrap in the handler to
					// land on the last page.
					adImgCount = homeList.size();
					// Auto-advance starts only for two or more pages. After that, onPageSelected
					// keeps rescheduling it.
					if (homeList.size() > 1) {
						mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
					}
				} 
			}
		}).canCancel(false).showDialog(false).sendRequest("http://203.0.113.10:8080/app/rest/knowledge/getAdsList", ajaxParams);
	}
	
	/**
	 * 获取红包图片
	 * 
	 * */
	private void getHbImg(final String no){
		// Looks up the item for the given number and opens HbReceiveAct with its state, count, id
		// and two image URLs built from the response's "bonus" object.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("no", no).end();  
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				System.out.println("1212");
				Intent intent = new Intent(getActivity(),HbReceiveAct.class); 
				intent.putExtra("no", no);
				intent.putExtra("states", resp.optString("states"));
				intent.putExtra("count", resp.optJSONObject("bonus").optInt("count"));
				intent.putExtra("bonus_id", resp.optJSONObject("bonus").optString("id")); 
				intent.putExtra("bg_icon","http://203.0.113.10:8080/app"+ resp.optJSONObject("bonus").optString("bg_icon"));
				intent.putExtra("result_icon", "http://203.0.113.10:8080/app"+ resp.optJSONObject("bonus").optString("result_icon"));
				startActivity(intent);
			}
		}).canCancel(false).showDialog(false).sendRequest("http://203.0.113.10:8080/app/rest/bonusmanage/getBonus", ajaxParams);
	}
	
	/**
	 * Binds one Project to a list row: area label, name, type, distance, commission, price,
	 * counts, news and the recommend badge.
	 */
	private class ProjectAdapter extends CommonAdapter<Project> {
		public int themeIndex; 
		private Context mContext;
		public ProjectAdapter(Context context, int layoutId, List<Project> datas) {
			super(context, layoutId, datas);
			// Starts from the currently saved theme. onThemeSwitch changes it later.
			themeIndex = ThemeScheme.getTheme(context);
			mContext = context;
		}

		private DisplayImageOptions dio = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.shape_image_def)//下载失败显示的图片
		.showImageForEmptyUri(R.drawable.shape_image_def)//如果url为null或者为空的话 显示该图片
		.build();
		
		/**
		 * Called by CommonAdapter for each visible row. Empty values are written as "", so a
		 * recycled row never keeps the previous project's text.
		 */
		@Override
		public void convert(ViewHolder holder, Project t) {
			holder.setText(R.id.tv_label, "【"+t.getProject_area()+"】");
			holder.setText(R.id.tv_location, t.getProject_name());
			//显示项目属性
			String property_type = t.getProperty_type();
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
			} else {
				holder.setText(R.id.tv_type, "");
			}
		 
			// A null result from getShowDistance hides the distance view instead of showing an
			// empty label.
			String dis = getShowDistance(t.getDistance());
			if (StringUtil.isEmpty(dis)) {
				holder.setVisibility(R.id.tv_distance, View.GONE);
			} else { 
				holder.setVisibility(R.id.tv_distance, View.VISIBLE);
				holder.setText(R.id.tv_distance, dis);
			}
			
			if(!StringUtil.isEmpty(t.getCommission())){
				holder.setText(R.id.tv_charge, t.getCommission()); 
			} else {
				holder.setText(R.id.tv_charge, "");
			}
			 
			if(!StringUtil.isEmpty(t.getAvg_price())){
				String showPrice;
				// A price of "0" shows the undefined-price string. Any other value gets the price
				// suffix appended.
				if(TextUtils.equals(t.getAvg_price(), "0")){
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
			 
			// Falls back to the hot-houses text when there is no house news.
			if(StringUtil.isEmpty(t.getHouse_news())){
				holder.setText(R.id.tv_new_content, t.getHotHouses());
			}else{ 
				holder.setText(R.id.tv_new_content, t.getHouse_news());
			}
			ThemeBgImageView  view = holder.getView(R.id.iv_new);
			
			ImageView project_item_icon = holder.getView(R.id.iv_item_icon);
			String url ="http://203.0.113.10:8080/app" + t.getIcon();
			ImageLoader.getInstance().displayImage(url,project_item_icon, dio);
			
			ImageView ic_recommend = holder.getView(R.id.iv_recommend);//处理楼盘是否显示荐
			// The badge shows only when is_recommend is exactly "1".
			if (TextUtils.equals(t.getIs_recommend(), "1")) {
				ic_recommend.setVisibility(View.VISIBLE);
			} else {
				ic_recommend.setVisibility(View.GONE);
			}
		} 
		
		/**
		 * Returns null for an empty distance. Strings shorter than 4 characters get "m" appended.
		 * Longer ones are divided by 1000 and shown in km.
		 */
		private String getShowDistance(String dis){
			String s;
			if(StringUtil.isEmpty(dis)){
				s = null;
			}else if(dis.length() < 4){
				s = dis + "m";
			}else{
				java.math.BigDecimal bd = new java.math.BigDecimal(dis);
				// Example: "1235" becomes 1.235, which HALF_UP at scale 2 rounds to 1.24, so the
				// result is "1.24km". Dividing by 1000 always terminates, so divide never throws
				// here.
				java.math.BigDecimal result = bd.divide(new java.math.BigDecimal("1000")).setScale(2,java.math.RoundingMode.HALF_UP);
				s = result.toString() + "km";
			}
			return s;
		}
	}
	/**
	 * Returns false after sending the user to the login screen, so callers only need to act on
	 * true.
	 */
	private boolean isLogin() { 
		boolean isLogin = true;
		if (!ViewHelper.isLogin(getActivity())) {
			ViewHelper.toLoginView(getActivity()); 
			isLogin = false;
		}
		return isLogin;
	}
		/**
		 * Called by DataConfigUtil once config data is loaded. The request code chosen at load
		 * time picks the follow-up: 1 opens CustomerEditAct and 2 opens the area picker.
		 */
		@Override
		public void onLoaded(int reqCode) {
			switch (reqCode) {
			case 1:
				startActivity(CustomerEditAct.class);
				break;
			case 2:
				toChangeAreaView();
				break;
			}
		}
}
