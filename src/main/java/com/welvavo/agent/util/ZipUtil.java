/*
 * Inflates only the first entry of an in-memory zip and ignores any later entries; input with no
 * entries gives a zero-length array.
 */
package com.welvavo.agent.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /** 解压zip数据中的第一个文件 */
    public static byte[] unzip(byte[] data) throws IOException {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (zip.getNextEntry() != null) {
            byte[] buf = new byte[4096];
            int len;
            // zip.read returns -1 at the end of the current entry, not the end of the archive, so
            // the loop stops after the first file.
            while ((len = zip.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        zip.close();
        return out.toByteArray();
    }
}
