/*
 * Shows the customers not yet quick-prepared and lets the user quick-prepare each one with a
 * button on its row. The list request sends only the token and paging values. Each row's button
 * makes QCustomerAdapter send that single customer's id to the preparation request. On success the
 * adapter calls back into redrawListView, which hides the button on the shown row and flags the
 * Customer, so convert keeps the button hidden when the row is rebuilt. Adding a customer through
 * the edit screen reloads the list.
 */
package com.welvavo.agent.ui.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.CommonHttp.HttpResultHandlerImpl;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class QuickPreparationAct extends BaseAct implements OnClickListener {

    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.customer_list_view)
    private ListView customer_list_view;

    /**
     * Refilled in place on each load so the adapter's reference stays valid.
     */
    private List<Customer> mList;
    private QCustomerAdapter mAdapter;

    @Override
    public void onThemeSwitch(int theme) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_quick_preparation);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.quick_preparation);
        mList = new ArrayList<Customer>();
        mAdapter = new QCustomerAdapter(this, R.layout.quick_customer_item,
                mList);
        customer_list_view.setAdapter(mAdapter);
        getCustomerList();
    }


    /**
     * Loads only the first Constant.LIST_COUNT customers; no project or search filter is sent.
     */
    private void getCustomerList() {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("start", 0)
                .add("count", Constant.LIST_COUNT)
                .end();
        CommonHttp http = new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<Customer>>() {
                }.getType();
                // The TypeToken keeps the generic element type so Gson builds Customer objects;
                // the old rows are replaced only after parsing.
                List<Customer> list = new Gson().fromJson(resp.optString("customer_list"), listType);
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        });
        http.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/notQuickPreparatonCustomer", params);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View which) {
        switch (which.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    public void actionAddCustomer(View view) {
        Intent intent = new Intent(this, CustomerEditAct.class);
        // Request code 1 ties the edit screen's result to the reload below.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 reloads; a cancelled edit leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    getCustomerList();
                    break;
            }
        }
    }

    /**
     * Updates one row without rebuilding the list. index is an adapter position; when no item view
     * is found for it, the method only logs and returns.
     */
    public void redrawListView(int index) {
        View childAt = ViewHelper.getListViewItem(customer_list_view, index);
        if (childAt == null) {
            LogUtil.i(TAG, index + "childAt为空");
            return;
        }
        View viewById = childAt.findViewById(R.id.customer_item_preparation);
        if (viewById == null) {
            LogUtil.i(TAG, index + "条目为空");
        } else {
            // The button is hidden and the flag set together, so the row as shown and the data
            // agree; convert decides the button's visibility from that flag.
            viewById.setVisibility(View.GONE);
            mAdapter.getItem(index).setQuick_preparation(true);
        }
    }

    /**
     * Binds each customer row and acts as the click listener for every row's preparation button.
     * It also sends the quick-preparation request itself, through the context it was built with.
     */
    public static class QCustomerAdapter extends CommonAdapter<Customer>
            implements View.OnClickListener {

        private Context mContext;

        public QCustomerAdapter(Context context, int layoutId, List<Customer> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, Customer t) {
            holder.setText(R.id.customer_item_name, t.getCustomer_name());
            holder.setText(R.id.customer_item_tel, t.getTel());
            //购买意向
            StringBuffer purposeBuffer = new StringBuffer();
            t.appendTotalPrice(purposeBuffer);
            t.appendIntentionArea(purposeBuffer);
            t.appendHouseNatrue(purposeBuffer);
            t.appendPeripheralConfig(purposeBuffer);
            // The same purpose summary as in PreparationAct: when no append adds text, the
            // complete-info prompt is shown.
            if (StringUtil.isEmpty(purposeBuffer)) {
                holder.setText(R.id.customer_item_purpose, mContext.getString(R.string.complete_customer_info));
            } else {
                holder.setText(R.id.customer_item_purpose, purposeBuffer.toString());
            }
            Button customer_item_preparation = holder.getView(R.id.customer_item_preparation);
            // The position tag lets the single shared listener find the customer. It is set again
            // on every bind because row views are reused.
            customer_item_preparation.setTag(holder.getPosition());
            customer_item_preparation.setOnClickListener(this);

            // Visibility is set in both branches, so a reused view from a prepared row does not
            // keep the button hidden for a customer not yet prepared.
            if (t.isQuick_preparation()) {
                customer_item_preparation.setVisibility(View.GONE);
            } else {
                customer_item_preparation.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View which) {
            // The tag holds the position the row had when convert last bound it.
            final int index = (Integer) which.getTag();
            switch (which.getId()) {
                case R.id.customer_item_preparation:
                    quickPreparation(index);
                    break;
            }
        }

        /**
         * Sends one customer id and no project id, to the same preparation request that
         * PreparationAct uses for its multi-customer submission.
         */
        private void quickPreparation(final int index) {
            AjaxParams ajaxParams = HttpParamsBuilder.begin()
                    .addToken()
                    .add("customer_id", getItem(index).getCustomer_id())
                    .end();
            new CommonHttp(mContext, new HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    ToastUtil.show(mContext, R.string.quick_preparation_success);
                    // Only a QuickPreparationAct host gets the row update; index is the position
                    // captured when the button was clicked.
                    if (mContext instanceof QuickPreparationAct) {
                        ((QuickPreparationAct) mContext).redrawListView(index);
                    }
                }
            }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/preparation/preparationCustomer", ajaxParams);
        }
    }
}
