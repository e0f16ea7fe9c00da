/*
 * Measures the ViewPager twice so that its height wraps the tallest page it currently holds. The
 * first pass fixes the width and lets the pager create its pages. Every attached child is then
 * measured at the inner width with unlimited height, and the pager is measured again at exactly
 * the tallest child height plus vertical padding.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 高度随内容（最高的页面）变化的ViewPager
 */
public class WrapViewPager extends ViewPager {

    public WrapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先按原规格测量，让ViewPager生成页面，再取页面的最大高度
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Only the pages currently attached as children are counted, so the height follows the
            // pages the pager keeps around the current one.
            getChildAt(i).measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }
}
