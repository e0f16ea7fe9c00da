/*
 * Shows the agent's customers as a paged list loaded from a server endpoint, with pull-to-refresh,
 * load-more, row actions and a search entry. getCustomerList is the single loader: a refresh
 * resets the offset mStart to 0 and the response replaces mList, while load-more sets mStart to
 * the loaded row count and the response is appended. total_count from the server decides whether
 * load-more stays enabled. Push broadcasts and item clicks redraw rows so that unread dots follow
 * PushMessageHelper. Any child screen that returns RESULT_OK for request code 1 triggers a reload
 * from the first page.
 */
package com.welvavo.agent.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.customer.CustomerDetailAct;
import com.welvavo.agent.ui.customer.CustomerEditAct;
import com.welvavo.agent.ui.customer.CustomerSearchAct;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.PushMessageHelper;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ConfirmDialog;
import com.welvavo.agent.widget.ThemeBgTextView;
import com.welvavo.agent.widget.ThemeImageView;
import com.welvavo.agent.widget.ThemeTextView;
import com.welvavo.agent.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CustomerFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(id=R.id.top_title)
	private ThemeTextView top_title;
	
	@ViewInject(id=R.id.ic_no_data)
	private ImageView ic_no_data;
	
	@ViewInject(id=R.id.btn_to_search)
	private TextView btn_to_search;
	
	@ViewInject(id=R.id.customer_list_view)
	private XListView customer_list_view;

	/**
	 * Server-reported total number of customers, compared against the loaded size to decide
	 * whether more pages exist.
	 */
	private int total_count;
	private List<Customer> mList;
	private CustomerAdapter mAdapter;
	
	private MainAct mAct;
	/**
	 * Offset sent as "start": onLoadMore sets it to the adapter count, a non-append call resets it
	 * to 0, and the success handler reads it to choose between replacing and appending.
	 */
	private int mStart;
	
	private PushMessageHelper pushMessageHelper;
	/**
	 * Registered in onCreate and unregistered in onDestroy; any broadcast carrying a non-empty
	 * "key" rebinds the rows so the unread dots are re-read.
	 */
	private BroadcastReceiver pushMsgReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				String key = intent.getStringExtra("key");
				if (StringUtil.isNotEmpty(key)) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainAct, otherwise this cast throws; mAct is needed for the shared
		// gotCustomerList flag and for dialogs and toasts.
		mAct = (MainAct) activity;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_customer, container,
				false);
		return view;
	}

	@Override
	protected void initData() {
		// The adapter holds this same list, so every later change to mList must be followed by
		// notifyDataSetChanged.
		mList = new ArrayList<Customer>();
		mAdapter = new CustomerAdapter(getActivity(), R.layout.customer_item, mList);
		customer_list_view.setAdapter(mAdapter);
		
		// Opens the edit screen with the row's phone number under request code 1, so a RESULT_OK
		// there reloads the list.
		mAdapter.setPreparationListener(new onPreparationListener() {
			
			@Override
			public void onPreparation(String tel) {
				Intent intent = new Intent(getActivity(), CustomerEditAct.class);
				intent.putExtra("tel", tel);
				startActivityForResult(intent, 1);
			}
		});
		
		top_title.setText(R.string.main_tab_3);
	}

	/**
	 * showProgress shows the list's progress view; append false restarts at offset 0 so the
	 * response replaces the list.
	 */
	private void getCustomerList(boolean showProgress, boolean append) {
		if (showProgress)
			customer_list_view.showProgressView();

		if (!append) {
			mStart = 0;
		}
		
		AjaxParams params = HttpParamsBuilder.begin().addToken()
				.add("start", mStart).add("count", Constant.LIST_COUNT).end();
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// Marks the list as loaded on the activity so later refreshView calls do nothing.
				mAct.gotCustomerList = true;
				total_count = resp.optInt("total_count");
				Type listType = new TypeToken<List<Customer>>() {
				}.getType();
				List<Customer> list = new Gson().fromJson(
						resp.optString("customer_list"), listType);
				
				// An offset of 0 means a fresh load, so old rows are dropped before the page is
				// added; any other offset appends.
				if(mStart == 0)
					mList.clear();
				
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				
				if(mList.isEmpty()) {
					ic_no_data.setVisibility(View.VISIBLE);
				}else {
					ic_no_data.setVisibility(View.GONE);
				}
				
				// Both indicators are stopped because the same handler serves refresh and
				// load-more.
				customer_list_view.stopRefresh();
				customer_list_view.stopLoadMore();

				// For example, with total_count 25, load-more stays enabled at 20 loaded rows and
				// is disabled once 25 are loaded.
				if (mList.size() < total_count) {
					customer_list_view.setPullLoadEnable(true);
				} else {
					customer_list_view.setPullLoadEnable(false);
				}
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// On business failure or connection error only the indicators stop; the rows
				// already shown stay unchanged.
				super.onBusinessFail(resp, extras);
				customer_list_view.stopRefresh();
				customer_list_view.stopLoadMore();
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				customer_list_view.stopRefresh();
				customer_list_view.stopLoadMore();
			}
		}).showDialog(false).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/customerList", params);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushMessageHelper = new PushMessageHelper(getActivity());
		IntentFilter intentFilter = new IntentFilter("com.agent.pushmsg.action");
		// Registered on the activity, so the matching unregister in onDestroy is required to
		// release the receiver.
		getActivity().registerReceiver(pushMsgReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(pushMsgReceiver);
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}

	/**
	 * Lets the static adapter hand a row's phone number back to the fragment without holding a
	 * fragment reference.
	 */
	public static interface onPreparationListener {
		void onPreparation(String tel);
	}
	
	/**
	 * index is the row position captured at long-press time; on success that position is removed
	 * locally instead of reloading the list.
	 */
	private void deleteCustom(Customer customer, final int index) {
		AjaxParams params = HttpParamsBuilder.begin().addToken().add("customer_preparation_id", customer.getCustomer_preparation_id()).end();
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(mAct, "删除客户成功");
				mList.remove(index);
				mAdapter.notifyDataSetChanged();
			}
		}).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/delPreparationByPreparationId", params);
	}

	/**
	 * Binds customer rows and handles the dial and preparation buttons through one shared click
	 * handler keyed by view id.
	 */
	public static class CustomerAdapter extends CommonAdapter<Customer>
			implements View.OnClickListener {
		private onPreparationListener mListener;
		private Context mContext;
		/**
		 * Public so onThemeSwitch can update it before rebinding; convert applies it to the themed
		 * widgets.
		 */
		public int themeIndex;
		
		private PushMessageHelper pushMessageHelper;
		
		public CustomerAdapter(Context context, int layoutId,
				List<Customer> datas) {
			super(context, layoutId, datas);
			mContext = context;
			themeIndex = ThemeScheme.getTheme(context);
			
			pushMessageHelper = new PushMessageHelper(context);
		}
		
		public void setPreparationListener(onPreparationListener listener){
			mListener = listener;
		}

		@Override
		public void convert(ViewHolder holder, Customer t) {
			holder.setText(R.id.customer_item_name, t.getCustomer_name());
			holder.setText(R.id.customer_item_time, t.getUpdate_time());
			
			TextView customer_item_state = holder.getView(R.id.customer_item_state);
			// The state label is shown only when is_overdue is exactly "0"; null, empty or any
			// other value hides it.
			if(StringUtil.isNotEmpty(t.getIs_overdue()) && 
					TextUtils.equals("0", t.getIs_overdue())){
				customer_item_state.setVisibility(View.VISIBLE);
			}else{
				customer_item_state.setVisibility(View.GONE);
			}
			
			String showName = t.getLatest_project_name();
			holder.setText(R.id.customer_item_project, 
					t.getLatest_project_phase()+"("+showName+")");
			
			// The four appenders fill one buffer; if none adds anything, the row shows the
			// "complete customer info" prompt instead.
			StringBuffer purposeBuffer = new StringBuffer();
			t.appendTotalPrice(purposeBuffer);
			t.appendIntentionArea(purposeBuffer);
			t.appendHouseNatrue(purposeBuffer);
			t.appendPeripheralConfig(purposeBuffer);
			if (StringUtil.isEmpty(purposeBuffer)) {
				holder.setText(R.id.customer_item_purpose,
						mContext.getString(R.string.complete_customer_info));
			} else {
				holder.setText(R.id.customer_item_purpose,
						purposeBuffer.toString());
			}

			ThemeImageView customer_item_dial = holder
					.getView(R.id.customer_item_dial);
			// The row position is stored as a tag so the shared onClick can look the customer up
			// again.
			customer_item_dial.setTag(holder.getPosition());
			customer_item_dial.setOnClickListener(this);

			ThemeBgTextView customer_item_preparation = holder
					.getView(R.id.customer_item_preparation);
			customer_item_preparation.setTag(holder.getPosition());
			customer_item_preparation.setOnClickListener(this);
			TextView customer_item_phase = holder.getView(R.id.customer_item_phase);
			customer_item_phase.setText(t.getLatest_project_phase());

			TextView customer_item_tel = holder.getView(R.id.customer_item_tel);
			// The preparation button and phase label are hidden on every bind, after their text
			// and listener are set.
			customer_item_preparation.setVisibility(TextView.GONE);
			customer_item_phase.setVisibility(TextView.GONE);
			
			customer_item_tel.setText(t.getTel());

			customer_item_dial.switchTheme(themeIndex);
			customer_item_preparation.switchTheme(themeIndex);
			
			ImageView iv_dot_6 = holder.getView(R.id.iv_dot_6);
			// A true readable flag for this customer shows the dot; opening the detail screen sets
			// the flag to false.
			if (pushMessageHelper.getReadable(t.getCustomer_id())) {
				iv_dot_6.setVisibility(View.VISIBLE);
			}else {
				iv_dot_6.setVisibility(View.GONE);
			}
		}

		private SpannableString getSpanString(String str, String count) {
			String startBracket = "  (";
			String endBracket = ")";
			String whole = str + startBracket + count + endBracket;
			SpannableString spanString = new SpannableString(whole);
			spanString.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.project_price)), str.length(),
					whole.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		}

		@Override
		public void onClick(View v) {
			// Reads the Integer position that convert stored in the tag.
			int index = (Integer) v.getTag();
			Customer customer = getItem(index);
			String tel = customer.getTel();
			switch (v.getId()) {
			case R.id.customer_item_dial:
				ViewHelper.toDialView(mContext, tel);
				break;
			case R.id.customer_item_preparation:
				// The listener is only present after setPreparationListener, so taps before that
				// do nothing.
				if (null != mListener)
					mListener.onPreparation(tel);
				break;
			}
		}
	}
	
	@Override
	protected void initEvent() {
		customer_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Customer customer = mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), CustomerDetailAct.class);
				intent.putExtra("customer_id", customer.getCustomer_id());
				intent.putExtra("customer_state", customer.getIs_overdue());
				startActivityForResult(intent, 1);
				
				// Clears the customer's unread flag and rebinds the rows so the dot disappears.
				pushMessageHelper.setReadable(customer.getCustomer_id(), false);
				mAdapter.notifyDataSetChanged();
			}
		
		});
		//客户删除
		customer_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final Customer customer = mAdapter.getItem(position);
				// Deletion is sent only on confirm; cancel just closes the dialog.
				ConfirmDialog dialog = new ConfirmDialog(mAct, new ConfirmDialog.OnConfirmListener() {
					
					@Override
					public void onConfirm() {
						deleteCustom(customer, position);
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				dialog.show();
				dialog.setConfirmText("确定删除该客户？");
				dialog.setConfirmTitle("提示");
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		
		btn_to_search.setOnClickListener(this);

		customer_list_view
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						getCustomerList(false, false);
					}

					@Override
					public void onLoadMore() {
						// Stops once the adapter count reaches total_count; otherwise the next
						// request starts at the current count, e.g. 20 loaded rows give start 20.
						int size = mAdapter.getCount();
						if (size >= total_count) {
							LogUtil.i(TAG, "no more data...");
						} else {
							mStart = size;
							getCustomerList(false, true);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_to_search:
			Intent intent = new Intent(mAct, CustomerSearchAct.class);
			startActivityForResult(intent, 1);
			break;
		default:break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Detail, edit and search screens are all started with request code 1, so a RESULT_OK from
		// any of them reloads from the first page with the progress view.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
			case 1: 
				getCustomerList(true, false);
				break;
			}
		}
	}
	
	public void refreshView(){
		// Skips the request once any load has succeeded, so switching back to this tab does not
		// refetch.
		if(mAct.gotCustomerList)
			return;
		getCustomerList(true, false);
	}

	@Override
	public void onThemeSwitch(int index) {
		// Stores the new theme on the adapter and rebinds so the themed buttons in each row are
		// restyled.
		mAdapter.themeIndex = index;
		mAdapter.notifyDataSetChanged();
		
		top_title.switchTheme(index);
	}

}
