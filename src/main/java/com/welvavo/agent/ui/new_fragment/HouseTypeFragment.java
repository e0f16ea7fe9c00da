/*
 * Lists a project's floor-plan images in a ListView hosted by HouseDetailActivity. initData takes
 * project_id from the host's intent and requests the plans. Each response item becomes a HouseType
 * holding a name and an icon path, collected in mList. The adapter is attached only after the
 * response has been parsed. It builds each image address by prefixing the server root to the icon
 * path, and tapping an image opens ImgZoomActivity with that full address.
 */
package com.welvavo.agent.ui.new_fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.ui.new_activity.HouseDetailActivity;
import com.welvavo.agent.ui.new_activity.ImgZoomActivity;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseTypeFragment extends BaseFragment {

    @ViewInject(id = R.id.lv_img)
    private ListView lv_img;



    /**
     * Filled by the response handler and read by ImgAdapter; items are only appended, never
     * cleared.
     */
    private List<HouseType> mList;
    private ImgAdapter imgAdapter;

    private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private String project_id;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_house_type, container, false);
    }

    private HouseDetailActivity houseDetailActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast limits this fragment to HouseDetailActivity as host.
        houseDetailActivity = (HouseDetailActivity) activity;
    }

    @Override
    protected void initData() {
        mList = new ArrayList<HouseType>();
        imgAdapter = new ImgAdapter();

        project_id = houseDetailActivity.getIntent().getStringExtra("project_id");

        getHouseType();
    }

    /**
     * One floor plan, holding its caption and the icon path relative to the server root.
     */
    private class HouseType{
        /**户型说明*/
        String name;
        /**户型图片*/
        String icon;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**户型图片*/
    private void getHouseType() {
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("project_id", project_id).end();
        new CommonHttp(houseDetailActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extra) {
                LogUtil.i(TAG,"户型图片 resp = " + resp.toString());
                JSONArray result_list = resp.optJSONArray("result_list");
                for (int i = 0; result_list != null && i <result_list.length(); i++) {
                    JSONObject jsonObject = result_list.optJSONObject(i);
                    String icon = jsonObject.optString("icon");
                    String name = jsonObject.optString("name");

                    HouseType houseType = new HouseType();
                    houseType.setIcon(icon);
                    houseType.setName(name);
                    mList.add(houseType);
                }

                // Runs even when nothing was parsed, so a missing or empty result_list yields an
                // empty list instead of no adapter.
                lv_img.setAdapter(imgAdapter);
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/getProjectHoseType", params);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onThemeSwitch(int mode) {

    }

    /**
     * A single adapter instance is the click listener for every row's image, so the tapped view's
     * tag tells which plan was chosen.
     */
    private class ImgAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(houseDetailActivity, R.layout.layout_img_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The icon path is appended to the server root with no separator added.
            ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/fangduoduo"+mList.get(position).getIcon(),viewHolder.iv_img,dio);
            viewHolder.tv_name.setText(mList.get(position).getName());

            viewHolder.iv_img.setOnClickListener(this);
            // The tag is reset on every bind, so a recycled row always carries the address of the
            // plan it currently shows.
            viewHolder.iv_img.setTag("http://203.0.113.10:8080/fangduoduo"+mList.get(position).getIcon());
            return convertView;
        }

        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            // Only image views register this listener, and the id check ignores any other view.
            switch (v.getId()){
                case R.id.iv_img:
                    Bundle bundle = new Bundle();
                    bundle.putString("url",url);
                    startActivity(ImgZoomActivity.class,bundle);
                    break;
            }
        }
    }

    /**
     * Caches a row's image and caption views, looked up once when the row is first inflated.
     */
    private class ViewHolder {
        ViewHolder(View convertView) {
            iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);

        }
        /**户型图片*/
        ImageView iv_img;
        /**户型名*/
        TextView tv_name;
    }
}
