/*
 * Shows the user's saved projects in a list that can be searched, opened, multi-selected and
 * removed from the saved list in one batch. getProjectList fetches the first page from the server
 * and replaces both mList and checkStates. checkStates holds one checkbox flag per row, kept
 * aligned with mList by index. Every path that removes rows (batch removal, or a removal reported
 * back by the detail screen) drops the same index from both structures, then refreshes the adapter
 * and the visibility of the delete bar.
 */
package com.welvavo.agent.ui.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.ui.new_activity.HouseDetailActivity;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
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

public class ProjectCollectionAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.project_list_view)
    private ListView project_list_view;
    @ViewInject(id = R.id.check_select_all)
    private CheckBox check_select_all;
    private boolean is_select_all;
    @ViewInject(id = R.id.btn_cancel)
    private TextView btn_cancel;
    @ViewInject(id = R.id.delete_layout)
    private ViewGroup delete_layout;
    private List<Project> mList;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;
    /**
     * Row checkbox flags. Keys start as 0..n-1, but every read and write uses
     * valueAt/setValueAt/removeAt by index, so after removals the index, not the key, is what
     * matches a position in mList.
     */
    private SparseArray<Boolean> checkStates;
    private List<Integer> indexs;
    private ProjectAdapter mAdapter;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    /**
     * Tags the detail-screen launch so onActivityResult knows the result carries a row index to
     * remove.
     */
    private final int PROJECT_REQUEST_CODE = 1;
    @ViewInject(id = R.id.btn_search)
    private TextView btn_search;
    @ViewInject(id = R.id.et_project_search)
    private EditText et_project_search;
    /**
     * Select-all toggle state read by onClick. It flips on every tap of the select-all box,
     * independent of the box's own checked state and of is_select_all.
     */
    private boolean AllSelect = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_project_collection);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.project_collection);
        mList = new ArrayList<Project>();
        checkStates = new SparseArray<Boolean>();
        mAdapter = new ProjectAdapter(this,R.layout.project_collection_item,mList);
        project_list_view.setAdapter(mAdapter);
        // First load has no name filter, so it shows every saved project.
        getProjectList(null);
    }

    private void getProjectList(String project_name){
        // Always asks for offset 0 and Constant.LIST_COUNT items, so only the first page is ever
        // shown and each response replaces the list instead of appending to it.
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("start",0)
                .add("count", Constant.LIST_COUNT).end() ;
        // The name filter is sent only for non-empty text; null or "" fetches the unfiltered list.
        if ( StringUtil.isNotEmpty(project_name) )
            ajaxParams.put("project_name", project_name);
        new CommonHttp(this,new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<Project>>() {}.getType() ;
                List<Project> list = new Gson().fromJson(resp.optString("project_list"),listType) ;
                // Clears and refills the list in place, because the adapter holds this same list
                // object.
                mList.clear();
                mList.addAll(list) ;
                // Resets every row to unchecked with one flag per new row. A reload therefore
                // drops any earlier selection.
                checkStates.clear();
                for ( int i = 0 ; i < list.size() ; i++ ){
                    checkStates.put(i, false);
                }
                mAdapter.notifyDataSetChanged();
                // The empty view replaces the list when the adapter has no rows.
                project_list_view.setEmptyView(list_empty);
                // The delete bar is shown only when there is something to select.
                delete_layout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/getProjectList",ajaxParams);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        check_select_all.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        project_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProjectCollectionAct.this , HouseDetailActivity.class);
                // The clicked position goes to the detail screen so it can be returned in the
                // result and that row removed without a reload.
                intent.putExtra("index",position);
                intent.putExtra("project_id",mList.get(position).getProject_id());
                startActivityForResult(intent,PROJECT_REQUEST_CODE);
            }
        }) ;
        btn_search.setOnClickListener(this);
        et_project_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search box restores the full list. Typing text alone never
                // searches; only the search button does.
                if ( StringUtil.isEmpty(s.toString()) ) {
                    getProjectList(null);
                }
            }
        });
    }
    /**
     * Sets the select-all box and is_select_all only. It changes neither checkStates nor
     * AllSelect.
     */
    public void setBoxSelect(boolean select){
        check_select_all.setChecked(select);
        is_select_all = select ;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_select_all:
                //全选
                if ( !AllSelect ){
                    // Writes by index, so every current row is covered even after removals have
                    // left gaps in the keys.
                    for ( int i = 0 ; i < checkStates.size() ; i ++ ){
                        checkStates.setValueAt(i,true);
                    }
                    AllSelect = true ;
                } else {
                    for ( int i = 0 ; i < checkStates.size() ; i ++ ){
                        checkStates.setValueAt(i,false);
                    }
                    AllSelect = false ;
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_cancel:
                cancelProject();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search: //进行搜索
                // Trimmed, so text made only of spaces counts as empty and triggers the prompt
                // instead of a request.
                String key_word = et_project_search.getText().toString().trim();
                if ( StringUtil.isEmpty(key_word) ) {
                    ToastUtil.show(this,"请输入搜索关键字");
                } else {
                    getProjectList(key_word);
                }
                break;
        }
    }
    private void cancelProject(){
        // Collects the positions of checked rows in ascending order, so the success handler can
        // walk it backwards.
        final List<Integer> indexs = new ArrayList<Integer>() ;
        StringBuffer sb = new StringBuffer();
        // Builds a comma-separated id list. Example: rows 0 and 2 checked with ids 5 and 9 give
        // "5,9," and indexs [0, 2].
        for ( int i = 0 ; i < checkStates.size() ; i ++) {
            if ( checkStates.valueAt(i) ) {
                sb.append(mList.get(i).getProject_id());
                sb.append(",");
                indexs.add(new Integer(i));
            }
        }
        // Drops the trailing comma, turning "5,9," into "5,9".
        if ( sb.length() != 0 )
            sb = sb.delete(sb.length() - 1 , sb.length() ) ;

        // With nothing checked, the buffer is empty, so a prompt is shown and no request is sent.
        if ( StringUtil.isEmpty(sb.toString()) ) {
            ToastUtil.show(this,"请选择取消收藏的楼盘");
            return;
        } else {
            AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("project_ids",sb.toString()).end() ;
            new CommonHttp(this,new CommonHttp.HttpResultHandlerImpl(){
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    ToastUtil.show(ProjectCollectionAct.this , "取消收藏成功");
                    // remove from the end so earlier positions stay valid
                    for ( int i = indexs.size()-1 ; i >=0; i -- ){
                        // The same index comes out of both checkStates and mList so they stay
                        // aligned. Example: for [0, 2], index 2 goes first, then 0.
                        checkStates.removeAt(indexs.get(i).intValue());
                        mList.remove(indexs.get(i).intValue());
                    }
                    mAdapter.notifyDataSetChanged();
                    // Hides the delete bar once the last row has been removed.
                    delete_layout.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/batchDelByProjectIds",ajaxParams);
        }
    }

    @Override
    public void onThemeSwitch(int theme) {
    }
    /**
     * An inner, non-static class, so convert reads and writes the activity's checkStates directly.
     */
    public class ProjectAdapter extends CommonAdapter<Project> {
        private Context mContext;
        /**
         * The same list object the activity refills and removes from, so notifyDataSetChanged sees
         * those changes.
         */
        private List<Project> mList;
        private boolean select_all = false ;

        public ProjectAdapter(final Context context, int layoutId, List<Project> datas) {
            super(context, layoutId, datas);
            mContext = context ;
            mList = datas ;
        }
        @Override
        public void convert(final ViewHolder holder, Project t) {
            holder.setText(R.id.project_item_name,t.getProject_name());
            holder.setText(R.id.project_item_brokers,mContext.getString(R.string.project_item_brokers) + t.getAttention_brokers()
                    + mContext.getString(R.string.per_people));
            holder.setText(R.id.project_item_customer,mContext.getString(R.string.project_item_customer) + t.getAttention_customer()
                    + mContext.getString(R.string.per_people));
            holder.setText(R.id.project_item_time, "截止:" + ViewHelper.getDisplayDate(t.getOver_time()));
            // With no commission, both the label and the value are hidden so no empty label is
            // left on screen.
            if (StringUtil.isEmpty(t.getCommission())) { //佣金为空
                holder.setVisibility(R.id.project_item_commission_label,View.GONE);
                holder.setVisibility(R.id.project_item_commission,View.GONE);
            } else {
                holder.setVisibility(R.id.project_item_commission_label,View.VISIBLE);
                holder.setVisibility(R.id.project_item_commission,View.VISIBLE);
                holder.setText(R.id.project_item_commission, t.getCommission());
            }
            //均价
            if (StringUtil.isEmpty(t.getAvg_price())) {
                holder.setVisibility(R.id.project_item_price,View.GONE);
            } else {
                holder.setVisibility(R.id.project_item_price,View.VISIBLE);
                String showPrice;
                // "0" means no price is set: it shows the undefined-price text and hides the
                // label. Otherwise the value gets the price postfix, so "12000" becomes "12000"
                // plus that postfix.
                if (TextUtils.equals(t.getAvg_price(), "0")) {
                    showPrice = mContext.getString(R.string.price_undefined);
                    holder.setVisibility(R.id.project_item_price_label,View.GONE);
                } else {
                    showPrice = t.getAvg_price() + mContext.getString(R.string.price_postfix);
                    holder.setVisibility(R.id.project_item_price_label,View.VISIBLE);
                }
                holder.setText(R.id.project_item_price, showPrice);
            }
            //加载图片
            ImageView project_item_icon = holder.getView(R.id.project_item_icon) ;
            // The icon field is a path appended to the server base address.
            String url = "http://203.0.113.10:8080/fangduoduo" + t.getIcon() ;
            ImageLoader.getInstance().displayImage(url, project_item_icon);
            CheckBox select_project = holder.getView(R.id.select_project);
            // Reads the flag at the row's position as an index, which relies on checkStates
            // staying aligned with mList.
            select_project.setChecked(checkStates.valueAt(holder.getPosition()));
            // Records the user's tap back into checkStates, so select-all and batch removal see
            // it.
            select_project.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkStates.setValueAt(holder.getPosition(),b) ;
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns change nothing.
        if (resultCode != RESULT_OK ){
            return;
        }
        switch ( requestCode ) {
            case PROJECT_REQUEST_CODE : //从详情回来
                // -1 is the default when the detail screen sent no index; nothing is removed then.
                int index = data.getIntExtra("index",-1) ;
                if( index == -1 ){
                    return;
                } else {
                    // Removes the row the detail screen reports, the position sent at launch, from
                    // both structures so they stay aligned.
                    mList.remove(index);
                    checkStates.removeAt(index);
                    mAdapter.notifyDataSetChanged();
                    delete_layout.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
                }
                break ;
        }
    }
}
