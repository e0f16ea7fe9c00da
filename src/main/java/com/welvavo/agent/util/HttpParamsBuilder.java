package com.welvavo.agent.util;

import android.preference.PreferenceManager;

import com.welvavo.agent.base.App;

import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.http.AjaxParams;

public class HttpParamsBuilder {

    /**
     * TreeMap keeps parameters sorted by name, so end() emits them in key order whatever the order
     * of add calls.
     */
    Map<String, String> paramMap = new TreeMap<String, String>();

    /**
     * Every builder starts with these device fields; add overwrites them and remove drops them.
     */
    private HttpParamsBuilder() {
        paramMap.put("timestamp", RequestParamsUtil.getTimeStamp());
        paramMap.put("device_imei", RequestParamsUtil.getImei());
        paramMap.put("device_phone_no", RequestParamsUtil.getPhoneNo());
        paramMap.put("device_os_type", "02");
        paramMap.put("device_os_version", RequestParamsUtil.getOsVersion());
    }

    public static HttpParamsBuilder begin() {
        return new HttpParamsBuilder();
    }

    /**
     * Null values and empty strings are skipped and not sent; other objects are sent as their
     * String.valueOf text.
     */
    public HttpParamsBuilder add(String name, Object value) {
        if(value instanceof String) {
            String tempValue = (String) value;
            if(StringUtil.isNotEmpty(tempValue)) {
                paramMap.put(name, tempValue);
            }
        } else if(value != null) {
            paramMap.put(name, String.valueOf(value));
        }
        return this;
    }

    public HttpParamsBuilder addToken() {
        // When the in-memory token is empty, falls back to the stored "token" preference and
        // caches it. The token put may still be null.
        String token = App.getInstance().appData.user.getToken();
        if(StringUtil.isEmpty(token)) {
            LogUtil.i("RequestParamsBuilder", "token is null");
            token = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("token", null);
            App.getInstance().appData.user.setToken(token);
        }
        paramMap.put("token", token);
        return this;
    }

    public HttpParamsBuilder remove(String name) {
        paramMap.remove(name);
        return this;
    }

    public AjaxParams end() {
        return new AjaxParams(paramMap);
    }
}
