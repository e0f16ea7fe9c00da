/*
 * Draws a horizontal track with one or two round thumbs and lets the user drag them to pick an
 * integer range between the absolute minimum and maximum read from the layout attributes. Both
 * thumbs are stored as fractions from 0 to 1, and mNormalizedMin never exceeds mNormalizedMax. toX
 * maps a fraction to a pixel column and the touch handler maps a column back, so drawing and
 * hit-testing share the same half-thumb inset at each end. Every touch down or move updates one
 * fraction and, if a listener is set, reports both ends turned back into values by toValue.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvavo.agent.R;
import com.welvavo.agent.data.ThemeScheme;

/**
 * 双滑块的区间选择条（整数值，默认范围 0-1000，可由 absoluteMinValue/absoluteMaxValue 指定）。
 * singleThumb 时只有最大值滑块，最小值固定为下限。滑块和选中区间随主题换色。
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Which thumb the current gesture drags. With NONE, a move changes no thumb but the listener
     * is still called.
     */
    private static final int NONE = 0, MIN = 1, MAX = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable mThumb;
    private final int mThumbSize, mRangeColor;
    private final int mAbsoluteMin, mAbsoluteMax;
    /**
     * When true, the minimum thumb is never drawn and every press drags the maximum thumb.
     * mNormalizedMin then stays at 0 unless setSelectedMinValue moves it.
     */
    private final boolean mSingleThumb;
    /** 两个滑块的位置，0-1 */
    private double mNormalizedMin = 0d, mNormalizedMax = 1d;
    private int mPressedThumb = NONE;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        mAbsoluteMin = a.getInt(R.styleable.RangeSeekBar_absoluteMinValue, 0);
        mAbsoluteMax = a.getInt(R.styleable.RangeSeekBar_absoluteMaxValue, 1000);
        mSingleThumb = a.getBoolean(R.styleable.RangeSeekBar_singleThumb, false);
        a.recycle();
        boolean firstTheme = ThemeScheme.getTheme(context) == 0;
        mThumb = getResources().getDrawable(firstTheme ? R.drawable.shape_seek_thumb_1 : R.drawable.shape_seek_thumb_2);
        mRangeColor = getResources().getColor(firstTheme ? R.color.theme_1 : R.color.theme_2);
        mThumbSize = getResources().getDimensionPixelSize(R.dimen.seekbar_size);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public void setSelectedMinValue(T value) {
        // Clamping happens only after normalizing: a value below the absolute minimum gives a
        // negative fraction, which setNormalizedMin raises to 0.
        setNormalizedMin(toNormalized(value.doubleValue()));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMax(toNormalized(value.doubleValue()));
    }

    private double toNormalized(double value) {
        // Linear map of a value into the 0-1 scale. Example with the default range 0-1000: value
        // 250 gives 0.25 and value 1000 gives 1.
        return (value - mAbsoluteMin) / (mAbsoluteMax - mAbsoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Rounds to the nearest integer and always boxes an Integer, whatever T is. Example in
        // 0-1000: fraction 0.2504 gives 250.4, which rounds to 250.
        return (T) Integer.valueOf((int) Math.round(mAbsoluteMin + normalized * (mAbsoluteMax - mAbsoluteMin)));
    }

    private void setNormalizedMin(double value) {
        // The min fraction is clamped into [0, mNormalizedMax], and the max setter mirrors this
        // with [mNormalizedMin, 1]. So the thumbs can meet but never cross, whichever setter runs
        // first.
        mNormalizedMin = Math.max(0d, Math.min(value, mNormalizedMax));
        invalidate();
    }

    private void setNormalizedMax(double value) {
        mNormalizedMax = Math.min(1d, Math.max(value, mNormalizedMin));
        invalidate();
    }

    /** 位置 0-1 对应的横坐标，两端各留半个滑块 */
    private float toX(double normalized) {
        // Example with width 500 and thumb 40: fraction 0 maps to 20, 0.5 to 250 and 1 to 480. A
        // thumb centred at either end therefore still fits inside the view.
        return (float) (mThumbSize / 2f + normalized * (getWidth() - mThumbSize));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent offers. The height is the thumb size unless the
        // parent's spec forces another size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(mThumbSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is a fifth of the thumb size thick, lineHalf on each side of the centre line.
        float cy = getHeight() / 2f, half = mThumbSize / 2f, lineHalf = mThumbSize / 10f;
        float minX = toX(mNormalizedMin), maxX = toX(mNormalizedMax);
        mPaint.setColor(0xFFDDDDDD);
        // The grey full track is drawn first, then the selected part in the theme colour over it,
        // and the thumbs last so they cover the track ends.
        canvas.drawRect(new RectF(half, cy - lineHalf, getWidth() - half, cy + lineHalf), mPaint);
        mPaint.setColor(mRangeColor);
        canvas.drawRect(new RectF(minX, cy - lineHalf, maxX, cy + lineHalf), mPaint);
        if (!mSingleThumb)
            drawThumb(canvas, minX, cy);
        drawThumb(canvas, maxX, cy);
    }

    private void drawThumb(Canvas canvas, float x, float cy) {
        int half = mThumbSize / 2;
        mThumb.setBounds((int) x - half, (int) cy - half, (int) x + half, (int) cy + half);
        mThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时选中离手指近的滑块，外层ScrollView不再拦截滑动
                float minX = toX(mNormalizedMin), maxX = toX(mNormalizedMax);
                // Picks the nearer thumb. When both thumbs sit at the same spot, a finger to the
                // right picks MAX, the only thumb that can move right. A finger at or left of that
                // spot ties the distance test and picks MIN, which can move left.
                mPressedThumb = mSingleThumb || Math.abs(x - maxX) < Math.abs(x - minX)
                        || (minX == maxX && x > maxX) ? MAX : MIN;
                getParent().requestDisallowInterceptTouchEvent(true);
                // 按下即移动滑块到手指处
            case MotionEvent.ACTION_MOVE:
                // Inverse of toX, clamped to 0-1. With width 500 and thumb 40, x = 250 gives (250
                // - 20) / 460 = 0.5.
                double normalized = Math.max(0d, Math.min(1d, (x - mThumbSize / 2f) / (getWidth() - mThumbSize)));
                if (mPressedThumb == MIN)
                    setNormalizedMin(normalized);
                else if (mPressedThumb == MAX)
                    setNormalizedMax(normalized);
                // The listener hears every down and move, even when nothing changed, and always
                // gets both ends converted by toValue.
                if (mListener != null)
                    mListener.onRangeSeekBarValuesChanged(this, toValue(mNormalizedMin), toValue(mNormalizedMax));
                break;
            default:
                // Up, cancel and any other action end the gesture. Returning true for every event
                // keeps the view receiving the rest of the gesture.
                mPressedThumb = NONE;
                break;
        }
        return true;
    }

    /** 区间变化监听 */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
