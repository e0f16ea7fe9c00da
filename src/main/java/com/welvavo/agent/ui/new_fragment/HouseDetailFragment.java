/*
 * Shows a real-estate project's details in a fragment hosted by HouseDetailActivity. initData
 * reads the project_id extra from the host's intent and requests the project detail. The response
 * fills the text views and, when it carries coordinates, places one labelled marker on the Baidu
 * map. The response handler stores project_name, lat and lng in fields that setLocation and
 * actionProjectMap read later, so the map and the marker tap depend on that request having
 * completed. Tapping the marker opens ProjectMapAct with a one-item project list, and the map
 * view's pause, resume and destroy follow the fragment's lifecycle.
 */
package com.welvavo.agent.ui.new_fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.entity.Commission;
import com.welvavo.agent.entity.House;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.entity.ProjectParameter;
import com.welvavo.agent.ui.new_activity.HouseDetailActivity;
import com.welvavo.agent.ui.project.ProjectMapAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own marker click listener; setLocation registers it only after a marker has
 * been added.
 */
public class HouseDetailFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener{

    /**销售状态*/
    @ViewInject(id = R.id.tv_onSale)
    private TextView tv_onSale;
    /**最新开盘时间*/
    @ViewInject(id = R.id.tv_time_open)
    private TextView tv_time_open;
    /**销售特点*/
    @ViewInject(id = R.id.tv_sale_feature)
    private TextView tv_sale_feature;
    /**项目地址*/
    @ViewInject(id = R.id.tv_address_area)
    private TextView tv_address_area;
    /**物业类型*/
    @ViewInject(id = R.id.tv_type)
    private TextView tv_type;
    /**户型面积*/
    @ViewInject(id = R.id.area_type)
    private TextView area_type;
    /**项目简介*/
    @ViewInject(id = R.id.tv_intro)
    private TextView tv_intro;
    /**周边配套*/
    @ViewInject(id = R.id.peripheral_matching)
    private TextView peripheral_matching;
    /**地图*/
    @ViewInject(id = R.id.map_view)
    private MapView mapView;
    /**
     * Shows either the placeholder price text alone or the price followed by the price_postfix
     * string.
     */
    @ViewInject(id = R.id.tv_price_per)
    private TextView tv_price_per;
    private LayoutInflater inflater;
    /**
     * Label view inflated again on each setLocation call and turned into the marker's bitmap; it
     * is never added to the layout itself.
     */
    private TextView tv;
    /**
     * Written by the detail response; actionProjectMap shows a toast and stops while it is still
     * empty.
     */
    private String project_name;

    /**存放Marker与对应编号*/
    private Map<Marker, Integer> markerMap;
    /**
     * Taken from the intent's index extra, or -1 when that extra is absent.
     */
    private int index;
    @ViewInject(id = R.id.tv_remainder_and_total)
    private TextView tv_remainder_and_total;
    private ArrayList<Commission> commission_list;
    private ProjectParameter projectParameter;
    private BaiduMap baiduMap;

    private String project_id;
    /**
     * Coordinates are kept as the raw response strings; setLocation parses them to doubles, while
     * actionProjectMap passes them on unchanged.
     */
    private String lat;
    private String lng;

    private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_house_detail, container, false);
    }

    private HouseDetailActivity houseDetailActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to HouseDetailActivity; any other host
        // throws ClassCastException here.
        houseDetailActivity = (HouseDetailActivity) activity;
    }

    @Override
    protected void initData() {
        // Built from the host activity and used later by setLocation to inflate the marker label.
        inflater = LayoutInflater.from(houseDetailActivity);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        markerMap = new HashMap<Marker, Integer>();

        project_id = houseDetailActivity.getIntent().getStringExtra("project_id");
        index = houseDetailActivity.getIntent().getIntExtra("index",-1);
        getHouseDetail(project_id);
    }

    /**楼盘详情*/
    private void getHouseDetail(String project_id) {
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("project_id",project_id).end();
        new CommonHttp(houseDetailActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extra) {
                LogUtil.i(TAG, "详情页面3，resp = " + resp);
                JSONArray result_list = resp.optJSONArray("result_list");
                if(result_list==null){
                    LogUtil.i(TAG, "project detail data is null");
                } else{
                    for (int i = 0; i < result_list.length(); i++) {
                        JSONObject jsonObject = result_list.optJSONObject(i);
                        String sale_ace = jsonObject.optString("sale_ace");//销售状态
                        String area_segment = jsonObject.optString("area_segment");//户型面积
                        String address = jsonObject.optString("address");//项目地址

                        lng = jsonObject.optString("lng");//经度
                        String total_count = jsonObject.optString("total_count");//总数
                        String open_time = jsonObject.optString("open_time");//最新开盘时间
                        project_name = jsonObject.optString("project_name");//项目名称
                        String per_price = jsonObject.optString("per_price");//均价
                        String peripheral_config = jsonObject.optString("peripheral_config");//周边配套

                        String rest_count = jsonObject.optString("rest_count");//剩余数
                        String house_type = jsonObject.optString("house_type");//物业类型
                        String sell_point = jsonObject.optString("sell_point");//销售特点
                        lat = jsonObject.optString("lat");//纬度
                        String intruduction = jsonObject.optString("intruduction");//项目简介

                        // The placeholder text is shown as is; any other value, even an empty one,
                        // gets the price postfix, so 12000 becomes 12000 followed by that suffix.
                        if(per_price.equals("待定")){
                            tv_price_per.setText("待定");
                        } else{
                            tv_price_per.setText(per_price + getString(R.string.price_postfix));
                        }
                        tv_type.setText(house_type);
                        // Shows remaining over total, so rest_count 12 and total_count 80 give
                        // 12/80; missing keys become empty strings under optString, which leaves
                        // just the slash.
                        tv_remainder_and_total.setText(rest_count+"/"+total_count);
                        area_type.setText(area_segment);
                        tv_onSale.setText(sale_ace);
                        tv_time_open.setText(open_time);
                        tv_sale_feature.setText(sell_point);
                        tv_address_area.setText(address);
                        peripheral_matching.setText(peripheral_config);
                        tv_intro.setText(intruduction);

                    }
                    // Uses the coordinates of the last item, and moves the map only when both are
                    // non-empty.
                    if (StringUtil.isNotEmpty(lat) && StringUtil.isNotEmpty(lng)) {
                        setLocation();
                    }
                }
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/newProjectDetail", params);
    }

    /**
     * Adds a marker whose icon is the project name rendered as a bitmap, records it in markerMap,
     * centres the map on it at zoom 13.5, and then enables marker taps.
     */
    private void setLocation() {
        //定义Maker坐标点
        LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        // Passing mapView as parent with attach false gives the label layout parameters without
        // adding it to the map view.
        tv = (TextView) inflater.inflate(R.layout.project_map_info, mapView, false);
        tv.setTextColor(getResources().getColor(R.color.main_text_color));
        tv.setText(project_name);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(tv);

        //构建MarkerOption
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).title(project_name);
        //在地图上添加Marker,并显示
        Marker marker = (Marker) baiduMap.addOverlay(option);
        // The one project marker is always stored under number 0; onMarkerClick does not look
        // markers up, so any tap opens this same project.
        markerMap.put(marker,0);

        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder().zoom(13.5f).target(point).build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
        // Registered after the marker exists, so a tap can only arrive once the coordinates and
        // project name are set.
        baiduMap.setOnMarkerClickListener(this);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onThemeSwitch(int mode) {

    }

    /**
     * Requests the project detail from a second endpoint, where the data sits in a single project
     * object instead of a list, and passes that object to handleResult.
     */
    private void getProjectDetail(String project_id) {
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("project_id", project_id).end();
        new CommonHttp(houseDetailActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extra) {
                JSONObject result = resp.optJSONObject("project");
                if(result==null){
                    LogUtil.i(TAG,"project detail data is null");
                }else{
                    handleResult(result);
                }
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/getProjectDetail", params);
    }

    private void handleResult(JSONObject result) {
        LogUtil.i("楼盘详情","result = "+result.toString());
        project_name = result.optString("project_name");
        // An avg_price of exactly "0" shows the placeholder text; any other value gets the price
        // postfix.
        tv_price_per.setText(TextUtils.equals("0",result.optString("avg_price"))?"待定":result.optString("avg_price")+getString(R.string.price_postfix));
        tv_type.setText(result.optString("property_type"));//物业类型
        // house_type holds a JSON array of House objects; their names are joined with a trailing
        // comma, so names A and B give "A,B,".
        List<House> list = new Gson().fromJson(result.optString("house_type"), new TypeToken<List<House>>(){}.getType());
        String house_type = "";
        for (int i = 0; i <list.size(); i++) {
            house_type = house_type+ list.get(i).getName()+",";
        }
        area_type.setText(house_type);
        tv_onSale.setText(result.optString("sale_project"));//销售状态
        tv_time_open.setText(result.optString("open_time"));//最新开盘时间
        // An empty main_language shows fallback text instead of a blank field.
        tv_sale_feature.setText(StringUtil.isEmpty(result.optString("main_language"))?"暂无":result.optString("main_language"));//销售特点
        tv_address_area.setText(result.optString("address"));//项目地址

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        // Turns off the location layer before the map view is destroyed, and only then lets the
        // fragment finish destroying.
        baiduMap.setMyLocationEnabled(false);
        //在fragment执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LogUtil.i(TAG, "执行onMarkerClick");
        actionProjectMap();
        // Returning true marks the tap as handled by this listener.
        return true;
    }

    /**
     * Wraps the current project's id, coordinates and name in a single-item list and opens
     * ProjectMapAct. The from_project_detail flag tells that screen where the list came from.
     */
    public void actionProjectMap() {
        if (StringUtil.isEmpty(project_name)) {
            ToastUtil.show(houseDetailActivity, "楼盘信息获取失败");
            return;
        }
        Project project = new Project();
        project.setProject_id(project_id);
        project.setLat(lat);
        project.setLng(lng);
        project.setProject_name(project_name);
        ArrayList<Project> project_list = new ArrayList<Project>();
        project_list.add(project);
        Bundle bundle = new Bundle();
        bundle.putSerializable("project_list",project_list);
        bundle.putBoolean("from_project_detail", true);
        startActivity(ProjectMapAct.class,bundle);
    }
}
