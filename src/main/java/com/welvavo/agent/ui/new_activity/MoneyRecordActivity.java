/*
 * Lists withdrawal records page by page from the server in an XListView with pull-to-refresh and
 * load-more. getRecordList sends mStart and a fixed count. The response handler reads mStart
 * again: at 0 it replaces the list, otherwise it appends. total_count from the last response
 * decides whether more can be loaded. XGViewHelper is wired into onStart, onStop and back
 * handling, and push content received at start reloads the first page.
 */
package com.welvavo.agent.ui.new_activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.MoneyRecord;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.util.XGViewHelper;
import com.welvavo.agent.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 提现记录
 *
 */
public class MoneyRecordActivity extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.tv_record_empty)
	private TextView tv_record_empty;
	@ViewInject(id = R.id.lv_record_list)
	private XListView lv_record_list;

	private ArrayList<MoneyRecord> mList;
	private RecordAdapter mAdapter;
	/**
	 * Total number of records on the server, taken from the latest response; it limits load-more.
	 */
	private int total_count;
	/**
	 * Offset of the next page; 0 means the next response replaces the list instead of extending
	 * it.
	 */
	private int mStart;
	private XGViewHelper xgViewHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.new_activity_money_record);
	}

	@Override
	protected void initData() {
		xgViewHelper = new XGViewHelper(this);
		mList = new ArrayList<MoneyRecord>();
		mAdapter = new RecordAdapter(this, R.layout.business_item, mList);
		lv_record_list.setAdapter(mAdapter);
		getRecordList(false, false);
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		lv_record_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getRecordList(true, false);
			}

			@Override
			public void onLoadMore() {
				// Example: 20 rows shown of 45 sets mStart to 20 and requests the next page; at 45
				// of 45 no request is sent.
				int size = mAdapter.getCount();
				if (size < total_count) {
					mStart = size;
					getRecordList(false, true);
				}
			}
		});
	}

	/**
	 * 获取记录列表
	 */
	private void getRecordList(boolean showProgress, boolean loadMore) {
		if (showProgress) {
			lv_record_list.showProgressView();
		}
		// Refresh and first load restart from offset 0, so their response clears old rows.
		if (!loadMore) {
			mStart = 0;
		}

		AjaxParams params = HttpParamsBuilder
				.begin()
				.addToken()
				.add("start", mStart)
				.add("count", Constant.LIST_COUNT)
				.end();
		CommonHttp http = new CommonHttp(this,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						total_count = resp.optInt("total_count");
						Type listType = new TypeToken<List<MoneyRecord>>() {}.getType();
						List<MoneyRecord> newList = new Gson()
								.fromJson(resp.optString("statistics_list"), listType);
						// A response for offset 0 replaces the list; one for a later offset
						// appends, e.g. 20 rows plus 20 gives 40.
						if (mStart == 0) {
							mList.clear();
						}
						mList.addAll(newList);
						mAdapter.notifyDataSetChanged();
						// The empty-text view appears in place of the list whenever the adapter
						// has no rows.
						lv_record_list.setEmptyView(tv_record_empty);
						lv_record_list.stopRefresh();
						lv_record_list.stopLoadMore();
						// Load-more stays enabled only while fewer rows are shown than the server
						// reported; at 45 of 45 it is turned off.
						if (mList.size() < total_count) {
							lv_record_list.setPullLoadEnable(true);
						} else {
							lv_record_list.setPullLoadEnable(false);
						}
					}

					@Override
					public void onBusinessFail(JSONObject resp, Bundle extras) {
						super.onBusinessFail(resp, extras);
						// Both indicators are stopped on failure too, so the list never stays
						// stuck showing a spinner.
						lv_record_list.stopRefresh();
						lv_record_list.stopLoadMore();
					}

					@Override
					public void onConnectError(Bundle extras) {
						super.onConnectError(extras);
						lv_record_list.stopRefresh();
						lv_record_list.stopLoadMore();
					}
				});
		http.showDialog(false).canCancel(false)
				.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/commissionwithdraw/statisticsCommission", params);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Non-null push content means a notification opened this screen, so the first page is
		// fetched again.
		JSONObject pushContent = xgViewHelper.onStart();
		if (pushContent != null) {
			getRecordList(false, false);
		}
	}

	@Override
	public void onBackPressed() {
		// The normal back action runs only when the helper returns true.
		if (xgViewHelper.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		xgViewHelper.onStop();
	}

	@Override
	public void onThemeSwitch(int colorChoice) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	public class RecordAdapter extends CommonAdapter<MoneyRecord> {

		private Context mContext;

		public RecordAdapter(Context context, int layoutId,
				List<MoneyRecord> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, MoneyRecord  record) {
			// Binds the record's type name, finish time and amount to the row's three text views.
			holder.setText(R.id.descripte, record.getType_name());
			holder.setText(R.id.create_time, record.getFinish_time());
			holder.setText(R.id.order_amount, record.getMoney());
				
		}
	}
}
