/*
 * Supplies device values that are attached to requests: the current time in milliseconds as text,
 * the device id and line number from the TelephonyManager of the App singleton, and the OS release
 * string. The telephony getters turn a missing permission (SecurityException) into an empty string
 * instead of letting the exception reach the request code.
 */
package com.welvavo.agent.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welvavo.agent.base.App;

/**
 * 每个请求都带的设备参数
 */
public class RequestParamsUtil {

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 没有读取手机状态的权限时返回"" */
    public static String getImei() {
        try {
            return telephony().getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /** 没有读取手机号的权限时返回"" */
    public static String getPhoneNo() {
        try {
            return telephony().getLine1Number();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
