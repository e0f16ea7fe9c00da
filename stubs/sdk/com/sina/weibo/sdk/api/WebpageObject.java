// Stand-in for the Weibo SDK's WebpageObject: a web page share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        // Keeps the bitmap as is; the Weibo SDK compresses it into thumbData bytes.
        thumbImage = bitmap;
    }
}
