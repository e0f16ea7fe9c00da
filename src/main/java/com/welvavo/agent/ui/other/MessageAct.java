/*
 * Shows a list of system messages fetched once from the server. initData builds an empty list,
 * binds it to MessageAdapter and calls getData, whose success callback fills that same list and
 * refreshes the adapter. An XGViewHelper is created in initData and then receives the start, stop
 * and back-press events, so the code relies on initData having run before onStart.
 */
package com.welvavo.agent.ui.other;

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
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.util.XGViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MessageAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.top_title)
    private TextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;

    @ViewInject(id = R.id.message_list_view)
    private ListView message_list_view;
    @ViewInject(id = R.id.message_list_empty)
    private TextView message_list_empty;

    /**
     * Created in initData; onStart, onStop and onBackPressed all dereference it, so it must exist
     * before any of them runs.
     */
    private XGViewHelper xgViewHelper;

    private MessageAdapter mAdapter;
    /**
     * Shared with mAdapter, which reads this exact list, so it is filled in place and never
     * reassigned.
     */
    private List<Message> mList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initData() {

        top_title.setText("系统消息");

        xgViewHelper = new XGViewHelper(this);

        mList = new ArrayList<Message>();
        mAdapter = new MessageAdapter(MessageAct.this, R.layout.message_item, mList);
        message_list_view.setAdapter(mAdapter);

        getData();

    }

    @Override
    protected void onStart() {
        super.onStart();
        xgViewHelper.onStart();
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen goes through the helper: the activity closes only when the helper's
        // onBackPressed returns true.
        if (xgViewHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    /**
     * Requests the first page only (start 0, up to Constant.LIST_COUNT items). Results are
     * appended, so a second call would add the same messages again.
     */
    private void getData() {
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("start", 0)
                .add("count", Constant.LIST_COUNT)
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<Message>>() {
                }.getType();
                // optString gives an empty string when "list" is missing, and Gson turns empty
                // input into null, hence the null check below.
                List<Message> list = new Gson().fromJson(resp.optString("list"), listType);
                if (list != null) {
                    mList.addAll(list);
                }
                // The empty view is attached only after a response arrives, so the empty text does
                // not show while the request is pending; it appears if the list is still empty.
                message_list_view.setEmptyView(message_list_empty);
                mAdapter.notifyDataSetChanged();
            }
        }).sendRequest("http://203.0.113.1:8080/fangduoduo/rest/systemmsg/getList", ajaxParams);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The back button is routed through onBackPressed so that the helper decides here
                // exactly as it does for the hardware key.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onThemeSwitch(int index) {

    }

    /**
     * Filled by Gson by field name, so content and create_date must match the keys of each entry
     * in "list".
     */
    public static class Message {
        private String content;
        private String create_date;

    }

    public static class MessageAdapter extends CommonAdapter<Message> {

        public MessageAdapter(Context context, int layoutId, List<Message> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Message t) {
            holder.setText(R.id.message_title, t.content);
            holder.setText(R.id.message_time, ViewHelper.getDisplayDate(t.create_date));
        }
    }

}
