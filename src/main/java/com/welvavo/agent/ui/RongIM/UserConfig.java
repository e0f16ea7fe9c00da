/*
 * Static accessors over one private preferences file. Every setter writes with commit, so the
 * value is on disk before the call returns.
 */
package com.welvavo.agent.ui.RongIM;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 融云聊天的用户配置，保存在 "rong_config" 偏好中
 */
public class UserConfig {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("rong_config", Context.MODE_PRIVATE);
    }

    /** 融云token，未保存时为空串 */
    public static String getRongToken(Context context) {
        // The token defaults to an empty string but the member id to null, so a missing member id
        // needs a null check and a missing token does not.
        return getPreferences(context).getString("rong_token", "");
    }

    public static void setRongToken(Context context, String token) {
        getPreferences(context).edit().putString("rong_token", token).commit();
    }

    public static String getMemberId(Context context) {
        return getPreferences(context).getString("member_id", null);
    }

    public static void setMemberId(Context context, String memberId) {
        getPreferences(context).edit().putString("member_id", memberId).commit();
    }

    /**
     * The user name is stored here, but this class has no getter for it.
     */
    public static void setUserName(Context context, String userName) {
        getPreferences(context).edit().putString("user_name", userName).commit();
    }

    /** 退出登录时清除 */
    public static void clean(Context context) {
        // Removes the token, member id and user name together.
        getPreferences(context).edit().clear().commit();
    }
}
