/*
 * Lets the user search customers by name and then open, edit or delete them from the results. A
 * search action on the keyboard sends the typed text to the customer list request, and the reply
 * replaces the contents of mList, which the shared CustomerAdapter displays. Tapping a row opens
 * the detail screen. The adapter's preparation callback opens the edit screen with the phone
 * number. A long press asks for confirmation, then sends a delete request and removes that row
 * locally. After any successful delete, RESULT_OK is reported to the caller so it can reload its
 * own list.
 */
package com.welvavo.agent.ui.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.ui.main.CustomerFragment.CustomerAdapter;
import com.welvavo.agent.ui.main.CustomerFragment.onPreparationListener;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.CommonHttp.HttpResultHandlerImpl;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CustomerSearchAct extends BaseAct implements OnClickListener {
    @ViewInject(id = R.id.et_customer_search)
    private EditText et_customer_search;
    @ViewInject(id = R.id.customer_list_view)
    private ListView customer_list_view;
    @ViewInject(id = R.id.no_data)
    private TextView no_data;

    /**
     * Backing list owned by this activity and handed to the adapter at construction; it is cleared
     * and refilled in place rather than replaced, so the adapter keeps seeing the same list
     * object.
     */
    private List<Customer> mList;
    private CustomerAdapter mAdapter;
    /**
     * Becomes true after the first successful delete and is never reset, so from then on closing
     * through the cancel button reports RESULT_OK.
     */
    private boolean has_delete;

    @Override
    public void onThemeSwitch(int theme) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_customer_search);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<Customer>();
        // Uses the adapter class of the main customer fragment, so rows look the same as there;
        // the list stays empty until the first search reply arrives.
        mAdapter = new CustomerAdapter(this, R.layout.customer_item,
                mList);
        customer_list_view.setAdapter(mAdapter);
        // The adapter reports the phone number of the row whose preparation control was used; it
        // is passed on as the "tel" extra to the edit screen.
        mAdapter.setPreparationListener(new onPreparationListener() {
            @Override
            public void onPreparation(String tel) {
                Intent intent = new Intent(CustomerSearchAct.this, CustomerEditAct.class);
                intent.putExtra("tel", tel);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initEvent() {
        et_customer_search.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a request. Returning false below lets
                // the editor's default handling run as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    LogUtil.i(TAG, "search customer");
                    // isWidgetEmpty is given a prompt message for the empty case; a search is sent
                    // only when it reports the field is not empty.
                    if (!ViewHelper.isWidgetEmpty(CustomerSearchAct.this, v, "请输入搜索内容")) {
                        getCustomerList(ViewHelper.getTextViewContent(v));
                    }
                }
                return false;
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        customer_list_view.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Passes the customer id, and the overdue flag under the key customer_state, to
                // the detail screen.
                Customer customer = mAdapter.getItem(position);
                Bundle extras = new Bundle();
                extras.putString("customer_id", customer.getCustomer_id());
                extras.putString("customer_state", customer.getIs_overdue());
                startActivity(CustomerDetailAct.class, extras);
            }
        });
        customer_list_view.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position is captured as final so the confirm callback, which runs later,
                // removes that same row index once the server agrees.
                final Customer customer = mAdapter.getItem(position);
                ConfirmDialog confirmDialog = new ConfirmDialog(CustomerSearchAct.this, new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteCustom(customer, position);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show();
                confirmDialog.setConfirmText("确定删除该客户？");
                confirmDialog.setConfirmTitle("提示");
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire and open the detail screen.
                return true;
            }
        });
    }

    /**
     * Deletes by the customer's preparation id, not its customer id. The local row is removed only
     * in the success callback, so a failed request leaves the list unchanged.
     */
    private void deleteCustom(Customer customer, final int index) {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("customer_preparation_id", customer.getCustomer_preparation_id())
                .end();
        new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(CustomerSearchAct.this, "删除客户成功");
                // The flag is set and the result is set right away, so leaving by the back key
                // also reports RESULT_OK, not only leaving through the cancel button.
                has_delete=true;
                setResult(Activity.RESULT_OK);
                mList.remove(index);
                mAdapter.notifyDataSetChanged();
            }
        }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/delPreparationByPreparationId", params);
    }

    /**
     * Always asks for the first page: start is 0 and count is Constant.LIST_COUNT, so matches
     * beyond that count are not fetched. The typed text is sent as customer_name.
     */
    private void getCustomerList(String search_conent) {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("start", 0)
                .add("count", Constant.LIST_COUNT)
                .add("customer_name", search_conent)
                .end();
        CommonHttp http = new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Customer objects rather than generic maps.
                Type listType = new TypeToken<List<Customer>>() {
                }.getType();
                List<Customer> list = new Gson().fromJson(resp.optString("customer_list"), listType);
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // The empty view is attached only after a reply, so the no-data text stays hidden
                // before any search has run.
                customer_list_view.setEmptyView(no_data);
            }
        });
        http.canCancel(false)
                .sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/customerList", params);
    }

    @Override
    public void onClick(View which) {
        switch (which.getId()) {
            case R.id.btn_cancel:
                // RESULT_OK is set only when a delete happened; otherwise the result is left as it
                // was.
                if (has_delete) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
        }
    }
}
