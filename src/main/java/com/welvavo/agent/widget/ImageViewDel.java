/*
 * Wraps an image in a FrameLayout with a hidden delete badge in the top-right corner. Both
 * constructors call init, which adds the center-cropped image as child 0 and the badge as child 1.
 * The constructors then fill the image from a URI through Universal Image Loader or from a Bitmap.
 * setCanDel and getCanDel show, hide and read the badge.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.util.AppUtil;

/**
 * 添加删除功能的ImageView
 */
public class ImageViewDel extends FrameLayout {

    public ImageViewDel(Context context, String uri) {
        super(context);
        ImageView imageView = init();
        // 给ImageView填充图片
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    public ImageViewDel(Context context, Bitmap bitmap) {
        super(context);
        ImageView imageView = init();
        // 给ImageView填充图片
        imageView.setImageBitmap(bitmap);
    }

    private ImageView init() {
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Child order matters here. setCanDel and getCanDel reach the badge by index 1, so adding
        // or reordering children in init would make them act on the wrong view.
        this.addView(imageView);

        ImageView delView = new ImageView(getContext());
        FrameLayout.LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.TOP | Gravity.RIGHT;
        params1.rightMargin = params1.topMargin = AppUtil.dip2px(getContext(), 0);
        delView.setLayoutParams(params1);
        delView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        delView.setImageResource(R.drawable.img_del_2);
        this.addView(delView);
        // The badge starts hidden, so getCanDel returns false until setCanDel(true) is called.
        delView.setVisibility(View.GONE);

        return imageView;
    }

    public void setCanDel(boolean del) {
        this.getChildAt(1).setVisibility(del ? View.VISIBLE : View.GONE);
    }

    public boolean getCanDel() {
        return this.getChildAt(1).getVisibility() == View.VISIBLE;
    }
}
