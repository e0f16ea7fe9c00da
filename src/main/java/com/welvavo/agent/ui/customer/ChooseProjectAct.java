/*
 * Lets the user pick a project to report a customer for, from a list fetched with the filters
 * passed in the launching Intent, and returns the picks as a JSON string in the result Intent.
 * initData builds an empty adapter over mList and then calls getProjects; the response fills mList
 * and pre-ticks any ids in the "project_ids" extra. Each CustomerProject's select flag is the only
 * record of a choice: row clicks and CheckBox changes both write to it, and actionChooseDone reads
 * it. No more than MAX projects can be returned.
 */
package com.welvavo.agent.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择报备楼盘
 */
public class ChooseProjectAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_title)
    private TextView top_title;
    @ViewInject(id = R.id.no_data)
    private TextView no_data;
    @ViewInject(id = R.id.choose_project_list_view)
    private ListView choose_project_list_view;

    /**
     * Adapter and backing list share one List instance, so getProjects only has to add to mList
     * and call notifyDataSetChanged.
     */
    private CustomerProjectAdapter mAdapter;
    private List<CustomerProject> mList;
    /**
     * Upper bound on how many ticked projects actionChooseDone will return; with 1, ticking two
     * shows a toast and the screen stays open.
     */
    private static final int MAX = 1;
    /**
     * Comma-separated ids that were already chosen, read once in initData; null or empty leaves
     * every project unticked.
     */
    private String selectIds;

    @Override
    public void onThemeSwitch(int index) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_choose_project);
    }

    @Override
    protected void initData() {
        top_title.setText("选择楼盘");
        selectIds = getIntent().getStringExtra("project_ids");
        mList = new ArrayList<>();
        mAdapter = new CustomerProjectAdapter(this, R.layout.customer_project_item, mList);
        choose_project_list_view.setAdapter(mAdapter);
        getProjects();
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        choose_project_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the model first, then mirrors the new state onto the row's CheckBox if
                // that row is on screen; an off-screen row picks up the flag when convert binds
                // it.
                boolean state = mList.get(position).reversalState();
                View childAt = ViewHelper.getListViewItem(choose_project_list_view, position);
                if (childAt != null) {
                    CheckBox cb = (CheckBox) childAt.findViewById(R.id.customer_project_item_img);
                    // This also fires the adapter's OnCheckedChangeListener, which writes the same
                    // value back to select, so model and view stay equal.
                    cb.setChecked(state);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Requests one page only (start 0, LIST_COUNT items); the area, house type, spread and
     * property type filters come from the launching Intent, and the city comes from the logged-in
     * user.
     */
    private void getProjects() {
        Intent intent = getIntent();
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .add("start", 0)
                .add("count", Constant.LIST_COUNT)
                .add("intention_area", intent.getStringExtra("intention_area"))
                .add("city", App.getInstance().appData.user.getCity())
                .add("house_type", intent.getStringExtra("house_type"))
                .add("widespread", intent.getStringExtra("widespread"))
                .add("property_type", intent.getStringExtra("property_type"))
                .end();

        new CommonHttp(ChooseProjectAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<CustomerProject>>() {
                }.getType();
                List<CustomerProject> list = gson.fromJson(resp.optString("project_list"), listType);
                // A missing or unparsable "project_list" gives null; swapping in an empty list
                // lets the loop and addAll below run with nothing to do.
                if (list == null || list.isEmpty()) {
                    LogUtil.i(TAG, "project_list is null");
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                }
                if (StringUtil.isNotEmpty(selectIds)) {
                    for (int i = 0; i < list.size(); i++) {
                        CustomerProject cp = list.get(i);
                        // Wrapping both sides in commas matches whole ids only: with selectIds
                        // "3,15," the text ",3,15," contains ",15," but not ",5,". An id matches
                        // only when a comma follows it, the last one included.
                        cp.select = ("," + selectIds).contains("," + cp.project_id + ",");
                    }
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // The empty view is attached only after the response is handled, so the no_data
                // text appears only once a reply has come back with no projects.
                choose_project_list_view.setEmptyView(no_data);
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/searchPreparationProject", ajaxParams);
    }

    /**
     * Collects every selected project into a JSON array of {"project_id","project_name"} objects,
     * e.g. [{"project_id":"7","project_name":"A"}], and returns it under the "projects" extra with
     * RESULT_OK. If nothing is selected it still returns "[]".
     */
    public void actionChooseDone(View view) {
        JSONArray projects = new JSONArray();
        CustomerProject customerProject;
        for (int i = 0; i < mList.size(); i++) {
            customerProject = mList.get(i);
            if (customerProject.select) {
                JSONObject jo = new JSONObject();
                JSONUtil.putJsonString(jo, "project_id", customerProject.getProject_id());
                JSONUtil.putJsonString(jo, "project_name", customerProject.getProject_name());
                projects.put(jo);
            }
        }
        if (projects.length() > MAX) {
            ToastUtil.show(this, "最多选择" + MAX + "个楼盘");
        } else {
            Intent data = new Intent();
            data.putExtra("projects", projects.toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    static class CustomerProject {
        private String project_id;
        private String project_name;
        /**
         * Not filled from the server JSON's own fields; getProjects sets it from selectIds and
         * user taps toggle it.
         */
        private boolean select;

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

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        /**
         * Toggles the selection and returns the new value, so the caller can update the CheckBox
         * without reading the flag again.
         */
        public boolean reversalState() {
            select = !select;
            return select;
        }
    }

    /**
     * Binds each project's name and selection to a row and keeps the model in step when the user
     * taps the CheckBox itself rather than the row.
     */
    public static class CustomerProjectAdapter extends CommonAdapter<CustomerProject> implements CompoundButton.OnCheckedChangeListener {

        public CustomerProjectAdapter(Context context, int layoutId, List<CustomerProject> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, CustomerProject t) {
            holder.setText(R.id.customer_project_item_name, t.getProject_name());
            CheckBox customer_project_item_img = holder.getView(R.id.customer_project_item_img);
            // The listener is removed before setChecked so that binding a recycled row does not
            // write its old checked state into the new item.
            customer_project_item_img.setOnCheckedChangeListener(null);
            customer_project_item_img.setChecked(t.select);
            // The row position is stored as the tag because a single listener serves every row;
            // onCheckedChanged reads it back to find the item.
            customer_project_item_img.setTag(holder.getPosition());
            customer_project_item_img.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int index = (Integer) buttonView.getTag();
            getItem(index).select = isChecked;
        }
    }
}
