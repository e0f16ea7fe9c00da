/*
 * Runs a customer form that adds, recommends or edits a customer, with grids of selectable
 * purchase-intention options. initData picks one of three entry modes from the intent extras. It
 * fills the fields from a passed Customer, or from a lookup by phone number. It then builds one
 * flat list of options from the logged-in user's config lists and slices it into one GridAdapter
 * per grid. Grid clicks toggle options through the adapter found by the grid's tag, and the
 * summary row of chosen tags is redrawn after each click. actionSaveCustomer validates the form,
 * joins each grid's selected ids, chooses an endpoint by mode and posts; contact and project
 * pickers return through onActivityResult.
 */
package com.welvavo.agent.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.ConfigEntity;
import com.welvavo.agent.entity.Contacts;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.entity.Zone;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.RangeSeekBar;
import com.welvavo.agent.widget.ThemeButton;
import com.welvavo.agent.widget.ThemeRadioButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑客户界面
 */
public class CustomerEditAct extends BaseAct implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	//话框底部（采购目的、客户信息）箭头
	@ViewInject(id=R.id.customer_purpose_arraw)private ImageView customer_purpose_arraw;
	@ViewInject(id=R.id.customer_info_arraw)private ImageView customer_info_arraw;
	
	/**
	 * Each grid shows one slice of mList. setAdapterData tags a grid with its adapter index, and
	 * that tag is how onItemClick and getGridReqData find the adapter.
	 */
	@ViewInject(id=R.id.customer_total_grid)private GridView customer_total_grid;
	@ViewInject(id=R.id.customer_area_grid)private GridView customer_area_grid;
	@ViewInject(id=R.id.customer_house_grid)private GridView customer_house_grid;
	@ViewInject(id=R.id.customer_peripheral_grid)private GridView customer_peripheral_grid;
	@ViewInject(id=R.id.customer_purpose_grid)private GridView customer_purpose_grid;
	@ViewInject(id=R.id.customer_first_area_grid)private GridView customer_first_area_grid;
	@ViewInject(id=R.id.customer_price_grid)private GridView customer_price_grid;
	@ViewInject(id=R.id.customer_widespread_grid)private GridView customer_widespread_grid;
	@ViewInject(id=R.id.customer_type_grid)private GridView customer_type_grid;
	
	@ViewInject(id=R.id.top_title) private TextView top_title;
	@ViewInject(id=R.id.btn_back) private ImageView btn_back;
	
	@ViewInject(id=R.id.tv_purpose_hint)private TextView tv_purpose_hint;
	@ViewInject(id=R.id.action_info)private ViewGroup action_info;
	@ViewInject(id=R.id.action_purpose)private ViewGroup action_purpose;
	@ViewInject(id=R.id.purpose_layout)private ViewGroup purpose_layout;
	@ViewInject(id=R.id.customer_root)private ViewGroup customer_root;	//所有ROOT父布局
	@ViewInject(id=R.id.action_purpose_line)private View action_purpose_line;
	@ViewInject(id=R.id.btn_add_project)private TextView btn_add_project;
	@ViewInject(id=R.id.customer_project_root)private ViewGroup customer_project_root;
	@ViewInject(id=R.id.btn_customer_submit)private ThemeButton btn_customer_submit;
	@ViewInject(id=R.id.customer_scroll_view)private ScrollView customer_scroll_view;	
	
	/**
	 * Dragging the seek bar only rewrites customer_money. The total price sent on save comes from
	 * customer_total_grid, not from this bar.
	 */
	@ViewInject(id=R.id.customer_seek)private RangeSeekBar<Integer> customer_seek;
	@ViewInject(id=R.id.customer_money)private TextView customer_money;
	@ViewInject(id=R.id.customer_sex)private RadioGroup customer_sex;		//性别
	@ViewInject(id=R.id.customer_name)private EditText customer_name;
	@ViewInject(id=R.id.customer_tel)private EditText customer_tel;
	@ViewInject(id=R.id.customer_marriag)private RadioGroup customer_marriag;
	@ViewInject(id=R.id.customer_company)private EditText customer_company;
	@ViewInject(id=R.id.customer_trade)private EditText customer_trade;
	@ViewInject(id=R.id.customer_domicile)private EditText customer_domicile;
	@ViewInject(id=R.id.customer_home_num)private EditText customer_home_num;
	@ViewInject(id=R.id.customer_people_num)private EditText customer_people_num;
	@ViewInject(id=R.id.customer_project)private EditText customer_project;	//楼盘
	@ViewInject(id=R.id.customer_remark)private EditText customer_remark;
	@ViewInject(id=R.id.customer_sex_male)private ThemeRadioButton customer_sex_male;	//男主题RB
	@ViewInject(id=R.id.customer_sex_female)private ThemeRadioButton customer_sex_female;	//女主题RB
	
	/**
	 * Stays null when adding a new customer. It is set from the "customer" extra, or replaced by
	 * the phone lookup response when a match is found.
	 */
	private Customer mCustomer;
	/**
	 * Read when the activity is constructed. Its config lists supply the grid options, and
	 * setAdapterData writes the select flag onto the entities they return.
	 */
	private User user = App.getInstance().appData.user;
	
	/**
	 * Fixed options for customer_first_area_grid. Each entry becomes a ConfigEntity whose id and
	 * name are both the string itself.
	 */
	private static final String[] first_area_arr = {"洪山区","武昌区","江岸区"};
	
	//GridView的Adapter数据
	private List<ConfigEntity> mList;
	/**
	 * Keyed by shown-group index (0 for the first non-null config list, 1 for the next, and so
	 * on). Each value is the group's start offset in mList.
	 */
	private SparseArray<Integer> groupFirstIndexArray; //每组第一个子项的索引
	/**
	 * Same keys as groupFirstIndexArray; each value is the number of items in that group, so a
	 * group covers [start, start+count) of mList.
	 */
	private SparseArray<Integer> groupCountArray;
	/**
	 * Same keys again. A grid's tag equals its adapter's key here.
	 */
	private SparseArray<GridAdapter> mAdapters;
	
	//外部进入的模式
	private EnterMode mEnterMode;
	
	/**
	 * Set to 1 when the phone lookup finds a customer and to 0 when it does not. It keeps its
	 * default 0 if no lookup ran, and it is always sent with the save request.
	 */
	private int is_exist;
	
	/**
	 * CUSTOMER is chosen by the "edit" extra, PROJECT by a non-empty "projects" extra, and HOME
	 * otherwise. The mode decides which rows are hidden, which fields are required and which
	 * endpoint is called.
	 */
	private enum EnterMode{
		HOME,PROJECT,CUSTOMER;
	}
	
	@Override
	protected void initView() {
		// Only the layout is set here; view lookup, data and listeners are done in initData and
		// initEvent.
		setContentView(R.layout.activity_customer_edit);
		
	}

	/**
	 * Order matters here. The mode is chosen first, then the customer fields are filled.
	 * setAdapterData needs mCustomer to preselect options, and redrawPurposeLayout needs the mList
	 * that setAdapterData builds.
	 */
	@Override
	protected void initData() {
		top_title.setText(R.string.add_customer); //默认标题是添加客户
		
		Intent dataIntent = getIntent();
		//编辑进入
		mCustomer = (Customer) dataIntent.getSerializableExtra("customer");
		//主页输入手机号码进来（查看是否有电话号码）
		String tel = dataIntent.getStringExtra("tel");
		//此参数不为空时，说明是从楼盘界面进来的
		String projects = dataIntent.getStringExtra("projects");
		
		// The edit flag wins over the projects extra. A call carrying both is treated as CUSTOMER
		// mode.
		boolean isEditCustomerMode = dataIntent.getBooleanExtra("edit", false);
		if(isEditCustomerMode){
			mEnterMode = EnterMode.CUSTOMER;
		}else{
			if(StringUtil.isNotEmpty(projects)){
				mEnterMode = EnterMode.PROJECT;
			}else{
				mEnterMode = EnterMode.HOME;
			}
		}			
		
		//要显示的客户(不一定都是完整显示，因为不同模式)
		if(StringUtil.isEmpty(tel)){
			//Customer 可能为null
			setCustomer();
		}else{
			// The lookup is asynchronous, so the grids below are first built from the passed
			// customer or with nothing selected. If a customer is found, the callback refills the
			// fields and rebuilds every adapter.
			getCustomerInfo(tel);
		}
		
		//生成GridView的adpater数据
		setAdapterData();
		
		//重绘客户信息布局
		redrawPurposeLayout();
		
		
		// In edit mode the contact picker and the project rows are hidden, and the phone field is
		// disabled, so the phone cannot be changed here.
		if(mEnterMode == EnterMode.CUSTOMER){
			//编辑客户模式
			findViewById(R.id.btn_choose_contacts).setVisibility(View.GONE);
			findViewById(R.id.customer_project_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_project_line).setVisibility(View.GONE);
			customer_project_root.setVisibility(View.GONE);
			
			customer_tel.setEnabled(false);
			top_title.setText(R.string.edit_customer);
		}else if(mEnterMode == EnterMode.PROJECT){
			//从楼盘进入
			//显示楼盘
			showProjectsOnView(projects);
			//隐藏楼盘添加按钮
			btn_add_project.setVisibility(View.GONE);
			// In PROJECT mode the project rows and the intention-area row are hidden. The projects
			// passed in are still placed in customer_project_root, and their first row's tag is
			// sent as project_id on save.
			findViewById(R.id.customer_project_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_project_line).setVisibility(View.GONE);
			customer_project_root.setVisibility(View.GONE);
			findViewById(R.id.customer_area_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_area_line).setVisibility(View.GONE);
			
			//楼盘编辑框不可编辑
			customer_project.setEnabled(false);
			
		}else{
			LogUtil.i(TAG, "从主页入口进入");
		}
		
		// Runs in every mode, after the mode-specific branches above.
		customer_project.setEnabled(false); //楼盘不能编辑
	}
	
	/**
	 * Rebuilds mList, the index maps and every adapter from scratch, so it can be called again
	 * after a lookup. Each non-null config list appends its items and records its start and count
	 * under the next showGridCount, so a null list is skipped and later groups shift down by one.
	 * Example: 5 total-price items and 4 areas give group 0 = [0,5) and group 1 = [5,9).
	 */
	private void setAdapterData(){
		mList = new ArrayList<>();
		mAdapters = new SparseArray<GridAdapter>();
		SparseArray<GridView> tempGridViews = new SparseArray<GridView>(); //临时的数据结构
		groupFirstIndexArray = new SparseArray<Integer>();
		groupCountArray = new SparseArray<Integer>();
		int showGridCount = 0;
		
		
		if(user.getTotal_price()!=null){
			groupFirstIndexArray.put(showGridCount, 0);
			groupCountArray.put(showGridCount, user.getTotal_price().size());
					
			for (ConfigEntity ce : user.getTotal_price()) {
				if(mCustomer!=null){
					// The option id is compared with "begin-end", and an end of "0" is rendered as
					// empty. Example: begin "100" with end "0" matches id "100-", while begin "80"
					// with end "100" matches "80-100".
					ce.setSelect(TextUtils.equals(ce.getId(), mCustomer.getAbsorb_total_price_begin()+"-"+ (TextUtils.equals(mCustomer.getAbsorb_total_price_end(), "0") ? "" : mCustomer.getAbsorb_total_price_end())));
				}else{
					ce.setSelect(false);
				}
				mList.add(ce);
			}
			
			tempGridViews.put(showGridCount, customer_total_grid);
			showGridCount++;
		}
		
		if(user.getAreas()!=null){
			groupFirstIndexArray.put(showGridCount, mList.size());
			groupCountArray.put(showGridCount, user.getAreas().size());
			for (Zone zone : user.getAreas()) {
				ConfigEntity ce = new ConfigEntity();
				ce.setId(zone.getZone_name());
				ce.setName(zone.getZone_name());
				if(mCustomer!=null){
					// Zone entities are created fresh, so with no customer they keep
					// ConfigEntity's default state. With a customer, Customer decides the area's
					// selection.
					mCustomer.setIntentionAreaState(ce);
				}
				mList.add(ce);
			}
			
			tempGridViews.put(showGridCount, customer_area_grid);
			showGridCount++;
		}
		

		if(user.getHouse_type()!=null){
			groupFirstIndexArray.put(showGridCount, mList.size());
			groupCountArray.put(showGridCount, user.getHouse_type().size());
			for (ConfigEntity ce : user.getHouse_type()) {
				if(mCustomer!=null){
					mCustomer.setHouseNatrueState(ce);
				}else{
					ce.setSelect(false);
				}
				mList.add(ce);
			}
			tempGridViews.put(showGridCount, customer_house_grid);
			showGridCount++;
		}
		
		if(user.getPeripheral_config()!=null){
			groupFirstIndexArray.put(showGridCount, mList.size());
			groupCountArray.put(showGridCount, user.getPeripheral_config().size());
			for (ConfigEntity ce : user.getPeripheral_config()) {
				if(mCustomer!=null){
					mCustomer.setPeripheralConfigState(ce);
				}else{
					ce.setSelect(false);
				}
				mList.add(ce);
			}
			tempGridViews.put(showGridCount, customer_peripheral_grid);
			showGridCount++;
		}
		
		if(user.getPurchase_purpose()!=null){
			groupFirstIndexArray.put(showGridCount, mList.size());
			groupCountArray.put(showGridCount, user.getPurchase_purpose().size());
			for (ConfigEntity ce : user.getPurchase_purpose()) {
				if(mCustomer!=null){
					ce.setSelect(TextUtils.equals(ce.getId(), mCustomer.getPurpose_home_purchase()));
				}else{
					ce.setSelect(false);
				}
				mList.add(ce);
			}
			tempGridViews.put(showGridCount, customer_purpose_grid);
			showGridCount++;
		}
		
		
		
		//添加区位
		if(first_area_arr!=null){
			groupFirstIndexArray.put(showGridCount, mList.size());
			groupCountArray.put(showGridCount, first_area_arr.length);
			for (String s : first_area_arr) {
				ConfigEntity ce = new ConfigEntity();
				ce.setId(s);
				ce.setName(s);
				if(mCustomer==null){
					ce.setSelect(false);
				}
				mList.add(ce);
			}
			
			tempGridViews.put(showGridCount, customer_first_area_grid);
			showGridCount++;
		}
		
		if(user.getProject_price()!=null){
			groupFirstIndexArray.put(showGridCount, mList.size());
			groupCountArray.put(showGridCount, user.getProject_price().size());
			for (ConfigEntity ce : user.getProject_price()) {
				if(mCustomer!=null){
					ce.setSelect(TextUtils.equals(ce.getId(), mCustomer.getUnitPrice()));
				}else{
					ce.setSelect(false);
				}
				mList.add(ce);
			}
			tempGridViews.put(showGridCount, customer_price_grid);
			showGridCount++;
		}
		
		if(user.getWidespread()!=null){
			groupFirstIndexArray.put(showGridCount, mList.size());
			groupCountArray.put(showGridCount, user.getWidespread().size());
			for (ConfigEntity ce : user.getWidespread()) {
				if(mCustomer!=null){
					ce.setSelect(TextUtils.equals(ce.getId(),mCustomer.getWidespread()));
				}else{
					ce.setSelect(false);
				}
				mList.add(ce);
			}
			tempGridViews.put(showGridCount, customer_widespread_grid);
			showGridCount++;
		}
		
		if(user.getProperty_type()!=null){
			groupFirstIndexArray.put(showGridCount, mList.size());
			groupCountArray.put(showGridCount, user.getProperty_type().size());
			for (ConfigEntity ce : user.getProperty_type()) {
				if(mCustomer!=null){
					ce.setSelect(TextUtils.equals(ce.getId(),mCustomer.getProperty_type()));
				}else{
					ce.setSelect(false);
				}
				mList.add(ce);
			}
			tempGridViews.put(showGridCount, customer_type_grid);
			showGridCount++;
		}
		
		//最后再设置adapter
		for (int i = 0; i < showGridCount; i++) {
			int start = groupFirstIndexArray.get(i);	//子项开始的索引	
			int end = start+groupCountArray.get(i);	//子项结束后的索引
			LogUtil.d(TAG, "start="+start+"&end="+end);
			GridAdapter adapter = new GridAdapter(this,R.layout.customer_edit_grid_item,mList.subList(start, end));
			mAdapters.put(i, adapter);
			// Single choice is decided by position among the shown groups, not by grid. With every
			// list present, groups 1 (areas) and 2 (house types) are multi-choice and all the
			// others are single-choice.
			if(i==0||(i>=3)){//第一组及第四组以后为单选
				adapter.setSingleChoice(true);
			}
			GridView gd = tempGridViews.get(i);
			// The three-item cap is tied to the area grid by view id, so it stays on that grid
			// even when indices shift.
			if(gd.getId()==R.id.customer_area_grid){
				adapter.setMaxSelected(3);
			}
			gd.setAdapter(adapter);
			// This tag is the only link from the grid back to mAdapters. A grid whose config list
			// was null never gets a tag.
			gd.setTag(i);
		}
	}
	
	/**
	 * Reapplies the current customer's values to the adapters at fixed keys 1 to 7. These keys
	 * match the groups only when every config list is present. It does nothing when mList or
	 * mCustomer is null.
	 */
	private void refreshAdapterData(){
		if(mList==null){
			LogUtil.i(TAG, "mList is null");
		}else if(mCustomer!=null){
			GridAdapter adapter = mAdapters.get(1);
			for (int i = 0; i < adapter.getCount(); i++) {
				ConfigEntity ce = adapter.getItem(i);
				mCustomer.setIntentionAreaState(ce);
			}
			adapter.notifyDataSetChanged();
			
			GridAdapter adapter1 = mAdapters.get(2);
			for (int i = 0; i < adapter1.getCount(); i++) {
				ConfigEntity ce = adapter1.getItem(i);
				mCustomer.setHouseNatrueState(ce);
			}
			adapter1.notifyDataSetChanged();
			
			GridAdapter adapter2 = mAdapters.get(3);
			for (int i = 0; i < adapter2.getCount(); i++) {
				ConfigEntity ce = adapter2.getItem(i);
				mCustomer.setPeripheralConfigState(ce);
			}
			adapter2.notifyDataSetChanged();
			
			GridAdapter adapter3 = mAdapters.get(4);
			for (int i = 0; i < adapter3.getCount(); i++) {
				ConfigEntity ce = adapter3.getItem(i);
				ce.setSelect(TextUtils.equals(ce.getId(),mCustomer.getPurpose_home_purchase()));
			}
			adapter3.notifyDataSetChanged();
			
			// Key 5 is the first-area group; it is only redrawn, and its selection is left as it
			// is.
			GridAdapter adapter4 = mAdapters.get(5);
			for (int i = 0; i < adapter4.getCount(); i++) {
			}
			adapter4.notifyDataSetChanged();
			
			GridAdapter adapter5 = mAdapters.get(6);
			for (int i = 0; i < adapter5.getCount(); i++) {
				ConfigEntity ce = adapter5.getItem(i);
				ce.setSelect(TextUtils.equals(ce.getId(),mCustomer.getUnitPrice()));
			}
			adapter5.notifyDataSetChanged();
			
			GridAdapter adapter6 = mAdapters.get(7);
			for (int i = 0; i < adapter6.getCount(); i++) {
				ConfigEntity ce = adapter6.getItem(i);
				ce.setSelect(TextUtils.equals(ce.getId(),mCustomer.getWidespread()));
			}
			adapter6.notifyDataSetChanged();
		}
	}
	
	/**
	 * Copies the customer's fields into the form and does nothing when mCustomer is null. It is
	 * called from initData and again from the lookup callback.
	 */
	private void setCustomer(){
		if(mCustomer!=null){
			customer_name.setText(mCustomer.getCustomer_name());
			customer_tel.setText(mCustomer.getTel());
			// Any value other than the fixed female label, including null, checks the male button.
			if(TextUtils.equals(mCustomer.getSex(),"女")){
				customer_sex.check(R.id.customer_sex_female);
			}else{
				customer_sex.check(R.id.customer_sex_male);
			}
			// Only the fixed married label checks customer_marriag_2; every other value checks
			// customer_marriag_1.
			if(TextUtils.equals(mCustomer.getMarriag(),"已婚")){
				customer_marriag.check(R.id.customer_marriag_2);
			}else{
				customer_marriag.check(R.id.customer_marriag_1);
			}
			customer_company.setText(mCustomer.getWork_company());
			customer_trade.setText(mCustomer.getTrade());
			customer_domicile.setText(mCustomer.getDomicile());
			customer_home_num.setText(String.valueOf(mCustomer.getOwn_home_num()));
			customer_people_num.setText(String.valueOf(mCustomer.getLive_people_num()));
			customer_remark.setText(mCustomer.getRemark());
			
			// Defaults for the seek bar when parsing fails or the end is missing.
			int min = 0 ;int max = 1000;
			//购房金额
			boolean totalPriceFlag = false;
			// Integer.parseInt throws NumberFormatException for null and for non-numeric text. If
			// begin fails, min stays 0 and max stays 1000. If only end fails, min keeps its parsed
			// value. Example: begin "80" with end null gives the range 80..1000 and leaves
			// customer_money unchanged.
			try {
				min = Integer.parseInt(mCustomer.getAbsorb_total_price_begin());
				max = Integer.parseInt(mCustomer.getAbsorb_total_price_end());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				totalPriceFlag = true;
			}
			// An end of 0 means no upper bound. Example: begin "80" with end "0" shows "80-1000".
			if(max==0){
				max = 1000;
			}
			customer_seek.setSelectedMinValue(min);
			customer_seek.setSelectedMaxValue(max);
			if(!totalPriceFlag){
				customer_money.setText(min+"-"+max);
			}
		}
	}
	
	
	
	
	/**
	 * 是否存在客户(采取客户电话号码判断)
	 * @param tel
	 */
	private void getCustomerInfo(String tel){
		// Sends a request only when the number passes the mobile-number check; otherwise it only
		// logs. A found customer replaces mCustomer, sets is_exist to 1 and reruns the fill,
		// rebuild and redraw steps from initData. When no customer is found, mCustomer is left as
		// it was.
		if(ViewHelper.isMobileNO(tel)){
			AjaxParams params = HttpParamsBuilder.begin()//
					.addToken()//
					.add("tel",tel)//
					.end();
			new CommonHttp(this	, new CommonHttp.HttpResultHandlerImpl() {
				@Override
				public void onBusinessSuccess(JSONObject resp, Bundle extras) {
					String info = resp.optString("customer_info");
					if(StringUtil.isNotEmpty(info)){
						mCustomer = new Gson().fromJson(info,Customer.class);
						is_exist = 1;
						setCustomer();
						setAdapterData();
						redrawPurposeLayout();
					}else{
						LogUtil.i(TAG, "客户不存在");
						is_exist = 0;
					}
					// A found customer locks name, phone, sex and marriage; a missing one unlocks
					// them so a new record can be typed.
					setEditTextEnable(is_exist==0);
				}
			}).canCancel(false)
			.setDialogMsg("加载客户信息")
			.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/getCustomerByTel", params);
			
		}else{
			LogUtil.i(TAG, "手机号码格式不正确");
		}
		
	}
	
	
	/**
	 * Disabling a RadioGroup does not disable its buttons, so each child is set one by one.
	 */
	private void setEditTextEnable(boolean flag){
		customer_name.setEnabled(flag);
		customer_tel.setEnabled(flag);
		for (int i = 0; i < customer_sex.getChildCount(); i++) {
			customer_sex.getChildAt(i).setEnabled(flag);
		}
		for (int i = 0; i < customer_marriag.getChildCount(); i++) {
			customer_marriag.getChildAt(i).setEnabled(flag);
		}
	}
	
	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvent() {
		// Wires the listeners only; the data is prepared in initData.
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		
		/* 客户信息布局 */
		action_info.setOnClickListener(this);
		/* 采购信息布局 */
		action_purpose.setOnClickListener(this);
		
		customer_seek.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				customer_money.setText(minValue + "-" + maxValue);
			}
		});
		
		// All nine grids share one listener. onItemClick tells them apart by the tag that
		// setAdapterData gave each grid.
		customer_total_grid.setOnItemClickListener(this);
		customer_area_grid.setOnItemClickListener(this);
		customer_house_grid.setOnItemClickListener(this);
		customer_peripheral_grid.setOnItemClickListener(this);
		customer_purpose_grid.setOnItemClickListener(this);
		customer_first_area_grid.setOnItemClickListener(this);
		customer_price_grid.setOnItemClickListener(this);
		customer_widespread_grid.setOnItemClickListener(this);
		customer_type_grid.setOnItemClickListener(this);
		
		//ScrollView先于子控件获取焦点
		customer_scroll_view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		customer_scroll_view.setFocusable(true);
		customer_scroll_view.setFocusableInTouchMode(true);
		customer_scroll_view.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch moves focus to the ScrollView and hides the keyboard. Returning false
				// lets the ScrollView still handle the event and scroll.
				v.requestFocusFromTouch();
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
			
		});
	}
	
	/**
	 * 保存客户信息
	 * @param view
	 */
	public void actionSaveCustomer(View view){
		
		
		// Checks run in order: name, phone present, phone format, then the mode-specific
		// requirements. Any failed check returns before a request is built or sent. Grid values
		// are the selected option ids joined by getGridReqData.
		String name = customer_name.getText().toString().trim();
		if(!ViewHelper.isWidgetEmpty(this, customer_name, "姓名不能为空")){
			String tel = customer_tel.getText().toString().trim();
			if(!ViewHelper.isWidgetEmpty(this, customer_tel, "电话不能为空")){
				if(!ViewHelper.isMobileNO(tel)){
					ToastUtil.show(this, "手机号码格式不正确");
					return;
				}
				
				
				String intention_area = getGridReqData(customer_area_grid);
				
				
				// The values sent for sex and marriage are the checked buttons' labels, not their
				// ids.
				RadioButton sexRB = (RadioButton) findViewById(customer_sex.getCheckedRadioButtonId());
				String sex  = sexRB.getText().toString().trim();
				RadioButton marriageRB = (RadioButton) findViewById(customer_marriag.getCheckedRadioButtonId());
				String marriage = marriageRB.getText().toString().trim();
				AjaxParams params = HttpParamsBuilder.begin()
						.addToken()
						.add("customer_name", name)
						.add("sex", sex)
						.add("tel", tel)
						.add("marriag", marriage)
						.add("work_company", ViewHelper.getTextViewContent(customer_company))
						.add("trade", ViewHelper.getTextViewContent(customer_trade))
						.add("domicile", ViewHelper.getTextViewContent(customer_domicile))
						.add("own_home_num", ViewHelper.getTextViewContent(customer_home_num))
						.add("live_people_num", ViewHelper.getTextViewContent(customer_people_num))
						.add("intention_area", intention_area)
						.add("house_natrue", getGridReqData(customer_house_grid))
						.add("peripheral_config", getGridReqData(customer_peripheral_grid))
						.add("purpose_home_purchase", getGridReqData(customer_purpose_grid))
						.add("area", getGridReqData(customer_first_area_grid))
						.add("widespread",getGridReqData(customer_widespread_grid))
						.add("property_type",getGridReqData(customer_type_grid))
						.add("remark", ViewHelper.getTextViewContent(customer_remark))
						.add("project_name", ViewHelper.getTextViewContent(customer_project))
						.end();
				
				//购房价格
				String totalPrice = getGridReqData(customer_total_grid);
				if(StringUtil.isNotEmpty(totalPrice)){
					// String.split drops trailing empty strings. Example: "100-200" sends 100 and
					// 200, while "300-" gives a single element and sends begin 300 with end "0",
					// the same open-ended form that setAdapterData reads back.
					String[] arr = totalPrice.split("-");
					params.put("absorb_total_price_begin", arr[0]);
					if(arr.length>1){
						params.put("absorb_total_price_end", arr[1]);
					}else{
						params.put("absorb_total_price_end", "0");
					}
				}
				
				//产品单价
				String perPrice = getGridReqData(customer_price_grid);
				if(StringUtil.isNotEmpty(perPrice)){
					// Same split as the total price, except that a missing upper bound is sent as
					// "-".
					String[] arr = perPrice.split("-");
					params.put("absorb_price_begin", arr[0]);
					if(arr.length>=2){
						params.put("absorb_price_end", arr[1]);
					}else{
						params.put("absorb_price_end", "-");
					}
				}
				
				//请求地址
				String httpUrl;
				// Edit mode posts to the edit endpoint; PROJECT and HOME both post to the
				// recommend endpoint, with different required fields.
				if(mEnterMode==EnterMode.CUSTOMER){
					//编辑客户
					httpUrl = "http://203.0.113.10:8080/fangduoduo/rest/customer/editCustomer";
				}else if(mEnterMode==EnterMode.PROJECT){
					//推荐客户-添加当前楼盘id
					httpUrl = "http://203.0.113.10:8080/fangduoduo/rest/preparation/preparationCustomer";
					//检查客户信息是否填写完整
					if(StringUtil.isEmpty(totalPrice)){
						ToastUtil.show(this, getString(R.string.complete_total_price));
						return;
					}
					
					if(StringUtil.isEmpty(getGridReqData(customer_house_grid))//意向户型
							||StringUtil.isEmpty(getGridReqData(customer_widespread_grid))//广企度
							){
						ToastUtil.show(this, R.string.complete_intention);
						return;
					}
					
					// The project id is the tag that showProjectsOnView put on the first project
					// row.
					params.put("project_id", customer_project_root.getChildAt(0).getTag().toString());
				}else{
					//添加推荐客户
					httpUrl = "http://203.0.113.10:8080/fangduoduo/rest/preparation/preparationCustomer";
					
					//检查客户信息是否填写完整
					if(StringUtil.isEmpty(totalPrice)){
						ToastUtil.show(this, getString(R.string.complete_total_price));
						return;
					}
					
					if(StringUtil.isEmpty(getGridReqData(customer_house_grid))//意向户型
							||StringUtil.isEmpty(getGridReqData(customer_widespread_grid))//广企度
							||StringUtil.isEmpty(intention_area)//意向区域
							||StringUtil.isEmpty(getGridReqData(customer_type_grid))//物业类型
							){
						ToastUtil.show(this, R.string.complete_intention);
						return;
					}
					
					
					//可添加三个楼盘
					StringBuffer projectIdBuf = new StringBuffer();
					// Ids are joined with a trailing comma. Example: rows tagged 12 and 34 send
					// "12,34,".
					for(int i=0;i<customer_project_root.getChildCount();i++){
						projectIdBuf.append(customer_project_root.getChildAt(i).getTag()).append(",");
					}
					// The buffer is empty only when there are no project rows.
					if(StringUtil.isEmpty(projectIdBuf)){
						ToastUtil.show(this, R.string.complete_project);
						return;
					}
					
					params.put("project_id", projectIdBuf.toString());
				}
				
				// The id is sent whenever a customer is loaded, including one found by phone in
				// HOME mode.
				if(mCustomer!=null){
					params.put("id",mCustomer.getCustomer_id());
				}
				
				params.put("is_exist", String.valueOf(is_exist));
				new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						// On success the activity returns RESULT_OK and finishes. Outside edit
						// mode it also broadcasts two refresh actions.
						boolean editMode = mEnterMode==EnterMode.CUSTOMER?true:false;
						String s = editMode?"修改客户成功":"推荐客户成功";
						ToastUtil.show(CustomerEditAct.this, s);
						
						setResult(RESULT_OK);
						finish();
						
						if(!editMode){
							Intent tabRefreshIntent = new Intent("com.welvavo.agent.tab.customer");
							sendBroadcast(tabRefreshIntent);
							Intent tabRefreshIntent1 = new Intent("com.welvavo.agent.tab.project");
							sendBroadcast(tabRefreshIntent1);
						}
					}
				}).canCancel(false).sendRequest(httpUrl, params);
			}
		}
		
	}	

	/**
	 * Returns null for a grid that never got a tag. Otherwise it returns the adapter's joined
	 * selected ids, or "" when nothing is selected.
	 */
	private String getGridReqData(GridView gridView){
		Object tag = gridView.getTag();
		return tag==null?null:mAdapters.get((Integer)tag).getHttpData();
	}
	
	/**
	 * 添加楼盘
	 * @param view
	 */
	public void actionAddProject(View view){
		// Passes the current project ids and the intention filters to the picker. Request code 2
		// is handled in onActivityResult, which replaces the rows with the projects it returns.
		int size = customer_project_root.getChildCount();
		Intent intent = new Intent(this,ChooseProjectAct.class);
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<size;i++){
			sb.append(customer_project_root.getChildAt(i).getTag()).append(",");
		}
		intent.putExtra("project_ids", sb.toString());
		LogUtil.i(TAG,"project_ids="+sb.toString());
		intent.putExtra("intention_area", getGridReqData(customer_area_grid));
		intent.putExtra("house_type", getGridReqData(customer_house_grid));
		intent.putExtra("widespread", getGridReqData(customer_widespread_grid));
		intent.putExtra("property_type", getGridReqData(customer_type_grid));
		startActivityForResult(intent,2);
	}
	
	/**
	 * 显示楼盘到视图上
	 * @param projects
	 */
	private void showProjectsOnView(String projects){
		// Rebuilds every project row from the JSON array. Each row's tag is its project_id, and
		// that tag is what save and actionAddProject read back.
		customer_project_root.removeAllViews();
		JSONArray array = JSONUtil.toJSONArray(projects);
		final LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			final View itemView = inflater.inflate(R.layout.customer_project_item, customer_project_root, false);
			customer_project_root.addView(itemView);
			CheckBox item_img = (CheckBox) itemView.findViewById(R.id.customer_project_item_img);
			item_img.setButtonDrawable(R.drawable.ic_project_del);
			TextView item_name = (TextView) itemView.findViewById(R.id.customer_project_item_name);
			item_name.setText(jo.optString("project_name"));
			itemView.setTag(jo.optString("project_id")); //项目id
			item_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing a row always brings the add button back, since fewer than three
					// rows then remain.
					customer_project_root.removeView(itemView);
					btn_add_project.setVisibility(View.VISIBLE);
				}
			});
			
		}
		
		// The add button is hidden at three or more rows. In PROJECT mode initData hides it again
		// after this call.
		if(array.length()>=3){
			btn_add_project.setVisibility(View.GONE);
		}else{
			btn_add_project.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 进入电话本选择客户
	 * @param view
	 */
	public void actionChooseContacts(View view){
		// Request code 1 routes the picked contact back to onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Only RESULT_OK is handled. Code 1 fills the name and phone from a contact and then runs the
	 * lookup; code 2 replaces the project rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if(requestCode==1){
				Uri contactData = data.getData();
				Contacts contacts = ViewHelper.getContactPhone(this, contactData);
				// Only the first phone number of the contact is used; a contact with no numbers
				// changes nothing.
				String[] tel = contacts.getTel();
				if(tel==null||tel.length<=0){
					LogUtil.i(TAG, "select contact is null");
					return;
				}
				//设置名称
				customer_name.setText(contacts.getName());
				//设置电话
				String tempTel = tel[0];
				if(StringUtil.isEmpty(tempTel)){
					LogUtil.i(TAG, "tempTel is null");
				}else{
					// The leading "+86" prefix is removed before cleaning.
					if(tempTel.startsWith("+86")){
						tempTel = tempTel.substring("+86".length()); 
					}
					// Removes whitespace and dashes. Example: "+86 138-0000-0000" becomes
					// "13800000000", which is then checked by the lookup.
					String showTel = tempTel.replaceAll("\\s*", "").replaceAll("-*","");
					customer_tel.setText(showTel);
					//查询是否已存在此客户
					getCustomerInfo(showTel);
				}
			}else if(requestCode==2){
				//返回楼盘信息
				String projects = data.getStringExtra("projects");
				// An empty result keeps the current rows.
				if(StringUtil.isNotEmpty(projects)){
					showProjectsOnView(projects);
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks on the two section headers expand or collapse their rows; back finishes the
		// activity without a result.
		switch(v.getId()){
		case R.id.action_info:
			actionInfoClick();
			break;
		case R.id.action_purpose:
			actionPurposeClick();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
		
	}
	
	/**
	 * Stores selection on each ConfigEntity's select flag, not in the adapter. Single-choice mode
	 * and the optional cap are set by setAdapterData.
	 */
	public static class GridAdapter extends CommonAdapter<ConfigEntity>{

		private Context mContext;
		private int maxSelected;
		private boolean singleChoiceMode = false;
		/**
		 * Read once at construction, so a later theme switch does not recolor grids until their
		 * adapters are rebuilt.
		 */
		private int themeIndex;
		private Resources res;
		
		
		public GridAdapter(Context context, int layoutId, List<ConfigEntity> datas) {
			super(context, layoutId, datas);
			mContext = context;
			res = context.getResources();
			
			themeIndex = ThemeScheme.getTheme(context); //默认第一个主题，0
		}

		/**
		 * A selected item takes the theme color for both text and border; an unselected one gets
		 * the line color and grey text. The color filter tints the item's background shape.
		 */
		@Override
		public void convert(ViewHolder holder, ConfigEntity t) {
			holder.setText(R.id.customer_grid_item_name, t.getName());
			TextView tv = holder.getView(R.id.customer_grid_item_name);
			Drawable drawable = tv.getBackground(); //drawable是shape背景色
			int lineColor,textColor;
			if(t.isSelect()){
				if(themeIndex==0){
					lineColor = res.getColor(R.color.theme_1);
				}else{
					lineColor = res.getColor(R.color.theme_2);
				}
				textColor = lineColor;
			}else{
				lineColor = res.getColor(R.color.list_line);
				textColor = res.getColor(R.color.text_888);
			}
			tv.setTextColor(textColor);
			drawable.setColorFilter(lineColor, PorterDuff.Mode.SRC_ATOP); //边线颜色
		}
		
		public void setSingleChoice(boolean flag){
			this.singleChoiceMode = flag;
		}
		
		/**
		 * The cap is checked only when a new item is being selected, so deselecting always works.
		 * Example: with max 3 and three selected, tapping a fourth shows a toast and changes
		 * nothing. In single-choice mode the tapped item toggles and all others are cleared, so
		 * tapping the selected item clears the group.
		 */
		public void setPositionStatus(int pos){
			ConfigEntity currentItem = getItem(pos);
			if(!currentItem.isSelect()&&maxSelected>0){
				if(getSelectedItemCount()>=maxSelected){
					ToastUtil.show(mContext, "最多选"+maxSelected+"个");
					return; //已达选择上限
				}
			}
			int count = getCount();
			if(singleChoiceMode){
				for (int i = 0; i < count; i++) {
					ConfigEntity ce = getItem(i);
					if(i==pos){
						ce.reversalState();
					}else{
						ce.setSelect(false);
					}
				}
			}else{
				getItem(pos).reversalState();
			}
			notifyDataSetChanged();
		}
		
		/**
		 * 0, the default, means no cap.
		 */
		public void setMaxSelected(int max){
			this.maxSelected = max;
		}
		
		private int getSelectedItemCount(){
			int num = 0;
			int count = getCount();
			for (int i = 0; i < count; i++) {
				ConfigEntity ce = getItem(i);
				if(ce.isSelect()){
					num++;
				}
			}
			return num;
		}
		
		/**
		 * Single-choice mode returns the first selected id. Otherwise ids are comma-joined and the
		 * trailing comma is stripped. Example: selected ids "a" and "c" give "a,c"; nothing
		 * selected gives "".
		 */
		public String getHttpData(){
			StringBuffer sb = new StringBuffer();
			int count = getCount();
			for (int i = 0; i < count; i++) {
				ConfigEntity ce = getItem(i);
				if(ce.isSelect()){
					sb.append(ce.getId());
					if(this.singleChoiceMode){
						break;
					}else{
						sb.append(",");
					}
				}
			}
			
			String result = sb.toString();
			if(StringUtil.isNotEmpty(sb)&&sb.toString().endsWith(",")){
				result = sb.substring(0, sb.length()-1);
			}
			return result;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag set in setAdapterData is the key into mAdapters.
		int index = (Integer)parent.getTag();
		
		GridAdapter adapter = mAdapters.get(index);
		adapter.setPositionStatus(position);
		
		// Redrawn after every toggle so the summary matches all groups.
		redrawPurposeLayout(); //重绘底部布局
	}
	
	/**
	 * 重绘底部布局
	 */
	private void redrawPurposeLayout(){
		// Rebuilds one tag view for each selected entity in mList, in group order. The hint is
		// always hidden. The summary, its header and its line are hidden when nothing is selected.
		purpose_layout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		
		//统计选中的标签个数
		int showCount = 0;
		for (ConfigEntity ce : mList) {
			if(ce.isSelect()){ //选择的标签
				TextView tv = (TextView) inflater.inflate(R.layout.customer_purpose_item, purpose_layout, false);
				tv.setText(ce.getName());
				purpose_layout.addView(tv);
				showCount++;
			}
		}
		tv_purpose_hint.setVisibility(View.GONE);
		purpose_layout.setVisibility(showCount<=0?View.GONE:View.VISIBLE);
		action_purpose.setVisibility(showCount<=0?View.GONE:View.VISIBLE);
		action_purpose_line.setVisibility(showCount<=0?View.GONE:View.VISIBLE);
		
	}
	

	/**
	 * Recolors the sex buttons and the submit button; grid items keep the theme index their
	 * adapter read at construction.
	 */
	@Override
	public void onThemeSwitch(int index) {
		customer_sex_male.switchTheme(index);
		customer_sex_female.switchTheme(index);
		btn_customer_submit.switchTheme(index);
	}
	
	/**
	 * 点击客户信息
	 */
	private void actionInfoClick(){
		// The visibility of the marriage row stands for the section's state, and the six info rows
		// and the arrow flip together.
		boolean flag = findViewById(R.id.customer_marriag_layout).getVisibility()==View.VISIBLE;
		if(flag){
			findViewById(R.id.customer_marriag_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_marriag_line).setVisibility(View.GONE);
			findViewById(R.id.customer_company_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_company_line).setVisibility(View.GONE);
			findViewById(R.id.customer_trade_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_trade_line).setVisibility(View.GONE);
			findViewById(R.id.customer_domicile_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_domicile_line).setVisibility(View.GONE);
			findViewById(R.id.customer_home_num_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_home_num_line).setVisibility(View.GONE);
			findViewById(R.id.customer_people_num_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_people_num_line).setVisibility(View.GONE);
			
			customer_info_arraw.setImageResource(R.drawable.arrow_down);
		}else{
			findViewById(R.id.customer_marriag_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_marriag_line).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_company_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_company_line).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_trade_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_trade_line).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_domicile_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_domicile_line).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_home_num_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_home_num_line).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_people_num_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_people_num_line).setVisibility(View.VISIBLE);
			
			customer_info_arraw.setImageResource(R.drawable.arrow_up);
		}
	}
	
	/**
	 * 点击购房目的布局
	 */
	private void actionPurposeClick(){
		
		//以购房金额布局的可见性判断当前展开状态
		boolean flag = findViewById(R.id.customer_money_layout).getVisibility()==View.VISIBLE;
		// The visibility of the money row stands for the section's state. Collapsing hides every
		// row. Expanding shows money, seek, area, house, price and widespread, but keeps
		// peripheral, purpose and first-area hidden. The area row is made visible even in PROJECT
		// mode.
		if(flag){
			findViewById(R.id.customer_money_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_seek_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_seek_line).setVisibility(View.GONE);
			findViewById(R.id.customer_area_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_area_line).setVisibility(View.GONE);
			findViewById(R.id.customer_house_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_house_line).setVisibility(View.GONE);
			findViewById(R.id.customer_peripheral_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_peripheral_line).setVisibility(View.GONE);
			findViewById(R.id.customer_purpose_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_purpose_line).setVisibility(View.GONE);
			findViewById(R.id.customer_first_area_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_first_area_line).setVisibility(View.GONE);
			findViewById(R.id.customer_price_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_price_line).setVisibility(View.GONE);
			findViewById(R.id.customer_widespread_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_widespread_line).setVisibility(View.GONE);
			
			customer_purpose_arraw.setImageResource(R.drawable.arrow_down);
		}else{
			findViewById(R.id.customer_money_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_seek_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_seek_line).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_area_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_area_line).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_house_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_house_line).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_peripheral_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_peripheral_line).setVisibility(View.GONE);
			findViewById(R.id.customer_purpose_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_purpose_line).setVisibility(View.GONE);
			findViewById(R.id.customer_first_area_layout).setVisibility(View.GONE);
			findViewById(R.id.customer_first_area_line).setVisibility(View.GONE);
			findViewById(R.id.customer_price_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_price_line).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_widespread_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_widespread_line).setVisibility(View.VISIBLE);
			
			customer_purpose_arraw.setImageResource(R.drawable.arrow_up);
		}
	}
	
}
