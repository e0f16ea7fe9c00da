/*
 * Loads one project's details from the server by the project_id extra and fills the screen: image
 * carousel with dots, price, follow state, commission rows, house-type pager, forum previews and
 * counters. initView sets the layout, initData reads the extras and sends the request, and
 * initEvent wires the click and page listeners. handleResult stores tel, projectParameter,
 * commission_list, developers_rules, my_project_name and lat/lng; the click handlers later pass
 * these to other screens. Following or unfollowing sends a request and, on success, flips
 * is_attention and sets a result that carries a list index. When the customer editor returns OK,
 * the details are reloaded and a refresh result is set.
 */
package com.welvavo.agent.ui.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ViewPagerAdapter;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.entity.Commission;
import com.welvavo.agent.entity.House;
import com.welvavo.agent.entity.NewForum;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.entity.ProjectParameter;
import com.welvavo.agent.ui.customer.CustomerEditAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ImageDialog;
import com.welvavo.agent.widget.ThemeTextView;
import com.welvavo.agent.widget.WrapViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 楼盘详情
 */
public class ProjectDetailAct extends BaseAct implements View.OnClickListener {
	// 返回按钮
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	// 头部标题
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	// 楼盘地址
	@ViewInject(id = R.id.projct_address)
	private TextView projct_address;
	// 楼盘看点
	@ViewInject(id = R.id.project_key_word)
	private TextView project_key_word;
	// 客户关注
	@ViewInject(id = R.id.attention_customer)
	private TextView attention_customer;
	// 经纪人关注
	@ViewInject(id = R.id.attention_brokers)
	private TextView attention_brokers;
	// 楼盘均价
	@ViewInject(id = R.id.project_price)
	private TextView project_price;
	// 截至日期
	@ViewInject(id = R.id.id_over_time)
	private TextView id_over_time;
	//是否收藏楼盘
	@ViewInject(id = R.id.ic_project_011)
	private ImageView ic_project_011;
	//是否收藏楼盘
	@ViewInject(id = R.id.project_is_attention)
	private TextView project_is_attention;
	// 楼盘佣金
	@ViewInject(id = R.id.commission_layout)
	private LinearLayout commission_layout;
	// 户型数量
	private int count;
	// 该楼盘在列表中的序号
	private int index;
	// 户型页码
	@ViewInject(id = R.id.type_index)
	private TextView type_index;
	// 户型介绍
	@ViewInject(id = R.id.type_view_pager)
	private WrapViewPager type_view_pager;
	// 最新论坛1
	@ViewInject(id = R.id.id_forum_text1)
	private TextView id_forum_text1;
	/**
	 * Row holding id_forum_text1; handleResult shows or hides it by the size of forum_list.
	 */
	@ViewInject(id = R.id.id_forum_layout1)
	private ViewGroup id_forum_layout1;
	// 最新论坛2
	@ViewInject(id = R.id.id_forum_text2)
	private TextView id_forum_text2;
	@ViewInject(id = R.id.id_forum_layout2)
	private ViewGroup id_forum_layout2;
	// 最新论坛分隔线
	@ViewInject(id = R.id.id_forum_line)
	private View id_forum_line;

	// 楼盘粉丝、
	@ViewInject(id = R.id.project_detail_fans)
	private TextView project_detail_fans;


	/** 楼盘编码 */
	private String project_id;

	/**
	 * Each of the three id_*_layout headers below toggles its *_item_layout and *_item_line in
	 * onClick, and its id_*_arrow shows the state.
	 */
	@ViewInject(id = R.id.tkjq_item_text)
	private TextView tkjq_item_text;
	// 楼盘介绍
	@ViewInject(id = R.id.lpjj_item_text)
	private TextView lpjj_item_text;
	@ViewInject(id = R.id.lpmd_item_text)
	private TextView lpmd_item_text;
	@ViewInject(id = R.id.mbkh_item_text)
	private TextView mbkh_item_text;
	@ViewInject(id = R.id.lpmd_item_line)
	private View lpmd_item_line;
	@ViewInject(id = R.id.tkjq_item_line)
	private View tkjq_item_line;
	@ViewInject(id = R.id.mbkh_item_line)
	private View mbkh_item_line;
	//参数布局
	@ViewInject(id = R.id.lpcs_layout)
	private TableRow lpcs_layout;
	//如何获得佣金
	@ViewInject(id = R.id.hzgf_layout)
	private TableRow hzgf_layout;
	//咨询动态
	@ViewInject(id = R.id.zxdt_layout)
	private ViewGroup zxdt_layout;
	/**
	 * 可展开的菜单
	 */
	@ViewInject(id = R.id.tkjq_item_layout)
	private LinearLayout tkjq_item_layout;
	/**
	 * Hidden or shown together with lpmd_item_line when id_lpmd_layout is clicked and select_lpmd
	 * flips.
	 */
	@ViewInject(id = R.id.lpmd_item_layout)
	private LinearLayout lpmd_item_layout;
	@ViewInject(id = R.id.mbkh_item_layout)
	private LinearLayout mbkh_item_layout;
	/**
	 * Swapped between arrow_up (expanded) and arrow_down (collapsed) as select_tkjq changes.
	 */
	@ViewInject(id = R.id.id_tkjq_arrow)
	private ImageView id_tkjq_arrow;
	@ViewInject(id = R.id.id_tkjq_layout)
	private LinearLayout id_tkjq_layout;
	@ViewInject(id = R.id.id_lpmd_arrow)
	private ImageView id_lpmd_arrow;
	@ViewInject(id = R.id.id_lpmd_layout)
	private LinearLayout id_lpmd_layout;
	@ViewInject(id = R.id.id_mbkh_arrow)
	private ImageView id_mbkh_arrow;
	@ViewInject(id = R.id.id_mbkh_layout)
	private LinearLayout id_mbkh_layout;
	// 收藏
	@ViewInject(id = R.id.id_collection_layout)
	private ViewGroup id_collection_layout;
	// 拨号
	@ViewInject(id = R.id.id_mate_layout)
	private ViewGroup id_mate_layout;
	// 电话号
	private String tel;
	// 报备
	@ViewInject(id = R.id.id_report_layout)
	private ViewGroup id_report_layout;
	// 菜单选择状态
	private boolean select_tkjq = false, select_lpmd = false,
			select_mbkh = false;

	// inflater
	private LayoutInflater inflater = null;
	// 是否有无关注
	private int is_attention;
	/**
	 * Filled by handleResult; stays null until the details arrive, so preparationCustomer and
	 * actionProjectMap refuse to act while it is empty.
	 */
	private String my_project_name;
	/**
	 * Kept only to be passed on to ProjectCommissionAct together with commission_list.
	 */
	private String developers_rules;
	// imageloader
	private DisplayImageOptions dio = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * Holds one dot per carousel image; the selected dot follows the page of icon_view_pager.
	 */
	@ViewInject(id = R.id.dot_layout)
	private ViewGroup dot_layout;
	/** 轮播图片 */
	@ViewInject(id = R.id.icon_view_pager)
	private ViewPager icon_view_pager;
	// 参数类
	private ProjectParameter projectParameter;
	// 报备客户的请求码
	private static final int PROJECT_REQUEST_CODE = 1;

	// 坐标
	private double lat;
	/**
	 * Both coordinates default to 0.0 when the response lacks them; actionProjectMap passes them
	 * on as strings.
	 */
	private double lng;

	// 佣金列表
	private ArrayList<Commission> commission_list;

	/**
	 * Only sets the content view; the data and the listeners are set up in initData and initEvent.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_project_detail);
	}

	@Override
	protected void initData() {
		// Must be set before handleResult runs, since handleResult inflates the carousel pages,
		// dots and commission rows with it.
		inflater = LayoutInflater.from(this);
		top_title.setText(R.string.project_detail_title);
		// 楼盘编码
		project_id = getIntent().getStringExtra("project_id");
		// 该楼盘的序号
		index = getIntent().getIntExtra("index", -1);
		// Asynchronous; the views stay at their layout defaults until handleResult fills them.
		getProjectDetail(project_id);
	}

	@Override
	protected void initEvent() {
		// 返回
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		// 展开/收起菜单
		id_tkjq_layout.setOnClickListener(this);
		id_mbkh_layout.setOnClickListener(this);
		id_lpmd_layout.setOnClickListener(this);
		// 参数
		lpcs_layout.setOnClickListener(this);
		// 如何获得佣金
		hzgf_layout.setOnClickListener(this);
		// 咨询动态
		zxdt_layout.setOnClickListener(this);
		// 收藏
		id_collection_layout.setOnClickListener(this);
		// 拨号
		id_mate_layout.setOnClickListener(this);
		// 确认报备
		id_report_layout.setOnClickListener(this);

		// The label reads "page/total", e.g. moving to position 2 of 5 house types shows "3/5";
		// while count is 0 the label is left unchanged.
		type_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (count != 0) {
					type_index.setText((position + 1) + "/" + count);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Selects only the dot whose position equals the new page; the local count here is the
		// number of dots, not the house-type count.
		icon_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				int count = dot_layout.getChildCount();
				for (int i = 0; i < count; i++) {
					dot_layout.getChildAt(i).setSelected(i == arg0);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 获取楼盘详情的基本信息
	 */
	private void getProjectDetail(String project_id) {
		// The request carries the token and project_id; its response is read only from the
		// "project" object.
		AjaxParams params = HttpParamsBuilder.begin().addToken()
				.add("project_id", project_id).end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// A missing "project" object is only logged, so the screen keeps its defaults.
				JSONObject json = resp.optJSONObject("project");
				if (json == null) {
					LogUtil.i(TAG, "project detail data is null");
				} else {
					handleResult(json);
				}
			}
		}).sendRequest("http://203.0.113.1:8080/fangduoduo/rest/project/getProjectDetail", params);
	}

	/**
	 * 处理返回的数据，显示
	 */
	private void handleResult(JSONObject json) {
		// 联系电话
		tel = json.optString("link_tel");
		String img_list = json.optString("img_list");
		// Each comma-separated relative path becomes one carousel page and one dot, e.g.
		// "a.jpg,b.jpg" gives two of each.
		String[] list = img_list.split(",");
		if (list != null && list.length > 0) {
			List<View> pagerViews = new ArrayList<View>();
			// Cleared first so a reload from onActivityResult does not add a second set of dots.
			dot_layout.removeAllViews();
			for (int i = 0; i < list.length; i++) {
				// Final copy of the loop position so the dialog opens at the image that was
				// tapped.
				final int index = i;
				ImageView iv = (ImageView) inflater.inflate(
						R.layout.project_icon_item, icon_view_pager, false);
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.1:8080/fangduoduo" + list[i], iv, dio);
				pagerViews.add(iv);
				View dotView = inflater.inflate(R.layout.dot_view, dot_layout,
						false);
				dot_layout.addView(dotView);
				dotView.setSelected(i == 0);// 设置默认的第一个位置
				// The whole path array is kept as the tag so the click handler can build full URLs
				// for every image, not only the tapped one.
				iv.setTag(list);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] list = (String[]) v.getTag();
						// Prefixes every path with the server base, the same way the pages
						// themselves were loaded.
						String[] newlist = new String[list.length];
						for (int i = 0; i < list.length; i++) {
							newlist[i] = "http://203.0.113.1:8080/fangduoduo" + list[i];
						}
						new ImageDialog(ProjectDetailAct.this, newlist, index)
								.show();
					}
				});
			}
			// A new adapter replaces the old one on every load.
			icon_view_pager.setAdapter(new ViewPagerAdapter(pagerViews));
		}

		// 截至时间
		id_over_time.setText(ViewHelper.getDisplayDate(json.optString("over_time"))
				+ "截止");
		// Built fresh on each load and sent whole to ProjectParameterAct when the parameter row is
		// clicked; the int fields get 0 when the keys are missing.
		projectParameter = new ProjectParameter();
		// 开盘时间
		projectParameter.setOpen_time(json.optString("open_time"));
		// 开发商
		projectParameter.setDevelopers(json.optString("developers"));
		// 产品性质
		projectParameter.setProperty(json.optString("property"));
		// 物业类型
		projectParameter.setProperty_type(json.optString("property_type"));
		// 建筑结构
		projectParameter.setBuild_type(json.optString("build_type"));
		// 建筑面积
		projectParameter.setBuild_area(json.optInt("build_area"));
		// 装修情况
		projectParameter.setDecorate(json.optString("decorate"));
		// 规划户数
		projectParameter.setHouse_number(json.optInt("house_number"));
		// 车位情况
		projectParameter.setParking_space_number(json
				.optInt("parking_space_number"));
		// 容积率
		projectParameter.setCubage_rate(json.optString("cubage_rate"));
		// 物业费
		projectParameter.setUtility_bills(json.optString("utility_bills"));
		// 绿化率
		projectParameter.setLandscaping_rate(json.optString("landscaping_rate"));

		/** 楼盘看点 */
		project_key_word
				.setText(StringUtil.isEmpty(json.optString("main_language")) ? "暂无"
						: json.optString("main_language"));
		/** 楼盘介绍 */
		lpjj_item_text.setText(StringUtil.isEmpty(json
				.optString("intruduction")) ? "无" : json
				.optString("intruduction"));

		// Stored only for the commission screen; it is never shown here.
		developers_rules = json.optString("developers_rules");
		// 楼盘名称
		my_project_name = json.optString("project_name");
		/** 楼盘名称 */
		top_title.setText(my_project_name);
		/** 该楼盘的坐标 **/
		lat = json.optDouble("lat", 0.0);
		// The value "0" is shown as 待定; any other value gets the price suffix, e.g. "12000" plus
		// price_postfix.
		lng = json.optDouble("lng", 0.0);
		/** 楼盘的均价 */
		project_price
				.setText(TextUtils.equals("0", json.optString("avg_price")) ? "待定"
						: json.optString("avg_price") + getString(R.string.price_postfix));
		/** 粉丝 */
		String showCustomerNum = getString(R.string.project_item_customer)
				+ json.optInt("attention_customer")
				+ getString(R.string.per_people);
		// Both strings are reused at the end of this method in the fans line.
		String showBrokers = getString(R.string.project_item_brokers)
				+ json.optInt("attention_brokers")
				+ getString(R.string.per_people);
		attention_customer.setText(showCustomerNum);
		attention_brokers.setText(showBrokers);
		/** 楼盘的地址 */
		projct_address.setText(json.optString("address"));
		/**是否收藏 */
		is_attention = json.optInt("is_attention");
		// Only the followed state (1) changes the icon and text here; any other value leaves them
		// at their layout defaults.
		if (is_attention == 1) {//收藏
			ic_project_011.setImageResource(R.drawable.ic_project_012);
			project_is_attention.setText(R.string.project_is_collection);
		}
		
		/** 楼盘的佣金 */

		Type listType = new TypeToken<List<Commission>>() {
		}.getType();
		// Gson may return null here; it is replaced with an empty list so the loop and the intent
		// extra in onClick always get a list.
		this.commission_list = new Gson().fromJson(
				json.optString("commission_list"), listType);
		if (commission_list == null) {// 无佣金列表时按空列表处理
			commission_list = new ArrayList<Commission>();
		}
		// Old rows are cleared so a reload does not stack a second copy.
		commission_layout.removeAllViews();
		for (int i = 0; i < commission_list.size(); i++) {
			// 添加view
			View view = inflater.inflate(R.layout.item_commission,
					commission_layout, false);
			TextView com_title = (TextView) view.findViewById(R.id.com_title);
			TextView com_num = (TextView) view.findViewById(R.id.com_num);
			com_title.setText(commission_list.get(i).getName() + "：");
			// A before_commission of "0" is shown as 待定, otherwise the value itself.
			com_num.setText(TextUtils.equals("0",
					commission_list.get(i).getBefore_commission()) ? "待定"
					: commission_list.get(i).getBefore_commission());
			commission_layout.addView(view);
		}


		/** 显示户型 */
		final List<House> house_list ;

		Type type = new TypeToken<List<House>>() {
		}.getType();
		List<House> houses = new Gson().fromJson(json.optString("house_type"), type);
		// A null result becomes an empty list so count and the loop below work without a null
		// check.
		house_list = houses != null ? houses : new ArrayList<House>();// 无户型时按空列表处理
		// Shared with the page listener in initEvent, which shows it as the total in the page
		// label.
		count = house_list.size();

		List<View> listViews = new ArrayList<View>();
		for (int i = 0; i < house_list.size(); i++) {
			// Captured so the dialog opens on the house type that was tapped.
			final int index = i;
			LayoutInflater mInflater = getLayoutInflater();
			View view = mInflater.inflate(R.layout.item_house_type,
					type_view_pager, false);
			TextView house_type_name = (TextView) view
					.findViewById(R.id.house_type_name);
			TextView house_type_disc = (TextView) view
					.findViewById(R.id.house_type_disc);
			ImageView house_type_icon = (ImageView) view
					.findViewById(R.id.house_type_icon);

			house_type_name.setText(house_list.get(i).getName());
			house_type_disc.setText(house_list.get(i).getHouse_describe());
			String url = "http://203.0.113.1:8080/fangduoduo" + house_list.get(i).getIcon();
			ImageLoader.getInstance().displayImage(url, house_type_icon, dio);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds full icon URLs and names for all house types so the dialog can page
					// through them with captions.
					String[] newlist = new String[house_list.size()];
					String[] namelist = new String[house_list.size()];
					for (int i = 0; i < house_list.size(); i++) {
						newlist[i] = "http://203.0.113.1:8080/fangduoduo" + house_list.get(i).getIcon();
						namelist[i] = house_list.get(i).getName();
					}
					new ImageDialog(ProjectDetailAct.this, newlist, index,
							true, namelist).show();
				}
			});
			listViews.add(view);
		}

		type_view_pager.setAdapter(new ViewPagerAdapter(listViews));
		// The label is set by hand for the first page because onPageSelected is not relied on for
		// the start position.
		type_view_pager.setCurrentItem(0);
		if (count != 0) {
			type_index.setText("1/" + count);
		}

		/** 显示论坛信息 */
		List<NewForum> forum_list ;

		Type type1 = new TypeToken<List<NewForum>>() {
		}.getType();
		forum_list = new Gson().fromJson(json.optString("forum_list"), type1);
		// Only sizes 0, 1 and 2 update the forum rows; a null list or any other size leaves them
		// as they were.
		if (forum_list != null) {

			switch (forum_list.size()) {
			// An empty list still shows the first row, with 无 as its text.
			case 0:
				id_forum_layout1.setVisibility(View.VISIBLE);
				id_forum_layout2.setVisibility(View.GONE);
				id_forum_line.setVisibility(View.GONE);
				id_forum_text1.setText("无");
				break;
			case 1:
				id_forum_layout1.setVisibility(View.VISIBLE);
				id_forum_layout2.setVisibility(View.GONE);
				id_forum_line.setVisibility(View.GONE);
				id_forum_text1.setText((forum_list.get(0).getTitle()));
				break;
			case 2:
				id_forum_layout1.setVisibility(View.VISIBLE);
				id_forum_layout2.setVisibility(View.VISIBLE);
				id_forum_line.setVisibility(View.VISIBLE);
				id_forum_text1.setText((forum_list.get(0).getTitle()));
				id_forum_text2.setText((forum_list.get(1).getTitle()));
				break;
			default:
				break;
			}

		}

		/** 热销楼盘 */
		TextView sale_project = (TextView) findViewById(R.id.sale_project);
		sale_project.setText(json.optString("sale_project"));

		/** 专项折扣 */
		TextView exclusive_offe = (TextView) findViewById(R.id.exclusive_offe);
		exclusive_offe.setText(json.optString("exclusive_offe"));

		TextView project_commission = (TextView) findViewById(R.id.project_commission);
		// An empty commission keeps the text from the layout.
		if (StringUtil.isNotEmpty(json.optString("commission"))) {
			project_commission.setText(json.optString("commission"));
		}
		String blankString = "     ";
		// Joins the page views and both counts with five spaces each, e.g. "浏览量:120" followed by
		// the customer and broker strings.
		String showFans = "浏览量:" + json.optString("page_view") + blankString
				+ showCustomerNum + blankString + showBrokers;
		project_detail_fans.setText(showFans);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		case R.id.id_tkjq_layout:// 展开/收起
			// Each click flips the flag, so an even number of clicks leaves the section collapsed
			// again.
			select_tkjq = !select_tkjq;
			id_tkjq_arrow
					.setImageResource(select_tkjq ? R.drawable.arrow_up : R.drawable.arrow_down);
			tkjq_item_layout.setVisibility(select_tkjq ? View.VISIBLE
					: View.GONE);
			tkjq_item_line.setVisibility(select_tkjq ? View.VISIBLE
					: View.GONE);
			break;
		case R.id.id_mbkh_layout:// 展开/收起
			select_mbkh = !select_mbkh;
			id_mbkh_arrow
					.setImageResource(select_mbkh ? R.drawable.arrow_up
							: R.drawable.arrow_down);
			mbkh_item_layout.setVisibility(select_mbkh ? View.VISIBLE
					: View.GONE);
			mbkh_item_line.setVisibility(select_mbkh ? View.VISIBLE
					: View.GONE);
			break;
		case R.id.id_lpmd_layout:// 展开/收起
			select_lpmd = !select_lpmd;
			id_lpmd_arrow
					.setImageResource(select_lpmd ? R.drawable.arrow_up
							: R.drawable.arrow_down);
			lpmd_item_layout
					.setVisibility(select_lpmd ? View.VISIBLE : View.GONE);
			lpmd_item_line
					.setVisibility(select_lpmd ? View.VISIBLE : View.GONE);

			break;
		case R.id.lpcs_layout://楼盘参数
			Intent intent = new Intent(this, ProjectParameterAct.class);
			// Passes the parameters built in handleResult; before the details load this holds
			// whatever the field holds at that time.
			intent.putExtra("projectParameter", projectParameter);
			startActivity(intent);
			break;
		case R.id.hzgf_layout://如何获得佣金
			Intent data = new Intent(this, ProjectCommissionAct.class);
			// Passed as the ArrayList that handleResult ensured is never null once the details
			// have loaded.
			data.putExtra("commission_list", commission_list);
			data.putExtra("developers_rules", developers_rules);
			startActivity(data);
			break;
		case R.id.zxdt_layout://咨询动态
			Intent data1 = new Intent(this, ProjectForumNewAct.class);
			data1.putExtra("project_id", project_id);
			data1.putExtra("project_name", my_project_name);
			startActivity(data1);
			break;
		case R.id.id_collection_layout:// 收藏楼盘
			attentionProject();
			break;
		case R.id.id_mate_layout:// 电话拨号
			// tel comes from link_tel in the last response.
			ViewHelper.toDialView(this, tel);
			break;
		case R.id.id_report_layout:// 确认报备
			preparationCustomer();
			break;

		}
	}


	/**
	 * 预备客户
	 */
	private void preparationCustomer() {
		// Reporting needs a login; without one the login view opens instead.
		if (!ViewHelper.isLogin(this))
			ViewHelper.toLoginView(this);
		else if (StringUtil.isEmpty(my_project_name)) {
			ToastUtil.show(this, "楼盘信息获取失败");
		} else {
			// The editor receives a JSON array string with one object {project_id, project_name}
			// for this project.
			JSONArray projects = new JSONArray();
			JSONObject jo = new JSONObject();
			JSONUtil.putJsonString(jo, "project_id", project_id);
			JSONUtil.putJsonString(jo, "project_name", my_project_name);
			projects.put(jo);

			Intent intent = new Intent(this, CustomerEditAct.class);
			intent.putExtra("projects", projects.toString());
			// The request code is matched in onActivityResult to trigger the reload.
			startActivityForResult(intent, PROJECT_REQUEST_CODE);
		}
	}

	/**
	 * 关注楼盘
	 */
	private void attentionProject() {
		// 0表示为已关注，执行取消关注操作
		int type = (is_attention) == 0 ? 1 : 0;
		// Maps the state to the request: is_attention 1 sends type 0 (unfollow), any other value
		// sends type 1 (follow).
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("project_id", project_id).add("type", type).end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				 // The state, icon and result change only after the server reports success; an
				 // unfollow returns this screen's index, while a follow returns -1.
				 if (type==0)
				 {
					 Intent intent = new Intent();
					 intent.putExtra("index", ProjectDetailAct.this.index);
	                 ProjectDetailAct.this.setResult(Activity.RESULT_OK, intent);
	                 ProjectDetailAct.this.is_attention = 0;
	                 ic_project_011.setImageResource(R.drawable.ic_project_011);
					 project_is_attention.setText(R.string.project_collection);
				 }else
				 {
					 Intent intent = new Intent();
					 intent.putExtra("index", -1);
					 ProjectDetailAct.this.setResult(Activity.RESULT_OK, intent);
					 ProjectDetailAct.this.is_attention = 1;
					 ic_project_011.setImageResource(R.drawable.ic_project_012);
					 project_is_attention.setText(R.string.project_is_collection);
				 }
				
			}
		}).canCancel(false)
				.sendRequest("http://203.0.113.1:8080/fangduoduo/rest/project/attentionProject", ajaxParams);
	}

	/**
	 * 地图导航
	 *
	 */
	public void actionProjectMap(View view) {
		// Takes a View parameter that the method does not use.
		if (StringUtil.isEmpty(my_project_name)) {
			ToastUtil.show(this, "楼盘信息获取失败");
		} else {

			// Wraps this one project in a list and sets from_project_detail so the map screen gets
			// a single-item project_list.
			Project p = new Project();
			p.setProject_id(project_id);
			p.setLat(String.valueOf(lat));
			p.setLng(String.valueOf(lng));
			p.setProject_name(my_project_name);
			ArrayList<Project> list = new ArrayList<Project>();
			list.add(p);
			Bundle bundle = new Bundle();
			bundle.putSerializable("project_list", list);
			bundle.putBoolean("from_project_detail", true);
			startActivity(ProjectMapAct.class, bundle);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the customer editor reloads the details; its refresh result
		// replaces any index result that an earlier follow change set.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PROJECT_REQUEST_CODE:// 预备客户
				getProjectDetail(project_id);
				Intent returnData = new Intent();
				returnData.putExtra("refresh", true);
				setResult(RESULT_OK, returnData);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Theme switches cause no change on this screen.
	 */
	@Override
	public void onThemeSwitch(int index) {

	}

}
