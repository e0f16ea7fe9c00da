/*
 * Image downloader for the universal image loader that shares one cookie session with the rest of
 * the app. Every connection it opens sends the cookie held in ApplicationData. The Set-Cookie
 * values of each response replace that stored cookie before the base class runs its normal
 * processing check.
 */
package com.welvavo.agent.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.welvavo.agent.data.ApplicationData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 图片下载器：每个http(s)图片请求带上当前cookie，并保存服务器设置的cookie，
 * 使图片验证码和随后的短信请求处于同一个会话
 */
public class CustomImageDownloader extends BaseImageDownloader {

    public CustomImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        conn.setRequestProperty("Cookie", ApplicationData.getInstance().getCookie());
        return conn;
    }

    /** 服务器返回的Set-Cookie（头名不区分大小写）取name=value保存，供后续请求使用 */
    @Override
    protected boolean shouldBeProcessed(HttpURLConnection conn) throws IOException {
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String c : header.getValue()) {
                    if (cookie.length() > 0) {
                        cookie.append("; ");
                    }
                    // Only the name=value part before the first ';' is kept, which drops
                    // attributes. For example, "sid=ab12; Path=/; HttpOnly" stores "sid=ab12", and
                    // two such headers are joined as "a=1; b=2".
                    cookie.append(c.split(";")[0]);
                }
            }
        }
        // A response without Set-Cookie leaves the stored cookie untouched, so the existing
        // session carries on.
        if (cookie.length() > 0) {
            ApplicationData.getInstance().setCookie(cookie.toString());
        }
        // The cookie is captured before delegating, so it is saved even when the base class
        // declines to process the response.
        return super.shouldBeProcessed(conn);
    }
}
