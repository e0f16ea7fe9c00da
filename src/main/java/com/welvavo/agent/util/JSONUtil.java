package com.welvavo.agent.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * 将JSON字符串转成JSON对象
	 * @param str
	 * @return 当str为空或解析失败时返回空的JSON对象
	 */
	public static JSONObject toJsonObject(String str) {
		JSONObject object = null;
		// The return inside finally also discards unchecked exceptions, so null, empty or
		// malformed input always yields an empty object.
		try {
			object = new JSONObject(str);
			if (object == null) {
				object = new JSONObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (object == null) {
				object = new JSONObject();
			}
			return object;
		}
	}
	
	/**
	 * 将JSON字符串转成JSON数组对象
	 * @param str
	 * @return 当str为空或解析失败时返回空的JSON数组
	 */
	public static JSONArray toJSONArray(String str) {
		JSONArray object = null;
		// Same pattern as toJsonObject: every failure yields an empty array.
		try {
			object = new JSONArray(str);
			if (object == null) {
				object = new JSONArray();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (object == null) {
				object = new JSONArray();
			}
			return object;
		}
	}
	
	/**
	 * 从JSON对象中根据键值获取JSON数组
	 * @param jsonObj
	 * @param key
	 * @return 如果失败，则返回null
	 */
	public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
		JSONArray returnValue = null;
		try {
			// A missing key returns null, but a value that is not a JSONArray throws
			// ClassCastException.
			returnValue = (JSONArray) jsonObj.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * 从JSON对象中根据键值获取JSON对象
	 * @param jsonObj
	 * @param key
	 * @return 如果key为空，则返回jsonObj本身；如果失败，则返回null
	 */
	public static JSONObject getJSONObject(JSONObject jsonObj, String key) {
		// An empty key returns the given object itself, not a copy.
		JSONObject returnValue = jsonObj;
		try {
			if (!TextUtils.isEmpty(key)) {
				returnValue = jsonObj.getJSONObject(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			returnValue = null;
		}
		return returnValue;
	}
	
	/**
	 * 根据索引从JSON数组中获取一个值
	 * @param jsonArray
	 * @param index
	 * @return 如果失败，则返回null
	 */
	public static Object getObjectByIndex(JSONArray jsonArray, int index) {
		Object returnValue = null;
		try {
			returnValue = jsonArray.get(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * 从JSON中根据键值获取字符串
	 * @param jsonObj
	 * @param key
	 * @return 如果值为空，则返回空字符串String；如果失败，则返回null
	 */
	public static String getString(JSONObject jsonObj, String key) {
		String returnValue = null;
		try {
			// A missing key returns null, an empty value returns "", anything else is trimmed.
			returnValue = jsonObj.getString(key);
			if (!TextUtils.isEmpty(returnValue)) {
				returnValue = returnValue.trim();
			} else {
				returnValue = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * 从JSON中根据键值获取数据（支持递归查询）
	 * @param jsonObj 为null时返回null
	 * @param key
	 * @param nullValue 在取不到值的情况下返回的默认值
	 * @return 
	 * 例:nullValue = "";  return jsonObj.get(key); 
	 */
	public static Object getJsonStringRecursive(JSONObject jsonObj,	String key, Object nullValue) {
		// A dotted key walks nested objects, e.g. "data.user.name" reads name inside user inside
		// data. A string met along the path is parsed as JSON. A missing segment returns
		// nullValue, but a null jsonObj returns null.
		Object returnValue = nullValue;
		if (jsonObj == null) {
			returnValue = null;
		} else {
			int index = -1;
			String tempKey = key;
			Object tempObj = null;
			JSONObject tempJsonObj = jsonObj;
			try {
				index = tempKey.indexOf(".");
				while (index != -1) {
					tempObj = tempJsonObj.get(tempKey.substring(0, index));
					if (tempObj == null) {
						break;
					}
					// A segment that is neither object nor string leaves tempJsonObj unchanged, so
					// the rest of the key is looked up in the same object.
					if (tempObj instanceof JSONObject) {
						tempJsonObj = (JSONObject) tempObj;
					} else if (tempObj instanceof String) {
						tempJsonObj = new JSONObject((String) tempObj);
					}
					tempKey = tempKey.substring(index + 1);
					index = tempKey.indexOf(".");
				}
				returnValue = tempJsonObj.get(tempKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return returnValue;
	}
	
	/**
	 * 从JSON中根据键值获取数据（支持递归查询）
	 * @param jsonObj
	 * @param key
	 * @return 如果取不到值，则返回空字符串String
	 * 例:return jsonObj.get(key).toString(); 
	 */
	public static String getJsonStringRecursive(JSONObject jsonObj, String key) {
		// jsonObj must not be null, because the null it yields has toString called on it.
		return getJsonStringRecursive(jsonObj, key, "").toString();
	}
	
	/**
	 * 向JSON对象添加String键值对
	 * @param jsonObj
	 * @param key
	 * @param value
	 * @return 如果成功则返回true；否则返回false
	 */
	public static boolean putJsonString(JSONObject jsonObj, String key, String value) {
		boolean returnValue = false;
		try {
			jsonObj.put(key, value);
			returnValue = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * 向JSON对象添加键值对
	 * @param jsonObj
	 * @param key
	 * @param value
	 * @return 如果成功则返回true；否则返回false
	 */
	public static boolean putJsonObject(JSONObject jsonObj, String key, Object value) {
		boolean returnValue = false;
		try {
			jsonObj.put(key, value);
			returnValue = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * 向JSON数组添加值
	 * @param jsonArray
	 * @param index
	 * @param value
	 * @return 如果成功则返回true；否则返回false
	 */
	public static boolean putJsonObject(JSONArray jsonArray, int index, Object value) {
		boolean returnValue = false;
		try {
			// org.json pads the array with nulls up to index; a negative index fails and returns
			// false.
			jsonArray.put(index, value);
			returnValue = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

    /**
     * 获取BasicNameValuePair对象
     * @param jsonObj
     * @param key
     * @return
     */
    public static BasicNameValuePair getBasicNameValuePair(JSONObject jsonObj, String key) {
        // The value is null when the key is missing.
        String value = getString(jsonObj, key);
        return new BasicNameValuePair(key, value);
    }

    /**
     * 给一个View设置显示的内容
     * @param tv	被设置的View
     * @param jsonObj
     * @param key
     */
    public static void setTexViewContent(View tv, JSONObject jsonObj, String key) {
        // tv must be a TextView or the cast throws.
        String value = getJsonStringRecursive(jsonObj, key);
        ((TextView)tv).setText(value);
    }
}
