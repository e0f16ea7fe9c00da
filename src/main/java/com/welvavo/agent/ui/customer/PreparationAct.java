/*
 * Lists the customers not yet prepared for one project, lets the user tick several, and submits
 * them together as a preparation for that project. The project id and name arrive as intent
 * extras; the id filters the list request and is sent again with the submission. Tick state lives
 * in selectArray, which is keyed by list position and shared with PCustomerAdapter. The adapter
 * writes to it on every checkbox change and calls redrawSelectCount, so the count label and
 * selectCount stay current. Adding a customer through the edit screen reloads the list, which also
 * clears all ticks.
 */
package com.welvavo.agent.ui.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PreparationAct extends BaseAct implements OnClickListener {

    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.tv_project_name)
    private TextView tv_project_name;
    @ViewInject(id = R.id.customer_list_view)
    private ListView customer_list_view;
    @ViewInject(id = R.id.select_customer_count)
    private TextView select_customer_count;

    private List<Customer> mList;
    private PCustomerAdapter mAdapter;
    /**
     * Cached number of ticked rows, refreshed only by redrawSelectCount; actionPreparation reads
     * it to refuse an empty submission.
     */
    private int selectCount;
    private String project_id;
    private String project_name;
    /**
     * Maps list position to checked state and is shared with the adapter. An unticked row keeps a
     * false entry, so any count must read the values, not the size.
     */
    private SparseArray<Boolean> selectArray;

    @Override
    public void onThemeSwitch(int theme) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_preparation);
    }

    @Override
    protected void initData() {
        // Created before the adapter because the adapter keeps a reference to this same instance.
        selectArray = new SparseArray<Boolean>();
        top_title.setText(R.string.preparation_customer);
        mList = new ArrayList<Customer>();
        mAdapter = new PCustomerAdapter(this, R.layout.preparation_customer_item,
                mList, selectArray);
        customer_list_view.setAdapter(mAdapter);
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        project_name = intent.getStringExtra("project_name");
        tv_project_name.setText(project_name);
        // Runs after the extras are read because the request needs project_id.
        getCustomerList();
    }


    private void getCustomerList() {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("start", 0)
                .add("count", Constant.LIST_COUNT)
                .add("project_id", project_id)
                .end();
        CommonHttp http = new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Ticks are cleared before the new rows arrive because the keys are positions, and
                // a stored position would point at a different customer in the new list.
                selectArray.clear();
                redrawSelectCount();
                Type listType = new TypeToken<List<Customer>>() {
                }.getType();
                List<Customer> list = new Gson().fromJson(resp.optString("customer_list"), listType);
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        });
        http.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/notPreparatonProCustomer", params);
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

    /**
     * Counts only true values. For example, entries {0:true, 2:false, 5:true} give 2, which is
     * written into the label and kept in selectCount.
     */
    public void redrawSelectCount() {
        int count = 0;
        for (int i = 0; i < selectArray.size(); i++) {
            Boolean b = selectArray.valueAt(i);
            if (b != null) {
                if (b) {
                    count++;
                }
            }
        }
        select_customer_count.setText(String.format(getString(R.string.select_customer_count), count));
        selectCount = count;
    }

    public void actionAddCustomer(View view) {
        Intent intent = new Intent(this, CustomerEditAct.class);
        // Request code 1 ties the edit screen's result to the reload in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 reloads; a cancelled edit leaves the list and the
        // ticks as they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    getCustomerList();
                    break;
            }
        }
    }

    public void actionPreparation(View view) {
        if (selectCount == 0) {
            ToastUtil.show(this, "请选择客户");
            return;
        }
        // Each id is followed by a comma, so ticked customers with ids 7 and 9 produce "7,9,".
        // Positions are looked up in mList, which must still be the list the ticks were made on.
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < selectArray.size(); i++) {
            // keys of the array are list positions
            int position = selectArray.keyAt(i);
            Boolean b = selectArray.valueAt(i);
            if (b != null) {
                if (b) {
                    ids.append(mList.get(position).getCustomer_id()).append(",");
                }
            }
        }
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("customer_id", ids)
                .add("project_id", project_id)
                .end();
        new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The screen closes only after the server confirms; on failure the user stays here
                // with the ticks intact.
                ToastUtil.show(PreparationAct.this, R.string.preparation_success);
                finish();
            }
        }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/preparation/preparationCustomer", ajaxParams);
    }

    /**
     * Renders each customer with a checkbox whose state is read from, and written to, the shared
     * array. One instance acts as the change listener for every row.
     */
    public static class PCustomerAdapter extends CommonAdapter<Customer>
            implements CompoundButton.OnCheckedChangeListener {

        private Context mContext;
        /**
         * The same SparseArray instance the activity owns; the adapter never creates or clears it.
         */
        private SparseArray<Boolean> mArray;

        public PCustomerAdapter(Context context, int layoutId, List<Customer> datas, SparseArray<Boolean> array) {
            super(context, layoutId, datas);
            mContext = context;
            mArray = array;
        }

        @Override
        public void convert(ViewHolder holder, Customer t) {
            holder.setText(R.id.customer_item_name, t.getCustomer_name());
            holder.setText(R.id.customer_item_tel, t.getTel());
            //购买意向
            StringBuffer purposeBuffer = new StringBuffer();
            // The four append calls add the customer's stated intentions to one buffer; if none of
            // them adds text, a prompt to complete the customer's info is shown instead.
            t.appendTotalPrice(purposeBuffer);
            t.appendIntentionArea(purposeBuffer);
            t.appendHouseNatrue(purposeBuffer);
            t.appendPeripheralConfig(purposeBuffer);
            if (StringUtil.isEmpty(purposeBuffer)) {
                holder.setText(R.id.customer_item_purpose, mContext.getString(R.string.complete_customer_info));
            } else {
                holder.setText(R.id.customer_item_purpose, purposeBuffer.toString());
            }
            CheckBox customer_item_check = holder.getView(R.id.customer_item_check);
            // a recycled view still carries the old position's listener
            customer_item_check.setOnCheckedChangeListener(null);
            // setChecked fires any attached listener, so with the old listener still attached,
            // restoring this row's state would write it into the previous position's entry.
            Boolean b = mArray.get(holder.getPosition());
            if (b != null) {
                customer_item_check.setChecked(b);
            } else {
                // A position with no entry counts as unticked, so a row that was never touched
                // shows an empty box.
                customer_item_check.setChecked(false);
            }
            // The tag carries the current position so the shared listener knows which entry to
            // update.
            customer_item_check.setTag(holder.getPosition());
            customer_item_check.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton which, boolean checked) {
            // Reads back the position tagged in convert, stores the new state, then asks the host
            // activity to recount; with any other context the state is stored but no recount
            // happens.
            int index = (Integer) which.getTag();
            mArray.put(index, checked);
            if (mContext instanceof PreparationAct) {
                ((PreparationAct) mContext).redrawSelectCount();
            }
        }
    }
}
