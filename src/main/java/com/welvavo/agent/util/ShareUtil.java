/*
 * Encodes a bitmap as PNG bytes in memory; recycling happens only after compress has read the
 * pixels, so callers must not use the bitmap again when needRecycle is true.
 */
package com.welvavo.agent.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareUtil {

    /** 图片转PNG字节（分享缩略图用），needRecycle为true时回收原图 */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
