/*
 * Fetches the app's configuration dictionaries in one request and stores them on the in-memory
 * User held by App. They cover the region tree and several ConfigEntity lists for pickers. After
 * storing them, it restores the saved province and city, or the defaults, through setAreaInfo.
 * setAreaInfo walks the region tree to fill the user's district list. Finally the listener is
 * told, with the caller's request code.
 */
package com.welvavo.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.base.App;
import com.welvavo.agent.entity.ConfigEntity;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.entity.Zone;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 配置数据加载
 */
public class DataConfigUtil {

    /**
     * A static flag that other classes can read. It is only set to true on a successful load and
     * is never cleared here.
     */
    public static boolean hasLoad = false;

    /**
     * 加载数据监听接口
     */
    public interface OnLoadListener {
        /**
         * @param reqCode 请求码，方便区分是哪个页面请求的数据
         */
        void onLoaded(int reqCode);
    }

    /**
     * 加载所需要的配置数据
     * @param context       上下文
     * @param listener      监听器
     */
    public static void load(Context context, final OnLoadListener listener) {
        // The quiet variant: no dialog or toast, and a request code of -1.
        load(context, listener, false, -1);
    }

    /**
     * 加载所需要的配置数据
     *
     * @param context       上下文
     * @param listener      监听器
     * @param showDialog    是否显示dialog和toast
     * @param reqCode       请求码，方便区分是哪个页面请求的数据
     */
    public static void load(final Context context, final OnLoadListener listener, boolean showDialog,
            final int reqCode) {
        // Only success is handled. On a business or connection failure the listener is never
        // called.
        CommonHttp commonHttp = new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // This is set before parsing, so it is already true even if a later step throws.
                hasLoad = true;
                User user = App.getInstance().appData.user;
                Gson gson = new Gson();
                Type listType;
                List<Zone> zoneList;
                // 省市区列表
                listType = new TypeToken<List<Zone>>() {}.getType();
                // config_area holds the nested province, city and district tree. Gson parses the
                // string that optString returns.
                zoneList = gson.fromJson(resp.optString("config_area"), listType);
                user.setZones(zoneList);
                // 字典列表
                JSONObject dic_list = resp.optJSONObject("dic_list");
                // One TypeToken serves every dictionary list, since each is a List<ConfigEntity>.
                // A missing key gives an empty string, which Gson parses to null, so that user
                // field becomes null.
                listType = new TypeToken<List<ConfigEntity>>() {}.getType();
                // 距离
                List<ConfigEntity> distances = gson.fromJson(dic_list.optString("distance"),
                        listType);
                user.setDistance(distances);
                // 项目关键字
                List<ConfigEntity> keywords = gson.fromJson(
                        dic_list.optString("project_keywords"), listType);
                user.setKeywords(keywords);
                // 购房目的
                List<ConfigEntity> purpose = gson.fromJson(
                        dic_list.optString("purpose_home_purchase"), listType);
                user.setPurchase_purpose(purpose);
                // 户型
                List<ConfigEntity> house_type = gson.fromJson(
                        dic_list.optString("project_house_type"), listType);
                user.setHouse_type(house_type);
                // 周边配套
                List<ConfigEntity> peripheral_config = gson.fromJson(
                        dic_list.optString("project_peripheral_config"), listType);
                user.setPeripheral_config(peripheral_config);
                // 单价范围
                List<ConfigEntity> project_price = gson.fromJson(
                        dic_list.optString("project_price"), listType);
                user.setProject_price(project_price);
                // 总价价格范围
                List<ConfigEntity> total_price = gson.fromJson(
                        dic_list.optString("total_price"), listType);
                user.setTotal_price(total_price);
                // 推荐宣言
                List<ConfigEntity> widespreads = gson.fromJson(
                        dic_list.optString("widespread"), listType);
                user.setWidespread(widespreads);
                // 物业类型
                List<ConfigEntity> property_types = gson.fromJson(
                        dic_list.optString("property_type"), listType);
                user.setProperty_type(property_types);
                // 工作经历
                List<ConfigEntity> careers = gson.fromJson(
                        dic_list.optString("career"), listType);
                user.setCareer(careers);

                // 设置省市区信息，如果之前保存了使用之前保存的，没有保存则使用默认值
                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                // Saved choices take precedence over the built-in defaults. The area is passed as
                // null, so no district is selected.
                String province = pre.getString("user_province", "湖北省");
                String city = pre.getString("user_city", "武汉市");
                setAreaInfo(province, city, null);

                if (listener != null) {
                    listener.onLoaded(reqCode);
                }
            }
        });

        // 配置数据接口
        commonHttp.showDialog(showDialog).showToast(showDialog).canCancel(false)
                .sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/get_config_item");
    }

    /**
     * 设置省、市、区信息。
     *
     * @param province 省名称
     * @param city 市名称
     * @param area 区名称
     */
    public static void setAreaInfo(String province, String city, String area) {
        // The names are stored first, so they are kept even if the lookup below fails.
        User user = App.getInstance().appData.user;
        user.setProvince(province);
        user.setCity(city);
        user.setArea(area);
        // If the zones have not been loaded yet, this returns with a log and the user's previous
        // district list stays.
        List<Zone> province_list = user.getZones();
        if (province_list == null) {
            LogUtil.i("LoginAct", "省列表为空");
            return;
        }
        List<Zone> city_list = null;
        // Matching uses exact name equality and the first match wins. For province P and city C,
        // the code finds P among the zones, takes its child cities, finds C and stores C's
        // children as the user's areas.
        for (Zone z : province_list) {
            if (TextUtils.equals(province, z.getZone_name())) {
                city_list = z.getChild_list();
                break;
            }
        }
        if (city_list == null) {
            LogUtil.i("LoginAct", "市列表为空");
            return;
        }
        // If the city is not found, the user's areas are left unchanged, not cleared.
        for (Zone z : city_list) {
            if (TextUtils.equals(city, z.getZone_name())) {
                user.setAreas(z.getChild_list());
                break;
            }
        }
    }
}
