/*
 * Shows one image in a full-screen, transparent, untitled dialog through Universal Image Loader,
 * with memory and disk caching. The constructor stores the path. onCreate inflates the layout,
 * turns any path outside the image-server prefix into a file URI, and starts the load.
 */
package com.welvavo.agent.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;

/**封装的照片展示框*/
public class TypeImageDialog extends Dialog {

    private ImageView image_view;
    private DisplayImageOptions dio = new DisplayImageOptions
            .Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private String imgs;

    public TypeImageDialog(Context context, String imgs) {
        super(context);
        this.imgs = imgs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_type_imgs);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);

        image_view = (ImageView) findViewById(R.id.image_view);

        //非服务器地址按本地文件处理
        if(!imgs.startsWith("http://203.0.113.10:8080/imgserver")) {
            imgs = "file://" + imgs;
        }

        ImageLoader.getInstance().displayImage(imgs, image_view, dio);
    }
}
