/*
 * Measures the ImageView at a fixed width and a height that keeps an aspect ratio. The width comes
 * from a layout attribute and defaults to the stored screen width. The ratio comes from kw and kh
 * when both are non-zero, and from the drawable's intrinsic size otherwise. Without a drawable it
 * measures like a plain ImageView.
 */
package com.welvavo.agent.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.LogUtil;

/**封装的等比放大（缩小）图片的ImageView*/
public class TiledImageView extends ImageView{
    private int kw;//原图宽
    private int kh;//原图高

    private int width;//计划宽度

    public TiledImageView(Context context) {
        this(context, null);
    }

    /**通过该方法可以传入特定图像的宽与高，然后指定宽度，按比例放大（缩小）*/
    public TiledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //通过AppData类，获取屏幕宽度作为默认宽度
        int screenWidth = App.getInstance().appData.getWidth();
        // A stored width of zero means the screen size has not been recorded yet.
        // AppUtil.getScreenSize is called to fill it in, which needs the context to be an
        // Activity, or the cast throws.
        if(screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) context);
            screenWidth = App.getInstance().appData.getWidth();
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TiledImageView);
        // kw and kh default to 0.
        width = typedArray.getInt(R.styleable.TiledImageView_width, screenWidth);
        kw = typedArray.getInt(R.styleable.TiledImageView_kw, 0);
        kh = typedArray.getInt(R.styleable.TiledImageView_kh, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drw = getDrawable();
        if(drw == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // For example, width 1080 and a 400x300 image give 1080 * 300 / 400 = 810. With kw 16 and
        // kh 9 the height is 1080 * 9 / 16 = 607, because integer division rounds down.
        if(kw == 0 || kh == 0) {
            //根据比例放大控件获取高度
            int height = width * drw.getIntrinsicHeight() / drw.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            int height = width * kh / kw;
            setMeasuredDimension(width, height);
        }
    }
}
