/*
 * Shows the agent's customers in a pull-to-refresh list, fetched from the server page by page by
 * state filter and name search, sorted by pinyin and grouped under first-letter headers. The
 * fields mList, mStart and total_count are shared between getCustomerList, the load-more listener
 * and CustomerAdapter. A call that does not append resets mStart to 0 so the response replaces the
 * list; load-more sets mStart to the current row count so the response is added to it. The state
 * list fetched in initData fills the filter popup, and a pick there sets currentState for later
 * reloads. A broadcast receiver, registered in onCreate and removed in onDestroy, redraws rows so
 * unread dots follow PushMessageHelper.
 */
package com.welvavo.agent.ui.new_fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.entity.StateType;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.customer.CustomerDetailAct;
import com.welvavo.agent.ui.new_activity.RecommendCustomerAct;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.PushMessageHelper;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ConfirmDialog;
import com.welvavo.agent.widget.QuickIndexBar;
import com.welvavo.agent.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 客户
 */
public class CustomFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.lv_customListView)
	private XListView lv_custom;

	@ViewInject(id = R.id.quickIndexBar)
	private QuickIndexBar mQuickIndexBar;

	@ViewInject(id = R.id.ic_no_data)
	private ImageView ic_no_data;

	@ViewInject(id = R.id.currentWord)
	private TextView currentWord;

	@ViewInject(id = R.id.iv_add_custom)
	private ImageView iv_add_custom;

	@ViewInject(id = R.id.rl_search)
	private RelativeLayout rl_search;

	@ViewInject(id = R.id.rl_select)
	private RelativeLayout rl_select;

	/**
	 * True while the search box mode is shown. A click on rl_select sets it false, and the next
	 * rl_search click uses that to clear the text and reset currentState.
	 */
	public boolean isShowSearch = true;

	@ViewInject(id = R.id.tv_search_name)
	private TextView tv_search_name;

	@ViewInject(id = R.id.tv_selected_name)
	private TextView tv_selected_name;

	@ViewInject(id = R.id.iv_select_icon)
	private ImageView iv_select_icon;

	@ViewInject(id = R.id.iv_search_icon)
	private ImageView iv_search_icon;

	@ViewInject(id = R.id.et_search_custom)
	private EditText et_search_custom;

	/**
	 * Index of the picked row in mStateList, not a server state code; passed to setDefSelect so
	 * the popup reopens with the same row marked.
	 */
	public int selectedState = 0; // 当前选中的条目

	public int AllState = -2; // 所有客户状态码
	public int currentState = AllState; // 当前状态

	/**
	 * The one list the adapter renders. It is cleared, appended to, sorted and removed from in
	 * place, and notifyDataSetChanged follows, so the adapter, the index bar and the click
	 * handlers all read the same positions.
	 */
	private List<Customer> mList;
	private CustomerAdapter mAdapter;
	/**
	 * Offset sent as "start"; zero at response time makes the response replace mList instead of
	 * adding to it.
	 */
	private int mStart;
	private MainAct mAct;
	/**
	 * Server-side total from the last list response; compared with the row count to decide whether
	 * load-more stays enabled.
	 */
	private int total_count;

	public PopupWindow mPopWindow;
	public ListView mLv_select;
	public SelectAdapter mSelectAdapter;
	/**
	 * Null until getStateList succeeds; SelectAdapter.getCount returns 0 in that case, so the
	 * popup shows no rows.
	 */
	public ArrayList<StateType> mStateList;

	// 查询条件
	private String searchString = "";

	private PushMessageHelper pushMessageHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not MainAct; mAct is used for dialogs and to
		// set gotCustomerList after a load.
		mAct = (MainAct) activity;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_coustom, container,
				false);
		return view;
	}

	@Override
	protected void initData() {
		// 初始化适配器
		mList = new ArrayList<Customer>();
		mAdapter = new CustomerAdapter(getActivity(), R.layout.new_item_custom,
				mList);
		lv_custom.setAdapter(mAdapter);
		// 获取客户状态列表
		getStateList();
		// First page with currentState, which starts as AllState, and no name filter.
		getCustomerList(false, false, currentState, "");

		// 字母缩放效果
		ViewHelper.setScaleX(currentWord, 0);
		ViewHelper.setScaleY(currentWord, 0);
	}

	@Override
	protected void initEvent() {
		iv_add_custom.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		rl_select.setOnClickListener(this);

		// 快速索引
		mQuickIndexBar.setOnTouchLetterListener(new QuickIndexBar.OnTouchLetterListener() {

			@Override
			public void onTouchLetter(String letter) {

				// Linear scan for the first row whose pinyin starts with the touched letter; since
				// mList is sorted by pinyin this is the top of that letter's group. For example,
				// with pinyins "an", "chen", "cui", touching "c" selects index 1. The match is
				// case-sensitive.
				for (int i = 0; i < mList.size(); i++) {
					String firstWord = mList.get(i).getPinyin().charAt(0) + "";

					if (letter.equals(firstWord)) {

						// 找到新的条目，就 把条目滚动到屏幕的第一条
						lv_custom.setSelection(i);
						break;
					}
				}

				// 显示最中间的字母提示
				showCurrentWord(letter);
			}
		});

		// 客户列表item点击事件
		lv_custom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Customer customer = mList.get(position);
				Intent intent = new Intent(getActivity(),
						CustomerDetailAct.class);
				intent.putExtra("customer_id", customer.getCustomer_id());
				intent.putExtra("customer_state", customer.getIs_overdue()); // 传递客户状态码
				// Request code 1 is shared with the add-customer screen; onActivityResult reloads
				// the list when either returns RESULT_OK.
				startActivityForResult(intent, 1);

				// 设置条目是否已读状态
				pushMessageHelper.setReadable(customer.getCustomer_id(), false);
				mAdapter.notifyDataSetChanged();
			}
		});

		// 长按删除预备客户
		lv_custom.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The id and the position are captured now; the position is used again only after
				// the server confirms the delete.
				final String perparation_id = mList.get(position)
						.getCustomer_preparation_id();
				ConfirmDialog dialog = new ConfirmDialog(mAct,
						new ConfirmDialog.OnConfirmListener() {

							@Override
							public void onConfirm() {
								deleteCustom(perparation_id, position);
							}

							@Override
							public void onCancel() {
							}
						});
				dialog.show();
				dialog.setConfirmText("确定删除该客户？");
				dialog.setConfirmTitle("提示");
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		// 刷新加载
		lv_custom.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getCustomerList(false, false, currentState, searchString);
			}

			@Override
			public void onLoadMore() {

				// Adapter count equals mList size. For example, with 20 rows loaded and
				// total_count 45, mStart becomes 20 and the next page is appended; at 45 of 45
				// nothing is requested.
				int size = mAdapter.getCount();
				if (size < total_count) {
					mStart = size;
					getCustomerList(false, true, currentState, searchString);
				}
			}
		});

		et_search_custom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stored so refresh and load-more reuse it. Every edit requests a fresh first page
				// with AllState, whatever currentState holds.
				searchString = s.toString().trim();
				getCustomerList(false, false, AllState, searchString);
			}
		});
	}

	/**
	 * True while the hint is grown, so touching further letters only changes its text instead of
	 * restarting the grow animation.
	 */
	private boolean isScale = false;
	private Handler handler = new Handler();

	/**
	 * 显示当前正在滚动的首字母
	 * 
	 * @param letter
	 *            当前正在滚动的首字母
	 */
	protected void showCurrentWord(String letter) {
		currentWord.setText(letter);

		// 根据字母, 显示一个执行放大的动画
		if (!isScale) {
			isScale = true;
			// 让这个textview执行一个缩放动画
			ViewPropertyAnimator.animate(currentWord).scaleX(1.0f)
					.setInterpolator(new OvershootInterpolator())
					.setDuration(450).start();
			ViewPropertyAnimator.animate(currentWord).scaleY(1.0f)
					.setInterpolator(new OvershootInterpolator())
					.setDuration(450).start();

		}

		// Drops the pending shrink so continuous touches keep the hint visible; it shrinks 1500 ms
		// after the last touch.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ViewPropertyAnimator.animate(currentWord).scaleX(0.0f)
						.setDuration(450).start();
				ViewPropertyAnimator.animate(currentWord).scaleY(0.0f)
						.setDuration(450).start();
				isScale = false;
			}
		}, 1500);
	}

	/**
	 * 删除预备客户
	 * 
	 * @param preparation_id
	 * @param index
	 */
	private void deleteCustom(String preparation_id, final int index) {
		// The list is not fetched again on success; only the row at the index captured at long
		// press is removed locally.
		AjaxParams params = HttpParamsBuilder.begin().addToken()
				.add("customer_preparation_id", preparation_id).end();

		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(mAct, "删除客户成功");

				mList.remove(index);
				mAdapter.notifyDataSetChanged();
			}
		}).showDialog(false).canCancel(false)
				.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/delPreparationByPreparationId", params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because the item-click handler and the receiver path depend on it.
		pushMessageHelper = new PushMessageHelper(getActivity());

		// 创建广播接收器
		IntentFilter intentFilter = new IntentFilter("com.agent.pushmsg.action");
		// Registered on the host activity; the matching unregister is in onDestroy.
		getActivity().registerReceiver(pushMsgReceiver, intentFilter);
	}

	private BroadcastReceiver pushMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only a non-empty "key" extra triggers the redraw, which rebinds rows without
				// fetching data again.
				String key = intent.getStringExtra("key");
				if (StringUtil.isNotEmpty(key)) {
					// 有推送消息，刷新客户列表
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(pushMsgReceiver); // 解绑广播接收器
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from either the detail or the add screen reloads the first page with the
		// current state and no name filter.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 刷新客户列表
				getCustomerList(false, false, currentState, "");

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onThemeSwitch(int index) {

	}

	/**
	 * Public hook for the host to reload the first page with the current state filter.
	 */
	public void refreshView() {
		// 刷新客户列表
		getCustomerList(false, false, currentState, "");
	}

	/**
	 * 获取客户状态列表
	 */
	private void getStateList() {
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
		new CommonHttp(mAct, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// TypeToken keeps the generic element type for Gson; Gson builds an ArrayList for
				// a List type by default, which the cast relies on.
				Type listType = new TypeToken<List<StateType>>() {
				}.getType();
				mStateList = (ArrayList<StateType>) new Gson().fromJson(
						resp.optString("list"), listType);

			}
		}).showDialog(false)
				.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/commissionwithdraw/statisticsPreparationStateCount", ajaxParams);
	}

	/**
	 * 获取客户列表
	 * 
	 * @param showProgress
	 *            是否显示进度
	 * @param append
	 *            是否追加数据
	 */
	private void getCustomerList(final boolean showProgress,
			final boolean append, int state, String customer_name) {
		// Every call in this class passes false, so the progress view is never shown from here.
		if (showProgress) {
			lv_custom.showProgressView();
		}
		// Resetting here makes onBusinessSuccess clear mList, because it checks mStart when the
		// response arrives.
		if (!append) {
			mStart = 0;
		}

		AjaxParams params = HttpParamsBuilder.begin().addToken()
				.add("start", mStart).add("count", Constant.LIST_COUNT).add("state", state)
				.add("customer_name", customer_name).end();

		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.i(TAG, "客户列表:resp = " + resp);
				mAct.gotCustomerList = true; // 获取了客户列表标识
				// Overwritten on every successful response and used by both load-more and
				// setPullLoadEnable.
				total_count = resp.optInt("total_count");
				Type listType = new TypeToken<List<Customer>>() {
				}.getType();
				List<Customer> list = new Gson().fromJson(
						resp.optString("customer_list"), listType);
				if (mStart == 0) {
					mList.clear();
				}
				mList.addAll(list);

				if (mList != null && mList.size() != 0) {
					for (int i = 0; i < mList.size(); i++) {
						String name = mList.get(i).getCustomer_name();

						mList.get(i).setCustomer_name(name);
					}

				}

				// 排序
				if (mList.size() >= 2) {
					Collections.sort(mList, new Comparator<Customer>() {

						@Override
						public int compare(Customer lhs, Customer rhs) {
							return lhs.getPinyin().compareTo(rhs.getPinyin());
						}
					});
				}
				mAdapter.notifyDataSetChanged();

				// 无数据时提示
				if (mList.isEmpty()) {
					ic_no_data.setVisibility(View.VISIBLE);
				} else {
					ic_no_data.setVisibility(View.GONE);
				}

				lv_custom.stopRefresh();
				lv_custom.stopLoadMore();
				// For example, 20 of 45 rows keeps pull-up loading on; 45 of 45 turns it off.
				if (mList.size() < total_count) {
					lv_custom.setPullLoadEnable(true);
				} else {
					lv_custom.setPullLoadEnable(false);
				}
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// On business failure or connection error mList is left unchanged; only the
				// refresh and load-more indicators are stopped.
				super.onBusinessFail(resp, extras);
				lv_custom.stopRefresh();
				lv_custom.stopLoadMore();
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				lv_custom.stopRefresh();
				lv_custom.stopLoadMore();
			}

		}).showDialog(false).canCancel(false)
				.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/customerList", params);
	}

	/**
	 * Binds each row's name, first-letter header and unread dot. It reads mList directly for the
	 * row above, so it depends on mList being the list it was built with.
	 */
	public class CustomerAdapter extends CommonAdapter<Customer> {

		private Context mContext;
		private PushMessageHelper pushMessageHelper;

		public CustomerAdapter(Context context, int layoutId,
				List<Customer> datas) {
			super(context, layoutId, datas);
			mContext = context;
			pushMessageHelper = new PushMessageHelper(context);
		}

		@Override
		public void convert(ViewHolder holder, Customer customer) {

			holder.setText(R.id.tv_custom_name, customer.getCustomer_name());
			TextView first_word = holder
					.getView(R.id.tv_custom_first_word);
			// The header shows only when the first letter differs from the row above. For example,
			// "an", "ao", "bai" get headers at positions 0 and 2. This grouping holds only because
			// mList is sorted.
			int position = holder.getPosition();
			String currentWord = customer.getPinyin().charAt(0) + "";
			if (position > 0) {
				String lastWord = mList.get(position - 1).getPinyin().charAt(0)
						+ "";
				if (currentWord.equals(lastWord)) {
					first_word.setVisibility(View.GONE);
				} else {

					first_word.setVisibility(View.VISIBLE);
					first_word.setText(currentWord);
				}
			} else {
				first_word.setVisibility(View.VISIBLE);
				first_word.setText(currentWord);
			}

			ImageView iv_dot_6 = holder.getView(R.id.iv_dot_6);
			if (pushMessageHelper.getReadable(customer.getCustomer_id())) {
				iv_dot_6.setVisibility(View.VISIBLE);
			} else {
				iv_dot_6.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 添加新客户
		case R.id.iv_add_custom:
			Intent intent = new Intent(getActivity(),
					RecommendCustomerAct.class);
			startActivityForResult(intent, 1);

			break;

		case R.id.rl_search:

			// Coming back from filter mode clears the box, which fires afterTextChanged and
			// reloads with AllState, and also resets currentState so later refreshes match.
			if (!isShowSearch) {
				isShowSearch = true;
				et_search_custom.setText(""); // 清空输入框
				currentState = AllState;
			}
			tv_search_name.setTextColor(getResources()
					.getColor(R.color.red_bg));
			iv_search_icon.setImageResource(R.drawable.tool_custom_up);
			tv_selected_name.setTextColor(getResources().getColor(
					R.color.black_text));
			iv_select_icon.setImageResource(R.drawable.tool_custom_down);

			et_search_custom.setVisibility(View.VISIBLE);
			break;

		case R.id.rl_select:
			// Filter mode hides the search box and drops searchString, so refresh and load-more
			// then filter by state only.
			isShowSearch = false;
			tv_search_name.setTextColor(getResources().getColor(
					R.color.black_text));
			iv_search_icon.setImageResource(R.drawable.tool_custom_down);
			tv_selected_name.setTextColor(getResources()
					.getColor(R.color.red_bg));
			iv_select_icon.setImageResource(R.drawable.tool_custom_up);

			et_search_custom.setVisibility(View.GONE);

			searchString = ""; // 重置查询条件

			showPopWindow();

			break;

		default:
			break;
		}

	}

	/**
	 * 显示筛选弹出窗口
	 */
	private void showPopWindow() {
		// The popup and its adapter are rebuilt on each click from the current mStateList.
		View popupView = View.inflate(getActivity(),
				R.layout.pop_custom_selector, null);

		mLv_select = (ListView) popupView.findViewById(R.id.lv_select);

		popupView.findViewById(R.id.pop_down).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopWindow.dismiss();
					}
				});

		// 填充list
		mSelectAdapter = new SelectAdapter(mStateList);
		mSelectAdapter.setDefSelect(selectedState);
		mLv_select.setAdapter(mSelectAdapter);
		mLv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectAdapter.setDefSelect(position);
				// The position is kept for the popup's mark, and the state code from that entry
				// goes to the server.
				selectedState = position;
				currentState = mStateList.get(position).getState();
				getCustomerList(false, false, currentState, "");
				mPopWindow.dismiss();
			}
		});

		mPopWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable()); // 必须设置一个背景，否则点击外部不会消失
		mPopWindow.setOutsideTouchable(true);

		// Anchored directly below rl_search and filling the space beneath it.
		mPopWindow.showAsDropDown(rl_search, 0, 0);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Swaps the filter arrow icon once the popup closes by any route.
				iv_select_icon.setImageResource(R.drawable.tool_custom_up_1);
			}
		});
	}

	class SelectHolder {
		TextView name;
		ImageView showSelected;
	}

	/**
	 * Lists the state names and marks row defItem in red with a visible check icon.
	 */
	public class SelectAdapter extends BaseAdapter {
		ArrayList<StateType> mSList;
		private int defItem;

		public SelectAdapter(ArrayList<StateType> stateList) {
			mSList = stateList;
		}

		@Override
		public int getCount() {
			// 状态列表尚未加载时为空
			return mSList == null ? 0 : mSList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setDefSelect(int position) {
			defItem = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectHolder sHolder;
			// A recycled row keeps its holder in the tag, so the lookups run only for new rows.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_custom_selector, null);
				sHolder = new SelectHolder();
				sHolder.name = (TextView) convertView
						.findViewById(R.id.tv_select_des);
				sHolder.showSelected = (ImageView) convertView
						.findViewById(R.id.iv_select_yes);
				convertView.setTag(sHolder);
			} else {
				sHolder = (SelectHolder) convertView.getTag();
			}
			sHolder.name.setText(mSList.get(position).getState_name());
			// Every bind sets both the selected and the plain styling, because recycled rows may
			// still carry the other one.
			if (position == defItem) {
				sHolder.name.setTextColor(getResources().getColor(
						R.color.red_bg));
				sHolder.showSelected.setVisibility(View.VISIBLE);
			} else {
				sHolder.name.setTextColor(getResources().getColor(
						R.color.black_text));
				sHolder.showSelected.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}
}
