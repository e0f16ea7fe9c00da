/*
 * Lists the user's past point exchanges and shows the current score passed in as the "score"
 * extra. initData binds an empty list to ExchangeAdapter and calls getList, whose callback either
 * reveals the no-data text or replaces the list contents and refreshes the adapter. Each row shows
 * the coupon name, a status label from getShowString, the time, and the points spent with a
 * leading minus. Both the back button and the exchange_product view simply finish the activity.
 */
package com.welvavo.agent.ui.point;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ExchangeListAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.top_title)
    private TextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.my_point)
    private TextView my_point;

    @ViewInject(id = R.id.exchange_list_view)
    private ListView exchange_list_view;
    @ViewInject(id = R.id.no_data)
    private TextView no_data;

    private ExchangeAdapter mAdapter;
    /**
     * Shared with mAdapter and changed in place, never reassigned, so the adapter always sees the
     * current rows.
     */
    private List<ExchangeEntity> mList;

    @Override
    public void onThemeSwitch(int index) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_exchange_list);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.exchange_list);

        // The score string is shown as given; a missing extra leaves the text empty.
        my_point.setText(getIntent().getStringExtra("score"));

        mList = new ArrayList<ExchangeEntity>();
        mAdapter = new ExchangeAdapter(this, R.layout.exchange_list_item, mList);
        exchange_list_view.setAdapter(mAdapter);

        getList();

    }

    /**
     * Static, so it can reach only static helpers such as getShowString and not the activity's
     * fields.
     */
    private static class ExchangeAdapter extends CommonAdapter<ExchangeEntity> {

        public ExchangeAdapter(Context context, int layoutId, List<ExchangeEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, ExchangeEntity t) {
            holder.setText(R.id.exchange_name, t.getCoupon_name());
            holder.setText(R.id.exchange_check_state, getShowString(t.getCheck_state()));
            holder.setText(R.id.exchange_time, t.getExchange_time());
            // exchange_point is a string, so the minus is simply prefixed: "200" shows as "-200".
            holder.setText(R.id.exchange_point, "-" + t.getExchange_point());
        }
    }

    /**
     * Fetches the first page only (start 0, up to Constant.LIST_COUNT entries).
     */
    private void getList() {
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("start", 0)
                .add("count", Constant.LIST_COUNT)
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<ExchangeEntity>>() {
                }.getType();
                // A missing key gives an empty string, which Gson parses to null; the check below
                // treats that like an empty list.
                List<ExchangeEntity> list = new Gson().fromJson(resp.optString("exchange_list"), listType);

                // The no-data text is only ever made visible, never hidden again, so this relies
                // on getList running once per screen.
                if (list == null || list.isEmpty()) {
                    LogUtil.i(TAG, "exchange_list is null");
                    no_data.setVisibility(View.VISIBLE);
                } else {
                    // Clearing first means a repeated call replaces the rows instead of
                    // duplicating them.
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();

                }
            }
        }).sendRequest("http://203.0.113.1:8080/fangduoduo/rest/point/exchangeList", ajaxParams);
    }

    /**
     * Maps the status code to a label: 0 in progress, 1 success, 2 failure; any other code yields
     * an empty string.
     */
    private static String getShowString(int check_state) {
        String showString = "";
        switch (check_state) {
            case 0:
                showString = "处理中";
                break;
            case 1:
                showString = "兑换成功";
                break;
            case 2:
                showString = "兑换失败";
                break;
        }
        return showString;
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        // This view is looked up by id here instead of injected; tapping it closes the screen just
        // like back.
        findViewById(R.id.exchange_product).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_product:
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Gson fills these fields by name, so they must match the JSON keys; exchange_time is declared
     * last but is mapped the same way.
     */
    public static class ExchangeEntity {
        private int check_state;
        private String coupon_name;
        private String exchange_point;

        public int getCheck_state() {
            return check_state;
        }

        public void setCheck_state(int check_state) {
            this.check_state = check_state;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public void setCoupon_name(String coupon_name) {
            this.coupon_name = coupon_name;
        }

        public String getExchange_point() {
            return exchange_point;
        }

        public void setExchange_point(String exchange_point) {
            this.exchange_point = exchange_point;
        }

        public String getExchange_time() {
            return exchange_time;
        }

        public void setExchange_time(String exchange_time) {
            this.exchange_time = exchange_time;
        }

        private String exchange_time;

    }

}
