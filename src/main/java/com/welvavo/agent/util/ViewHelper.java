/*
 * Static helpers shared by screens, grouped around forms, navigation and local files. Form checks
 * read trimmed text from a TextView and judge emptiness through StringUtil, showing a toast on
 * failure so callers only need the boolean result. toLoginView starts LoginAct with
 * Constant.LOGIN_REQ_CODE, so the caller's onActivityResult can pick out the login result. The
 * folder from getFileSavePath is where WidgetHelper writes image copies and what deleteTempFiles
 * clears.
 */
package com.welvavo.agent.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Contacts;
import com.welvavo.agent.ui.user.LoginAct;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 界面相关的通用方法
 */
public class ViewHelper {

    private static final String TAG = "ViewHelper";

    /**
     * Matches 11 digits that start with 1 followed by a digit from 3 to 9. A number starting 13
     * with 11 digits matches; one starting 12, or with only 10 digits, does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Matches either 15 digits, or 17 digits followed by a digit or an X in either case. Only the
     * shape is checked.
     */
    private static final Pattern IDENTITY = Pattern.compile("^\\d{15}$|^\\d{17}[\\dXx]$");

    /** 控件中去掉首尾空白的文本 */
    public static String getTextViewContent(TextView tv) {
        return tv.getText().toString().trim();
    }

    /** 空值（含"null"）显示为空 */
    public static void setTextViewContent(TextView tv, String content) {
        tv.setText(StringUtil.isEmpty(content) ? "" : content);
    }

    /** 控件内容为空时提示toastMsg并返回true */
    public static boolean isWidgetEmpty(Context context, TextView tv, String toastMsg) {
        if (StringUtil.isEmpty(getTextViewContent(tv))) {
            ToastUtil.show(context, toastMsg);
            return true;
        }
        return false;
    }

    public static boolean isMobileNO(String mobile) {
        // null is rejected up front because matcher would throw on it. Surrounding spaces make the
        // match fail, so pass trimmed text such as the result of getTextViewContent.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** 15位或18位身份证号 */
    public static boolean isIdentityNO(String id) {
        return id != null && IDENTITY.matcher(id).matches();
    }

    /** 本地保存了token即为已登录 */
    public static boolean isLogin(Context context) {
        // Any non-empty saved token counts as logged in; nothing is asked of the server here.
        return StringUtil.isNotEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString("token", null));
    }

    public static void toLoginView(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LoginAct.class), Constant.LOGIN_REQ_CODE);
    }

    /** 打开拨号界面 */
    public static void toDialView(Context context, String tel) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    public static void toBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** 应用市场中本应用的页面 */
    public static Intent getMarketIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /** 拍照、裁剪图片的临时目录，以"/"结尾 */
    public static String getFileSavePath(Context context) {
        File dir = new File(context.getExternalCacheDir(), "img");
        // The folder is created on demand, and an existing folder is left as it is.
        dir.mkdirs();
        // The trailing "/" lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    /** 删除目录下的临时文件 */
    public static void deleteTempFiles(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null for a missing path or a path that is not a folder, and then nothing
        // is deleted.
        if (files != null) {
            for (File f : files) {
                // Only direct children are removed; a non-empty subfolder stays, because
                // File.delete fails on it.
                f.delete();
            }
        }
    }

    /** 读取assets中的文本文件，读取失败返回"" */
    public static String getFromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            // All bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two 4096-byte reads is not broken.
            return out.toString(StringUtil.UTF_8);
        } catch (IOException e) {
            LogUtil.w(TAG, e.toString());
            return "";
        }
    }

    /** 数据位置对应的条目View，不在屏幕上时返回null */
    public static View getListViewItem(ListView listView, int position) {
        // Converts a data position to a child index by adding the header count and subtracting the
        // first visible position. For example, with 1 header, first visible position 5 and data
        // position 7, the child index is 3. An off-screen position gives an index outside the
        // children, and getChildAt answers that with null.
        return listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
    }

    /** "yyyy-MM-dd HH:mm:ss" 显示为 "yyyy-MM-dd" */
    public static String getDisplayDate(String time) {
        if (StringUtil.isEmpty(time)) {
            return "";
        }
        // Keeps the first 10 characters, which is the length of yyyy-MM-dd; strings of 10
        // characters or fewer come back unchanged.
        return time.length() > 10 ? time.substring(0, 10) : time;
    }

    /** "yyyy-MM-dd HH:mm:ss" 显示为 "yyyy-MM-dd HH:mm" */
    public static String getDisplayTime(String time) {
        if (StringUtil.isEmpty(time)) {
            return "";
        }
        // 16 characters is the length of yyyy-MM-dd HH:mm, so only the seconds are dropped.
        return time.length() > 16 ? time.substring(0, 16) : time;
    }

    /** 从通讯录选中的联系人读取姓名和全部号码 */
    public static Contacts getContactPhone(Activity activity, Uri contactUri) {
        ContentResolver cr = activity.getContentResolver();
        String name = null;
        List<String> tels = new ArrayList<String>();
        // Only the first row of the picked contact is read, and its _ID becomes the key for the
        // second query into the phone-number table.
        Cursor cursor = cr.query(contactUri, new String[] { ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String id = cursor.getString(0);
                name = cursor.getString(1);
                // The contact id is passed as a bound selection argument for the "?" placeholder,
                // matching every phone row of that contact.
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                if (phones != null) {
                    while (phones.moveToNext()) {
                        tels.add(phones.getString(0));
                    }
                    phones.close();
                }
            }
            cursor.close();
        }
        // When the contact cannot be read, name stays null and the array is empty, so callers
        // always get a Contacts object.
        return new Contacts(name, tels.toArray(new String[tels.size()]));
    }

    /** 分享成功后领取积分，成功时设置RESULT_OK让上一页刷新积分 */
    public static void shareGetPoint(final Activity activity) {
        // The request carries only the token, so the points go to the logged-in user.
        AjaxParams params = HttpParamsBuilder.begin().addToken().end();
        new CommonHttp(activity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.i(TAG, "分享获取积分成功");
                // setResult only takes effect when this activity finishes, at which point the
                // previous screen receives RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
            }
        }).showDialog(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/point/share_get_point", params);
    }
}
