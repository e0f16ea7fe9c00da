/*
 * Shows the agent's commission balance and a paged list of customers filtered by a commission
 * state, chosen from radio buttons built at run time. Startup fetches the available states and
 * adds one radio button per state, with an id of the state plus 1000. It then checks the first
 * button, and the check-change listener turns the id back into a state and loads page one. Each
 * list response also refreshes the balance and the account-set flag, which are handed to the
 * extraction screen. The paging offset, current state and total count are shared by the loader,
 * the pull listeners and the activity-result handler.
 */
package com.welvavo.agent.ui.commission;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.ui.customer.CustomerDetailAct;
import com.welvavo.agent.ui.main.CustomerFragment;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.widget.ShadowScrollView;
import com.welvavo.agent.widget.ThemeTextView;
import com.welvavo.agent.widget.XListView;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 佣金界面
 * 
 */
public class CommissionHomeAct extends BaseAct implements View.OnClickListener {
	/**
	 * 我的佣金
	 */
	public static final String ACTION_TAB_COMMISSION = "com.welvavo.agent.tab.commission";

	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;

	@ViewInject(id = R.id.top_text)
	private TextView top_text;

	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;

	@ViewInject(id = R.id.commission_type_radio)
	private RadioGroup commission_type_radio;

	@ViewInject(id = R.id.commission_list)
	private XListView commission_list;

	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;
	
	@ViewInject(id = R.id.type_scroll_view)
	private ShadowScrollView type_scroll_view;
    
	@ViewInject(id = R.id.shadow_left)
	private ImageView shadow_left;
	
	@ViewInject(id = R.id.shadow_right)
	private ImageView shadow_right;
	
	@ViewInject(id = R.id.my_commission_num)
	private TextView my_commission_num;
	
	@ViewInject(id = R.id.my_commission_hint)
	private TextView my_commission_hint;
	
	@ViewInject(id = R.id.my_commission_extraction)
	private TextView my_commission_extraction;

	/**
	 * item的颜色
	 */
	private ColorStateList categoryTextColor;

	/**
	 * Starts at -1 so the first checked button always differs and triggers a load, unless the
	 * server returns a state of -1.
	 */
	private int now_state = -1;

	private List<Customer> mList;

	/**
	 * Shared with the customer list screen and renders mList directly, so changes to mList appear
	 * only after notifyDataSetChanged.
	 */
	private CustomerFragment.CustomerAdapter mAdapter;

	/**
	 * Offset of the next page: reset to 0 for a fresh load, set to the loaded item count for load
	 * more, and read again in the response to decide between replacing and appending.
	 */
	private int mStart;
	
	private LayoutInflater inflater;
	
	/**
	 * 客户列表的总个数
	 */
	private int total_count;
	/**
	 * 是否设置过提取账户
	 */
	private int is_set_account;
	
	/**
	 * 余额
	 */
	private String balance_money;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_commission_home);
	}

	@Override
	protected void initData() {
		inflater = LayoutInflater.from(this);
		top_title.setText(R.string.mine_commission);
		top_text.setText(R.string.commission_record);
		
		mList = new ArrayList<Customer>();
		mAdapter = new CustomerFragment.CustomerAdapter(this, R.layout.customer_item, mList);
		commission_list.setAdapter(mAdapter);
		commission_list.setFocusable(false);
		// Theme index 0 picks the first text selector; any other index picks the second.
		int themeIndex = ThemeScheme.getTheme(this);
		if (themeIndex == 0) {
			categoryTextColor = getResources().getColorStateList(
					R.color.selector_category_text_1);
		} else {
			categoryTextColor = getResources().getColorStateList(
					R.color.selector_category_text_2);
		}

		// Only the state list is requested here; the first customer page loads once a state button
		// gets checked.
		getStateCount();
	}

	/**
	 * 查询订单的各种状态
	 * 
	 */
	private void getStateCount() {
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject result, Bundle arg1) {
				Type listType = new TypeToken<List<StateType>>() {
				}.getType();
				List<StateType> list = new Gson()
				.fromJson(result.optString("list"), listType);
				for(int i =0; i<list.size(); i++){
					RadioButton rb=(RadioButton)inflater.inflate(R.layout.commission_type_item, commission_type_radio, false);
					// 按钮 id 为状态值加 1000
					rb.setId(list.get(i).getState()+1000);
					rb.setText(list.get(i).getState_name());
					LogUtil.i(TAG, "wwwwwww = --------------dsddddd"
							+ list.get(i).getState());
					rb.setTextColor(categoryTextColor);
					// The first button is checked before it is added, so adding it makes the group
					// report it as checked and the listener loads that state's first page; an
					// empty state list adds no buttons and loads no customers.
					if(i==0){
						rb.setChecked(true);
					}
					commission_type_radio.addView(rb);
				}
				// Shadows and the divider appear only after a successful state response, with the
				// left shadow selected, matching the scrollToLeft case.
				shadow_left.setVisibility(View.VISIBLE);
				shadow_left.setSelected(true);
				shadow_right.setVisibility(View.VISIBLE);
				findViewById(R.id.commission_home_line).setVisibility(View.VISIBLE);
			}
		}).sendRequest(
				"http://203.0.113.10:8080/fangduoduo/rest/commissionwithdraw/statisticsPreparationStateCount",
				ajaxParams);

	}

	/**
	 * Loads one page of customers for the given state. is_dialog shows the list's own progress
	 * view, is_add keeps mStart for appending instead of resetting it, and showDialog is passed on
	 * to CommonHttp.
	 */
	private void getData(boolean is_dialog, final boolean is_add,
			boolean showDialog, final int state) {
		LogUtil.i(TAG, "-------------------------------mmmm is" + state);
		if (is_dialog) {
			commission_list.showProgressView();
		}
		if (!is_add) {
			mStart = 0;
		}
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("start", mStart).add("count", Constant.LIST_COUNT)
				.add("state", state).end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject result, Bundle arg1) {
				total_count = result.optInt("total_count");
				// The pattern always keeps two decimals: 3 becomes "3.00" and 12.5 becomes
				// "12.50".
				DecimalFormat   df   = new   java.text.DecimalFormat("######0.00");  
				balance_money = df.format(result.optDouble("balance_money"));
				my_commission_num.setText(balance_money);
				is_set_account = result.optInt("is_set_account");
				// The hint is only ever shown here; it is hidden after a RESULT_OK from the
				// account screen.
				if(is_set_account == 0){
					my_commission_hint.setVisibility(View.VISIBLE);
				}
				Type listType = new TypeToken<List<Customer>>() {
				}.getType();
				List<Customer> list = new Gson()
						.fromJson(result.optString("customer_list"), listType);

				// mStart is read when the response arrives, so a page requested at offset 0
				// replaces the list and any other offset appends to it.
				if (mStart == 0) {
					mList.clear();
				}
				mList.addAll(list);

				mAdapter.notifyDataSetChanged();
				commission_list.setEmptyView(list_empty);
				commission_list.stopRefresh();
				commission_list.stopLoadMore();

				// Example: with total_count 25 and 20 items loaded, load more is enabled; at 25
				// items it is disabled.
				if (mList.size() < total_count) {
					commission_list.setPullLoadEnable(true);
				} else {
					commission_list.setPullLoadEnable(false);
				}

			}
		}).showDialog(showDialog).sendRequest(
				"http://203.0.113.10:8080/fangduoduo/rest/commissionwithdraw/getOngoingCustomerList",
				ajaxParams);
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		top_text.setOnClickListener(this);
		top_text.setVisibility(View.VISIBLE);
		
		my_commission_extraction.setOnClickListener(this);
		
		// Each shadow's selected state tracks which end of the state strip is in view; both are
		// unselected in the middle.
		type_scroll_view.setScrollEvent(new ShadowScrollView.OnScrollEvent() {

			@Override
			public void scrollToRight() {
				shadow_left.setSelected(false);
				shadow_right.setSelected(true);
			}

			@Override
			public void scrollToLeft() {
				shadow_left.setSelected(true);
				shadow_right.setSelected(false);
			}

			@Override
			public void scrollToCenter() {
				shadow_left.setSelected(false);
				shadow_right.setSelected(false);
			}
		});

		commission_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getData(false, false, false, now_state);
			}

			@Override
			public void onLoadMore() {
				// The adapter count is the number of items already loaded and becomes the next
				// offset, so with 20 of 25 loaded the next request starts at 20.
				int size = mAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					mStart = size;
					getData(false, true, false, now_state);
				}
			}
		});

		commission_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long arg3) {
				Customer customer = mList.get(position);
				Intent intent = new Intent(CommissionHomeAct.this,
						CustomerDetailAct.class);
				intent.putExtra("customer_id", customer.getCustomer_id());
				// Started with request code 1, so a RESULT_OK return reloads the first page of the
				// current state.
				startActivityForResult(intent, 1);
			}
		});

		commission_type_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogUtil.i(TAG, "checkid = --------------ssss"
						+ checkedId);
				// Re-checking the current state does nothing; a new state resets paging and
				// reloads with the dialog shown.
				if (now_state != checkedId - 1000) {
					now_state = checkedId - 1000;
					mStart = 0;
					getData(false, false, true, now_state);
				}

			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads. Code 1 comes from the customer detail screen and code 2 from the
		// account screen, which also hides the set-account hint.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				mStart = 0;
				getData(false, false, true, now_state);
				break;
			case 2:
				my_commission_hint.setVisibility(View.GONE);
				mStart = 0;
				getData(false, false, true, now_state);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_commission_extraction:
			Intent intent = new Intent(CommissionHomeAct.this, AccountSetAct.class);
			// balance_money stays null and is_set_account stays 0 until the first list response
			// arrives.
			intent.putExtra("amount", balance_money);
			intent.putExtra("is_set_account", is_set_account);
			startActivityForResult(intent, 2);
			break;	
		case R.id.btn_back:
			finish();
			break;
		case R.id.top_text:
			Intent intent2 = new Intent(CommissionHomeAct.this, CommissionOrderAct.class);
			// Opens the commission records screen with type "3"; it is not started for a result,
			// so returning from it does not reload.
			intent2.putExtra("type", "3");
			startActivity(intent2);
			break;
		}

	}

	/**
	 * 订单所有状态的数据类
	 * 
	 */
	public class StateType {
		/**
		 * Gson fills these fields from each element of the "list" array in the state response.
		 */
		private int state;

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		private String state_name;

		public String getState_name() {
			return state_name;
		}

		public void setState_name(String state_name) {
			this.state_name = state_name;
		}

		private String count;

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}
	}

	@Override
	public void onThemeSwitch(int styleIndex) {

	}

}
