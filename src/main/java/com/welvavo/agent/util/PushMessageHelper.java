package com.welvavo.agent.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Flags live in the "push_message" preferences under the KEY_n names; an unset key reads false.
 */
public class PushMessageHelper {

	public static final String KEY_1 = "key_1";
	public static final String KEY_2 = "key_2";
	public static final String KEY_3 = "key_3";
	public static final String KEY_4 = "key_4";
	public static final String KEY_5 = "key_5";
	public static final String KEY_6 = "key_6";

	public static final String BROADCAST_ACTION = "com.agent.pushmsg.action"; // 广播的action

	private Context mContext;
	private SharedPreferences mPreferences;

	public PushMessageHelper(Context context) {
		mContext = context;
		mPreferences = getSharedPreferences();
	}

	public SharedPreferences getSharedPreferences() {
		return mContext.getSharedPreferences("push_message", Context.MODE_PRIVATE);
	}

	/**
	 * 设置是否为未读状态
	 * @param key
	 * @param bln
	 */
	public void setReadable(String key, boolean bln) {
		// commit writes synchronously before the broadcast, so receivers read the new value. Only
		// setting true broadcasts; clearing is silent.
		mPreferences.edit().putBoolean(key, bln).commit();
		if (bln == true) {
			// 发送广播通知提示状态改变
			sendBroadcast(key);
		}
	}

	/**
	 * 移除该键值
	 * @param key
	 */
	public void removePreferencesValue(String key) {
		// Afterwards getReadable returns false, and no broadcast is sent.
		mPreferences.edit().remove(key).commit();
	}

	public boolean getReadable(String key) {
		return mPreferences.getBoolean(key, false);
	}

	private void sendBroadcast(String key) {
		Intent intent = new Intent(BROADCAST_ACTION);
		// The "key" extra carries the preference key that changed.
		intent.putExtra("key", key);
		mContext.sendBroadcast(intent);
	}

}
