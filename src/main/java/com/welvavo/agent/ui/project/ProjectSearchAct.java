/*
 * Searches projects by name in the user's city and shows each match as a row with area, type,
 * distance, commission, price and an icon. Tapping a row opens HouseDetailActivity for that
 * project_id. initEvent loads an unfiltered list once with an empty name, and after that every
 * edit of the search box sends a new request with the full current text. Each successful response
 * replaces mList and refreshes the nested ProjectAdapter, which renders the rows and formats
 * distances. The cancel button closes the screen.
 */
package com.welvavo.agent.ui.project;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.ui.new_activity.HouseDetailActivity;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeBgImageView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ProjectSearchAct extends BaseAct implements View.OnClickListener {

    /**
     * Looked up with findViewById in initEvent rather than injected like the other views.
     */
    private TextView btn_cancel;
    @ViewInject(id = R.id.et_project_search)
    private EditText et_project_search;
    @ViewInject(id = R.id.project_list_view)
    private ListView project_list_view;
    @ViewInject(id = R.id.no_data)
    private TextView no_data;
    /**
     * Shared with ProjectAdapter and replaced wholesale on every successful search, so row
     * positions match the latest response.
     */
    private List<Project> mList;
    private ProjectAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_project_search);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<Project>();
        mAdapter = new ProjectAdapter(this, R.layout.new_project_item, mList);
        project_list_view.setAdapter(mAdapter);
    }

    /**
     * Sends one search request for the first page, passing the user's city and Constant.lat and
     * Constant.lng along with the name. An empty name is sent as is.
     */
    private void getProjecList(String project_name) {
        AjaxParams params = HttpParamsBuilder.begin()
                .add("start",0)
                .add("count", Constant.LIST_COUNT)
                .add("city", App.getInstance().appData.user.getCity())
                .add("project_name",project_name)
                .add("lat", Constant.lat)
                .add("lng",Constant.lng)
                .end();
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type type = new TypeToken<List<Project>>(){}.getType();
                List<Project> list = new Gson().fromJson(resp.optString("project_list"),type);
                // Clearing before addAll makes each response replace the shown results instead of
                // appending, so the last response handled decides what is listed.
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // The empty view is registered only after a response, so no_data cannot appear
                // before the first load. From then on the ListView shows it whenever the adapter
                // has no rows.
                project_list_view.setEmptyView(no_data);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }

        });
        http.showDialog(false);
        http.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/getProjectList",params);
    }

    @Override
    protected void initEvent() {
        btn_cancel = (TextView)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        // Initial unfiltered load; it needs initData to have created mList and mAdapter first.
        getProjecList("");
        //文字改变监听
        et_project_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The cancel label colour depends only on whether the box currently holds any
                // text.
                if(editable.length()>0){
                    btn_cancel.setTextColor(Color.parseColor("#27ad10"));
                }else{
                    btn_cancel.setTextColor(Color.parseColor("#ffffff"));
                }
                // A request goes out on every change. Clearing the text sends an empty name, which
                // reloads the unfiltered list.
                getProjecList(editable.toString());
            }
        });

        project_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(ProjectSearchAct.this, HouseDetailActivity.class);
                // The click position indexes mList directly, which matches because no header views
                // are added to this list.
                intent.putExtra("project_id", mList.get(position).getProject_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onThemeSwitch(int skinIndex) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

        /**
         * Row renderer for new_project_item: convert maps one Project onto the row's views through
         * ViewHolder.
         */
        public static class ProjectAdapter extends CommonAdapter<Project> {

        public int themeIndex;
        private Context mContext;
        /**
         * Shared image options: images are cached in memory and on disk, and the same placeholder
         * drawable is shown for a failed load or an empty URI.
         */
        private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.shape_image_def)
                .showImageForEmptyUri(R.drawable.shape_image_def)
                .build();

        public ProjectAdapter(Context context, int layoutId, List<Project> datas) {
            super(context, layoutId, datas);
            themeIndex = ThemeScheme.getTheme(context);
            this.mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, Project item) {
            holder.setText(R.id.tv_label, "【" + item.getProject_area() + "】");
            holder.setText(R.id.tv_location, item.getProject_name());

            String type = item.getProperty_type();
            if (StringUtil.isNotEmpty(type)) {
                // At most the first three comma-separated values are used, and each later one
                // overwrites the previous. So "a,b" shows b and "a,b,c,d" shows c.
                String[] arr = type.split(",");
                if (arr.length > 0) {
                    holder.setText(R.id.tv_type, arr[0]);
                }
                if (arr.length > 1) {
                    holder.setText(R.id.tv_type, arr[1]);
                }
                if (arr.length > 2) {
                    holder.setText(R.id.tv_type, arr[2]);
                }
            } else {
                holder.setText(R.id.tv_type, "");
            }


            // getShowDistance returns null for an empty distance, and a null or empty result hides
            // the distance view instead of showing blank text.
            String dis=getShowDistance(item.getDistance());
            if (StringUtil.isEmpty(dis)) {
                holder.setVisibility(R.id.tv_distance,View.GONE);
            } else {
                holder.setVisibility(R.id.tv_distance, View.VISIBLE);
                holder.setText(R.id.tv_distance,dis);
            }

            if (!StringUtil.isEmpty(item.getCommission())) {
                holder.setText(R.id.tv_charge, item.getCommission() + "元");
            } else {
                holder.setText(R.id.tv_charge, "");
            }

            if (!StringUtil.isEmpty(item.getAvg_price())) {
                String showPrice;

                // An average price of exactly "0" shows the undefined-price string instead of a
                // zero price with a suffix.
                if (TextUtils.equals(item.getAvg_price(),"0")) {
                    showPrice = mContext.getString(R.string.price_undefined);
                } else {
                    showPrice = item.getAvg_price() + mContext.getString(R.string.price_postfix);
                }
                holder.setText(R.id.tv_per_price, showPrice);
            } else {
                holder.setText(R.id.tv_per_price, "");
            }

            holder.setText(R.id.tv_report_count, item.getAttention_customer());
            holder.setText(R.id.tv_agent_count, item.getAttention_brokers());
            // house_news is shown when present; otherwise the row falls back to the hot-houses
            // text.
            if (StringUtil.isEmpty(item.getHouse_news())) {
                holder.setText(R.id.tv_new_content, item.getHotHouses());
            } else {
                holder.setText(R.id.tv_new_content, item.getHouse_news());
            }

            ThemeBgImageView view = holder.getView(R.id.iv_new);

            ImageView project_item_icon = holder.getView(R.id.iv_item_icon);

            // The icon field is a path appended to the server base, so it is expected to start
            // with its own separator.
            String uri =  "http://203.0.113.10:8080/fangduoduo"+item.getIcon();

            ImageLoader.getInstance().displayImage(uri, project_item_icon, dio);
            ImageView ic_recommend = holder.getView(R.id.iv_recommend);
            if(TextUtils.equals(item.getIs_recommend(),"1")){
                ic_recommend.setVisibility(View.VISIBLE);
            }else{
                ic_recommend.setVisibility(View.GONE);
            }
        }

        /**
         * Formats a distance given in metres. Strings shorter than four characters are shown as
         * metres, so "850" gives 850m. Longer strings are divided by 1000 and rounded half up to
         * two places, so "1234" gives 1.23km and "12345" gives 12.35km. Empty input returns null.
         */
        private String getShowDistance(String distance){
            String str=null;
            if (StringUtil.isEmpty(distance)) {
                return str;
            }else{
                if(distance.length()<4) {
                    str=distance+"m";
                }
                else {
                    BigDecimal bd = new BigDecimal(distance);
                    BigDecimal result;
                    // Division by 1000 always terminates, so divide without a scale cannot throw
                    // here; setScale then fixes the result at two decimals.
                    result = bd.divide(new BigDecimal("1000")).setScale(2, RoundingMode.HALF_UP);
                    str=result.toString()+"km";
                }
            }
            return str;
        }
    }

}
