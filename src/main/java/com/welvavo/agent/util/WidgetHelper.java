/*
 * Starts system image activities and prepares images for upload. The pick, capture and crop
 * helpers each launch an activity with a Constant request code, and the calling Activity's
 * onActivityResult tells the results apart by that code. Chosen images are copied into
 * ViewHelper's temp folder. Their paths are later packed by mergeStream into one in-memory zip
 * stream for upload. copy is the shared loop behind both steps: it closes its input but leaves the
 * output to the caller.
 */
package com.welvavo.agent.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.GridView;

import com.welvavo.agent.data.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 选图、拍照、裁剪及图片上传流
 */
public class WidgetHelper {

    private static final String TAG = "WidgetHelper";

    /** 从相册选图，结果请求码11 */
    public static void getImageFromGallery(Activity activity) {
        // API 19 and later use ACTION_PICK; older versions use ACTION_GET_CONTENT.
        Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Intent.ACTION_PICK : Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, Constant.PHOTO_SELECT);
    }

    /** 拍照存到outUri，结果请求码13 */
    public static void startTakePhoto(Activity activity, Uri outUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // With return-data set to false, the camera writes the full image to outUri instead of
        // sending a bitmap back in the result Intent.
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, Constant.TAKE_PHOTO);
    }

    /** 按比例裁剪图片存到outUri，结果请求码12 */
    public static void cropImageUri(Activity activity, Uri uri, int aspectX, int aspectY, Uri outUri) {
        // A null source Uri skips the crop without starting anything, so no PHOTO_CROP result will
        // arrive.
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("scale", true);
            // The cropped image goes to outUri, and return-data false keeps it out of the result
            // Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            intent.putExtra("return-data", false);
            // The output format is passed as the enum's name text, here JPEG.
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            activity.startActivityForResult(intent, Constant.PHOTO_CROP);
        }
    }

    /** 打开失败时返回null（AjaxParams不会上传该项） */
    public static InputStream getInputStreamFromUri(Context context, Uri uri) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            LogUtil.w(TAG, e.toString());
            return null;
        }
    }

    /**
     * 上传格式：多张本地图片打包成一个zip流，每个文件一个条目（条目名为文件名，按列表顺序）；
     * 列表为空时返回空流，表示没有新图片。
     */
    public static InputStream mergeStream(Context context, List<String> paths) {
        if (paths.isEmpty()) {
            // Returning before any zip header is written makes the stream truly zero bytes long,
            // not an empty archive.
            return new ByteArrayInputStream(new byte[0]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (String path : paths) {
                File file = new File(path);
                // Entries use only the file name, so two paths with the same name in different
                // folders produce a duplicate entry name; ZipOutputStream throws ZipException for
                // that, and the catch below logs it.
                zip.putNextEntry(new ZipEntry(file.getName()));
                // copy closes the FileInputStream but not zip, so later entries can still be
                // written.
                copy(new FileInputStream(file), zip);
                zip.closeEntry();
            }
            // close writes the zip's central directory, without which the bytes do not form a
            // readable archive.
            zip.close();
        } catch (IOException e) {
            LogUtil.w(TAG, e.toString());
        }
        // The whole archive is held in memory, so its size is roughly the sum of the compressed
        // images.
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /**
     * 相册选中的图片复制到临时目录，返回本地路径（不带"file://"），供ImageGridAdapter显示、mergeStream上传；
     * 图片的显示和删除由调用方的ImageGridAdapter负责。
     */
    public static String copyChosenImage(Activity activity, Uri uri, GridView gridView, ImgDelListener listener) {
        // A timestamped name keeps successive choices from overwriting each other; no file
        // extension is added.
        File file = new File(ViewHelper.getFileSavePath(activity), "choose_" + System.currentTimeMillis());
        try {
            OutputStream out = new FileOutputStream(file);
            copy(activity.getContentResolver().openInputStream(uri), out);
            // copy has already closed the content input, so only the file output is left to close
            // here.
            out.close();
        } catch (IOException e) {
            LogUtil.w(TAG, e.toString());
        }
        return file.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // read returns -1 only at the end of the stream, so each partial read is written using its
        // actual length.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
    }

    /**
     * Callback that takes a grid position for an image to delete.
     */
    public interface ImgDelListener {
        void deleteImg(int position);
    }
}
