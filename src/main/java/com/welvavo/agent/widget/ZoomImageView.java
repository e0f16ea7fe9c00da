/*
 * Shows an image fitted and centred, and lets a two-finger pinch zoom it around the fingers'
 * midpoint. fitCenter builds the base matrix whenever the image or the view size changes, and
 * resets mScale to 1. onScale multiplies mScale by each step's factor, clamped so the total stays
 * between 1 and MAX_SCALE, and post-scales the current matrix. Falling back to 1 re-centres the
 * image instead of scaling down, which also removes any drift left by scaling around different
 * focus points.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的ImageView：图片先居中适应控件，再以手指中心缩放，范围为适应大小的1到4倍
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector mScaleDetector;
    /** 相对适应大小的缩放倍数 */
    private float mScale = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /** 居中适应控件，缩放倍数回到1 */
    private void fitCenter() {
        Drawable d = getDrawable();
        // Does nothing until the view has a width and the image a positive intrinsic width.
        // onSizeChanged calls it again once the view is laid out.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
            return;
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(m);
        mScale = 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector and is consumed, so the view keeps receiving the whole
        // gesture.
        mScaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Example: at mScale 3, a step of 1.5 is cut to 4/3, so the total lands on 4. At mScale
        // 1.2, a step of 0.5 is raised to 1/1.2, so the total lands on 1.
        float factor = Math.max(1f / mScale, Math.min(MAX_SCALE / mScale, detector.getScaleFactor()));
        mScale *= factor;
        if (mScale <= 1f) {
            fitCenter();
        } else {
            Matrix m = new Matrix(getImageMatrix());
            m.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(m);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Without an image, no scale gesture starts and onScale is never called.
        return getDrawable() != null;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
