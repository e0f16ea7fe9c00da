/*
 * Lets an agent recommend a customer for a housing project, through either a quick form (name,
 * phone, sex, commission scheme) or a full form that adds intention, property type, house nature,
 * area, price, city, zone and remarks. initData reads the launching Intent. With a project_name
 * extra, the project is fixed, the city and zone rows are hidden and the quick form opens first;
 * without it, the full form opens and the agent picks a city, zone and project. onClick sends row
 * taps to selection dialogs, picker activities or the two submit methods, and onActivityResult
 * writes picked contacts, cities and zones back into the views. The text views hold most of the
 * form state, with the placeholders 请选择 and 不限 meaning nothing chosen, while project_id is kept in
 * a field.
 */
package com.welvavo.agent.ui.new_activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.ConfigEntity;
import com.welvavo.agent.entity.Contacts;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.ui.new_tool.AddCustomerDialog;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendCustomerAct extends BaseAct implements View.OnClickListener {

	/**
	 * The fields below are bound to layout views by id through the ViewInject annotation.
	 */
	@ViewInject(id = R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(id = R.id.rl_project)
	private RelativeLayout rl_project;
	@ViewInject(id = R.id.rl_commision)
	private RelativeLayout rl_commision;
	@ViewInject(id = R.id.rl_yixiang)
	private RelativeLayout rl_yixiang;
	@ViewInject(id = R.id.rl_house)
	private RelativeLayout rl_house;
	@ViewInject(id = R.id.rl_acreage)
	private RelativeLayout rl_acreage;
	@ViewInject(id = R.id.rl_type)
	private RelativeLayout rl_type;
	@ViewInject(id = R.id.rl_price)
	private RelativeLayout rl_price;
	@ViewInject(id = R.id.rl_sex)
	private RelativeLayout rl_sex;
	@ViewInject(id = R.id.tv_project)
	private TextView tv_project;
	@ViewInject(id = R.id.iv_address_list)
	private ImageView iv_address_list;
	@ViewInject(id = R.id.tv_house)
	private TextView tv_house;
	@ViewInject(id = R.id.tv_price)
	private TextView tv_price;
	@ViewInject(id = R.id.tv_type)
	private TextView tv_type;
	@ViewInject(id = R.id.tv_acreage)
	private TextView tv_acreage;
	@ViewInject(id = R.id.tv_yixiang)
	private TextView tv_yixiang;
	@ViewInject(id = R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(id = R.id.btn_save1)
	private Button btn_save1;
	@ViewInject(id = R.id.btn_save2)
	private Button btn_save2;
	@ViewInject(id = R.id.rl_city)
	private RelativeLayout rl_city;
	@ViewInject(id = R.id.rl_attention)
	private RelativeLayout rl_attention;
	@ViewInject(id = R.id.tv_city)
	private TextView tv_city;
	@ViewInject(id = R.id.tv_attention)
	private TextView tv_attention;
	@ViewInject(id = R.id.tv_commision)
	private TextView tv_commision;
	@ViewInject(id = R.id.et_phone)
	private EditText et_phone;
	@ViewInject(id = R.id.et_user_name)
	private EditText et_user_name;
	@ViewInject(id = R.id.iv_arrow_down)
	private ImageView  iv_arrow_down;
	@ViewInject(id = R.id.iv_arrow_right4)
	private ImageView  iv_arrow_right4;
	@ViewInject(id = R.id.iv_arrow_right8)
	private ImageView  iv_arrow_right8;
	@ViewInject(id = R.id.iv_arrow_up)
	private ImageView  iv_arrow_up;
	@ViewInject(id = R.id.ll_save1)
	private LinearLayout ll_save1;
	@ViewInject(id = R.id.ll_save2)
	private LinearLayout ll_save2;
	@ViewInject(id = R.id.et_bei_zhu)
	private EditText et_bei_zhu;
	@ViewInject(id = R.id.view_attention)
	private View view_attention;
	@ViewInject(id = R.id.view_city)
	private View view_city;
	/**
	 * 是否存在
	 */
	private int is_exist;
	/**
	 * 用戶數據
	 */
	private User user;
	private Customer mCustomer;
	private String project_name;
	/**
	 * Sent with the commission and submit requests; it starts as the Intent extra and is replaced
	 * when a project is picked in the chooseProject dialog.
	 */
	private String project_id;
	/**
	 * city and area come from the Intent and are only shown when the project is preset.
	 */
	private String city;
	private String area;
	/**
	 * 推荐的客户的楼盘类
	 */
	  class CustomerProject {

		/**
		 * 楼盘id
		 */
		private String project_id;
		/**
		 * 楼盘名称
		 */
		private String project_name;

		public String getProject_id() {
			return project_id;
		}

		public void setProject_id(String project_id) {
			this.project_id = project_id;
		}

		public String getProject_name() {
			return project_name;
		}

		public void setProject_name(String project_name) {
			this.project_name = project_name;
		}


	}

	 /**
	  * 初始化view
	  */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_recommendcustome);
    }
    
    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
    	// This user object supplies the option lists for the type, house, price and acreage
    	// dialogs, and the fallback city in chooseProject.
    	user = App.getInstance().appData.user;
    	project_name = getIntent().getStringExtra("project_name");
    	project_id = getIntent().getStringExtra("project_id");
    	city = getIntent().getStringExtra("city");
    	area = getIntent().getStringExtra("area");
    	// A non-empty project_name means the project is preset. Hiding the right arrow on the
    	// project row also acts as a flag, which onClick checks to block choosing another project.
    	// The city and zone rows are hidden but still filled, so a full submit sends them.
    	if (!TextUtils.isEmpty(project_name)) {
    		tv_project.setText(project_name);
    		iv_arrow_right8.setVisibility(View.INVISIBLE);
    		rl_city.setVisibility(View.GONE);
    		rl_attention.setVisibility(View.GONE);
    		view_attention.setVisibility(View.GONE);
    		view_city.setVisibility(View.GONE);
    		ll_save1.setVisibility(View.VISIBLE);
    		iv_arrow_up.setVisibility(View.VISIBLE);
    		tv_city.setText(city);
    		tv_attention.setText(area);
		} else {
    		// Without a preset project the full form shows with the city and zone rows, and the up
    		// arrow is hidden so there is no way back to the quick form.
    		rl_city.setVisibility(View.VISIBLE);
    		rl_attention.setVisibility(View.VISIBLE);
    		view_attention.setVisibility(View.VISIBLE);
    		view_city.setVisibility(View.VISIBLE);
    		ll_save1.setVisibility(View.GONE);
    		iv_arrow_up.setVisibility(View.GONE);
    		ll_save2.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * 初始化事件
     */
    @Override
    protected void initEvent() {
    	// This activity is the only listener, and onClick dispatches on the view id.
    	iv_back.setOnClickListener(this);
    	iv_arrow_down.setOnClickListener(this);
    	iv_arrow_up.setOnClickListener(this);
    	btn_save1.setOnClickListener(this);
    	btn_save2.setOnClickListener(this);
    	iv_address_list.setOnClickListener(this);
    	rl_yixiang.setOnClickListener(this);
    	rl_type.setOnClickListener(this);
    	rl_house.setOnClickListener(this);
    	rl_price.setOnClickListener(this);
    	rl_acreage.setOnClickListener(this);
    	rl_project.setOnClickListener(this);
    	rl_city.setOnClickListener(this);
    	rl_attention.setOnClickListener(this);
    	rl_sex.setOnClickListener(this);
    	rl_commision.setOnClickListener(this);
    }

	@Override
	public void onThemeSwitch(int themeID) {
		
	}


    
    /**
     * 点击事件
     */
	@Override
	public void onClick(View v) {
		// Each case either opens a picker or dialog whose result lands in a text view, or switches
		// or submits a form.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_city:
			//切换城市
			Intent intent = new Intent();
            intent.setClass(RecommendCustomerAct.this, CustomSwitchAreaAct.class);
            // Request code 10 marks the city picker, whose city extra is read in onActivityResult.
            startActivityForResult(intent, 10);
			break;
		case R.id.rl_attention:
			//切换区域
			if (tv_city.getText().toString().equals("不限")) {
				Toast.makeText(RecommendCustomerAct.this, "请先选择城市", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(RecommendCustomerAct.this, CustomSwitchZoneAct.class);
				intent2.putExtra("city", tv_city.getText().toString());
				startActivityForResult(intent2, 20);
			}
			break;
		case R.id.rl_project:
			// The arrow's visibility is the flag set in initData: when the project came in the
			// Intent, taps on this row do nothing.
			if (iv_arrow_right8.getVisibility()==View.VISIBLE) {
				chooseProject();
			}
			break;
		case R.id.rl_commision:
			// Commission schemes are fetched per project, so a project must be chosen first; 请选择
			// is the placeholder that onActivityResult writes back after a city or zone change.
			if (tv_project.getText().toString().equals("请选择")) {
				Toast.makeText(RecommendCustomerAct.this, "请先选择意向楼盘", Toast.LENGTH_SHORT).show();
			} else {
				chooseCommision();
			}
			break;
		case R.id.rl_yixiang:
			// The dialog reports only an index, so each listener maps it back through the same
			// final list to set the text.
			final ArrayList<String> list = new ArrayList<String>();
			list.add("高");
			list.add("中");
			list.add("弱");
			list.add("暂无");
			AddCustomerDialog addCustomerDialog = new AddCustomerDialog(RecommendCustomerAct.this,
					new AddCustomerDialog.OnSelectListener() {
						@Override
						public void OnSelect(int position) {
							tv_yixiang.setText(list.get(position));
						}
					}, list);
	        addCustomerDialog.show();
	        addCustomerDialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.rl_type:
			// Options come from the user's property_type config. Only each entry's name is shown,
			// so the submit later sends that name text rather than an id.
			final List<ConfigEntity> property_type = user.getProperty_type();
			final ArrayList<String> list_type = new ArrayList<String>();
			for (int i = 0; i < property_type.size(); i++) {
				list_type.add(property_type.get(i).getName());
			}
			AddCustomerDialog type_Dialog = new AddCustomerDialog(RecommendCustomerAct.this,
					new AddCustomerDialog.OnSelectListener() {
						@Override
						public void OnSelect(int position) {
							tv_type.setText(list_type.get(position));
							
						}
					}, list_type);
			type_Dialog.show();
			type_Dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.rl_house:
			// Same pattern, using the user's house_type entries for the house row.
			final List<ConfigEntity> house_type = user.getHouse_type();
			final ArrayList<String> list_house = new ArrayList<String>();
			for (int i = 0; i < house_type.size(); i++) {
				list_house.add(house_type.get(i).getName());
			}
			AddCustomerDialog house_Dialog = new AddCustomerDialog(RecommendCustomerAct.this,
					new AddCustomerDialog.OnSelectListener() {
						@Override
						public void OnSelect(int position) {
							tv_house.setText(list_house.get(position));
						}
					}, list_house);
			house_Dialog.show();
			house_Dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.rl_price:
			// A price label chosen here is split on '-' in RemendCustomer into a begin and an end
			// price.
			final List<ConfigEntity> price_type = user.getProject_price();
			final ArrayList<String> list_price = new ArrayList<String>();
			for (int i = 0; i < price_type.size(); i++) {
				list_price.add(price_type.get(i).getName());
			}
			AddCustomerDialog price_Dialog = new AddCustomerDialog(RecommendCustomerAct.this,
					new AddCustomerDialog.OnSelectListener() {
						@Override
						public void OnSelect(int position) {
							tv_price.setText(list_price.get(position));
						}
					}, list_price);
			price_Dialog.show();
			price_Dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.rl_acreage:
			// The acreage options come from the user's widespread list and are sent under that
			// key.
			final List<ConfigEntity> acreage_type = user.getWidespread();
			final ArrayList<String> list_acreage = new ArrayList<String>();
			for (int i = 0; i < acreage_type.size(); i++) {
				list_acreage.add(acreage_type.get(i).getName());
			}
			AddCustomerDialog acreage_Dialog = new AddCustomerDialog(RecommendCustomerAct.this,
					new AddCustomerDialog.OnSelectListener() {
						@Override
						public void OnSelect(int position) {
							tv_acreage.setText(list_acreage.get(position));
						}
					}, list_acreage);
			acreage_Dialog.show();
			acreage_Dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.rl_sex:
			// The submit methods map the shown 先生 and 女士 to 男 and 女 before sending.
			final ArrayList<String> sex = new ArrayList<String>();
			sex.add("先生");
			sex.add("女士");
			AddCustomerDialog sex_Dialog = new AddCustomerDialog(RecommendCustomerAct.this,
					new AddCustomerDialog.OnSelectListener() {
						@Override
						public void OnSelect(int position) {
							tv_sex.setText(sex.get(position));
						}
					}, sex);
			sex_Dialog.show();
			sex_Dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.btn_save2:
			//完整添加客户接口 
			RemendCustomer();
			break;
		case R.id.iv_address_list:
			// 从通讯录选择联系人
			Intent intent1 = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
					// Request code 1 marks the contact pick handled in onActivityResult.
					startActivityForResult(intent1, 1);
			break;
		case R.id.iv_arrow_down:
			// Expands from the quick form to the full form; iv_arrow_up reverses this.
			ll_save1.setVisibility(View.GONE);
			ll_save2.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_save1:
			//快速添加客户接口
			QuickRemendCustomer();
			break;
		case R.id.iv_arrow_up:
			ll_save2.setVisibility(View.GONE);
			ll_save1.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择推荐楼盘
	 *
	 * @return void
	 */
	private void chooseProject() {
		// Builds the project search filters from the current views, turning placeholder texts into
		// empty strings.
		String intention_area = "";
		String person_city = "";
		String house_type = "";
		String widespread = "";
		String property_type = "";
		if (ViewHelper.getTextViewContent(tv_attention).equals("请选择")) {
			intention_area = "";
		} else {
			intention_area = ViewHelper.getTextViewContent(tv_attention);
		}
		if (ViewHelper.getTextViewContent(tv_city).equals("不限")) {
			// If no city is chosen, the search still uses the logged-in user's own city instead of
			// an empty filter.
			person_city = App.getInstance().appData.user.getCity();
		} else {
			person_city = ViewHelper.getTextViewContent(tv_city);
		}
		if (ViewHelper.getTextViewContent(tv_house).equals("不限")) {
			house_type = "";
		} else {
			house_type = ViewHelper.getTextViewContent(tv_house);
		}
		 if (ViewHelper.getTextViewContent(tv_acreage).equals("不限")) {
			widespread = "";
		} else {
			widespread = ViewHelper.getTextViewContent(tv_acreage);
		}
		if (ViewHelper.getTextViewContent(tv_type).equals("不限")) {
			property_type = "";
		} else {
			property_type = ViewHelper.getTextViewContent(tv_type);
		}
		// Only the first page is requested: start 0 with Constant.LIST_COUNT items.
		final AjaxParams ajaxParams = HttpParamsBuilder.begin()
				.add("start", 0)
				.add("count", Constant.LIST_COUNT)
				.add("intention_area", intention_area)
				.add("city", person_city)
				.add("house_type", house_type)
				.add("widespread", widespread)
				.add("property_type", property_type)
				.end();
		
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
								
				// project_list is read as a JSON string and parsed by Gson into CustomerProject
				// objects. A missing field gives an empty string and so no list, which, like an
				// empty list, shows a toast instead of a dialog.
				Type listType = new TypeToken<List<CustomerProject>>(){}.getType();
				final List<CustomerProject> list = new Gson().fromJson(
						resp.optString("project_list"),
						listType);
				if (list == null || list.isEmpty()) {
					Toast.makeText(RecommendCustomerAct.this, "没有搜索到楼盘数据", Toast.LENGTH_SHORT).show();
				} else {
					final ArrayList<String> projectList = new ArrayList<String>();
					for (CustomerProject cp : list) {
						projectList.add(cp.getProject_name());
					}
					AddCustomerDialog project_Dialog = new AddCustomerDialog(RecommendCustomerAct.this,
							new AddCustomerDialog.OnSelectListener() {
								@Override
								public void OnSelect(int position) {
									// The shown name and project_id come from the same list entry,
									// so the id later sent with the commission and submit requests
									// matches the name on screen.
									tv_project.setText(list.get(position).getProject_name());
									project_id = list.get(position).getProject_id();
								}
							}, projectList);
					project_Dialog.show();
					project_Dialog.setCanceledOnTouchOutside(true);
				}
				
			}
		}).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/searchPreparationProject",
				ajaxParams);
	}
	
	/**
	 * 选择佣金方案
	 *
	 * @return void
	 */
	private void chooseCommision() {
		// The token and the current project_id are the only parameters.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("project_id", project_id).end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.i(TAG, "佣金方案 resp = " + resp.toString());
				final ArrayList<String> commisionList = new ArrayList<String>();
				// Only the first after_commision entry is offered, but every befor_commision entry
				// becomes its own option. For example, one after entry with after_money 3000 and
				// two staged entries give three options, with 后佣:3000 first.
				JSONArray array = resp.optJSONArray("after_commision");
				JSONArray beforeArray;
				try {
					if (array != null && array.length() > 0) {
						String aft_money = ((JSONObject)array.get(0)).optString("after_money");
						commisionList.add("后佣:" + aft_money);
					}
					beforeArray = resp.optJSONArray("befor_commision");
					for (int i = 0; beforeArray != null && i < beforeArray.length(); i++) {
						String befo_money = ((JSONObject)beforeArray.get(i)).optString("befor_money");
						commisionList.add("分阶段支付:" + befo_money);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				AddCustomerDialog commision_Dialog = new AddCustomerDialog(RecommendCustomerAct.this,
						new AddCustomerDialog.OnSelectListener() {
							@Override
							public void OnSelect(int position) {
								// The chosen label, prefix included, is what the submit methods
								// send as commision_scheme.
								tv_commision.setText(commisionList.get(position));
								
							}
						}, commisionList);
				commision_Dialog.show();
				commision_Dialog.setCanceledOnTouchOutside(true);
			}
		}).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/getCommisionSchemeByOne",
				ajaxParams);
	}


	/**
	 * 处理选择联系人、城市和区域的返回结果
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the form unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				Uri contactData = data.getData();
				// Only the contact's first number is used. The name is filled in even when that
				// number turns out to be empty.
				Contacts contacts = ViewHelper.getContactPhone(this, contactData);
				String[] tel = contacts.getTel();
				if (tel == null || tel.length <= 0) {
					LogUtil.i(TAG, "select contact is null");
				} else {
					// 选择号码
					int defaultIndex = 0;
					et_user_name.setText(contacts.getName());
					String tempTel = tel[defaultIndex];
					if (StringUtil.isEmpty(tempTel)) {
						LogUtil.i(TAG, "tempTel is null");
					} else {
						// The +86 prefix and all whitespace and hyphens are removed, so "+86
						// 131-2345 6789" becomes "13123456789" before isMobileNO checks it at
						// submit.
						if (tempTel.startsWith("+86")) {
							tempTel = tempTel.substring("+86".length());
						}
						final String showTel = tempTel.replaceAll("\\s*", "").replaceAll("-*", "");
						et_phone.setText(showTel);
					}
				}
			}else if (requestCode == 10) {
				String city = data.getStringExtra("city");
				if (StringUtil.isNotEmpty(city)) {
					// A new city makes the zone, project and commission choices stale, so those
					// views go back to 请选择.
					tv_city.setText(city);
					tv_attention.setText("请选择");
					tv_project.setText("请选择");
					tv_commision.setText("请选择");
				}
			} else if (requestCode == 20){
				String zone = data.getStringExtra("zone");
				if (StringUtil.isNotEmpty(zone)) {
					// A new zone resets the project and commission but keeps the city.
					tv_attention.setText(zone);
					tv_project.setText("请选择");
					tv_commision.setText("请选择");
				}
			}
		}
	}
	
	/**
	 * 客户提交方法
	 * @return void
	 */
	public void RemendCustomer() {
		// Validation stops at the first failure: name, then phone presence, then phone format,
		// then commission; only then is the full request built.
		String name = "",tel="", perPrice = "",sex="";
		name = et_user_name.getText().toString().trim();
		tel = et_phone.getText().toString().trim();
		if (ViewHelper.isWidgetEmpty(RecommendCustomerAct.this, et_user_name,"姓名不能为空")) {
			return;
		}
		if (ViewHelper.isWidgetEmpty(RecommendCustomerAct.this, et_phone,"电话不能为空")) {
			return;
		}
		String remarks = "";
		// Remarks are free text, and a note that exactly matches a placeholder word is sent as
		// empty.
		remarks =ViewHelper.getTextViewContent(et_bei_zhu);
		if (ViewHelper.getTextViewContent(et_bei_zhu).equals("不限")  || ViewHelper.getTextViewContent(et_bei_zhu).equals("请选择")) {
			remarks = "";
		} else {
			remarks = ViewHelper.getTextViewContent(et_bei_zhu);
		}
		// Each optional field is sent as its display text, or as an empty string when it shows 不限
		// or 请选择.
		String property_type = ViewHelper.getTextViewContent(tv_type);
		if (ViewHelper.getTextViewContent(tv_type).equals("不限")  || ViewHelper.getTextViewContent(tv_type).equals("请选择")) {
			property_type = "";
		} else {
			property_type = ViewHelper.getTextViewContent(tv_type);
		}
		String house_natrue = ViewHelper.getTextViewContent(tv_house);
		if (ViewHelper.getTextViewContent(tv_house).equals("不限")  || ViewHelper.getTextViewContent(tv_house).equals("请选择")) {
			house_natrue = "";
		} else {
			house_natrue = ViewHelper.getTextViewContent(tv_house);
		}
		String widespread = ViewHelper.getTextViewContent(tv_acreage);
		if (ViewHelper.getTextViewContent(tv_acreage).equals("不限")  || ViewHelper.getTextViewContent(tv_acreage).equals("请选择")) {
			widespread = "";
		} else {
			widespread = ViewHelper.getTextViewContent(tv_acreage);
		}
		String latest_project_name = ViewHelper.getTextViewContent(tv_project);
		if (ViewHelper.getTextViewContent(tv_project).equals("不限")  || ViewHelper.getTextViewContent(tv_project).equals("请选择")) {
			latest_project_name = "";
		} else {
			latest_project_name = ViewHelper.getTextViewContent(tv_project);
		}
		// The city view is sent as area and the zone view as intention_area.
		String area = ViewHelper.getTextViewContent(tv_city);
		if (ViewHelper.getTextViewContent(tv_city).equals("不限")  || ViewHelper.getTextViewContent(tv_city).equals("请选择")) {
			area = "";
		} else {
			area = ViewHelper.getTextViewContent(tv_city);
		}
		String intention_area = ViewHelper.getTextViewContent(tv_attention);
		if (ViewHelper.getTextViewContent(tv_attention).equals("不限")  || ViewHelper.getTextViewContent(tv_attention).equals("请选择")) {
			intention_area = "";
		} else {
			intention_area = ViewHelper.getTextViewContent(tv_attention);
		}
		// Any sex text other than the two labels is sent unchanged.
		sex = tv_sex.getText().toString().trim();
		if (sex.equals("先生")) {
			sex = "男";
		}
		if (sex.equals("女士")) {
			sex = "女";
		}
		
		// The phone format is checked on the trimmed text, only after both empty checks pass.
		if (!ViewHelper.isMobileNO(tel)) {
			ToastUtil.show(RecommendCustomerAct.this, "手机号码格式不正确");
			return;
		}
		
		// A commission scheme is required in both submit paths.
		if (tv_commision.getText().toString().equals("请选择")) {
			Toast.makeText(RecommendCustomerAct.this, "请选择佣金方案", Toast.LENGTH_SHORT).show();
			return; 
		}
		
		final AjaxParams params = HttpParamsBuilder.begin()
				.addToken()
				.add("tel", tel)
				.add("customer_name", name)
				.add("project_id", project_id)
				.add("commision_scheme", ViewHelper.getTextViewContent(tv_commision))
				.add("property_type", property_type)
				.add("house_natrue", house_natrue)
				.add("widespread", widespread)
				.add("latest_project_name", latest_project_name)
				.add("area", area)
				.add("intention_area", intention_area)
				.add("sex", sex)
				.add("remark", remarks).end();
		// The price is split on '-'. For example, 100-200 sends begin 100 and end 200; a label
		// with no '-', such as 300, sends begin 300 and end "-"; a placeholder sends both as
		// empty; and an empty label adds neither key.
		perPrice = ViewHelper.getTextViewContent(tv_price);
		if (perPrice.equals("不限")  || perPrice.equals("请选择")) {
			params.put("absorb_price_begin", "");
			params.put("absorb_price_end", "");
		} else {
			if (StringUtil.isNotEmpty(perPrice)){
				String[] arr = ViewHelper.getTextViewContent(tv_price).split("-");
				params.put("absorb_price_begin", arr[0]);
				if (arr.length >= 2){
					params.put("absorb_price_end", arr[1]);
				} else {
					params.put("absorb_price_end", "-");
				}
			}
		}
		// is_exist is always sent as "0" here; the is_exist field is not read.
		params.put("is_exist", "0");
		
		// On success the caller receives RESULT_OK and this activity finishes.
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.i(TAG, "推荐客户,resp = " + resp.toString());
				ToastUtil.show(RecommendCustomerAct.this, "推荐客户成功");
				setResult(RESULT_OK);
				finish();
			}
		}).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/preparation/preparationCustomer", params);
	}
	/**
	 * Quick submit: it runs the same name, phone and commission checks as RemendCustomer but sends
	 * only tel, customer_name, project_id, commision_scheme and sex to the same endpoint, so
	 * project_id must already hold the chosen project.
	 */
	public void QuickRemendCustomer() {
		String name = "",tel="", sex="";
		name = et_user_name.getText().toString().trim();
		tel = et_phone.getText().toString().trim();
		if (ViewHelper.isWidgetEmpty(RecommendCustomerAct.this, et_user_name,"姓名不能为空")) {
			return;
		}
		if (ViewHelper.isWidgetEmpty(RecommendCustomerAct.this, et_phone,"电话不能为空")) {
			return;
		}
		// The sex mapping matches RemendCustomer.
		sex = tv_sex.getText().toString().trim();
		if (sex.equals("先生")) {
			sex = "男";
		} 
		if (sex.equals("女士")) {
			sex = "女";
		}
		
		if (!ViewHelper.isMobileNO(tel)) {
			ToastUtil.show(RecommendCustomerAct.this, "手机号码格式不正确");
			return;
		}
		
		if (tv_commision.getText().toString().equals("请选择")) {
			Toast.makeText(RecommendCustomerAct.this, "请选择佣金方案", Toast.LENGTH_SHORT).show();
			return; 
		}
		
		final AjaxParams params = HttpParamsBuilder.begin()
				.addToken()
				.add("tel", tel)
				.add("customer_name", name)
				.add("project_id", project_id)
				.add("commision_scheme", ViewHelper.getTextViewContent(tv_commision))
				.add("sex", sex).end();
		
		// is_exist is "0" here too, matching the full submit.
		params.put("is_exist", "0");
		
		// Success handling is the same as in RemendCustomer: a toast, then RESULT_OK, then finish.
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.i(TAG, "快速推荐客户,resp = " + resp.toString());
				ToastUtil.show(RecommendCustomerAct.this, "推荐客户成功");
				setResult(RESULT_OK);
				finish();
			}
		}).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/preparation/preparationCustomer", params);
	}
}
