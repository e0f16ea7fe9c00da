/*
 * Reports on each scroll change whether the content is at its left edge, its right edge or in
 * between, through the optional OnScrollEvent set with setScrollEvent. No event is sent without a
 * listener, or when the first child is no wider than the screen width stored in the app data.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.welvavo.agent.base.App;

/**封装的用于左右滚动的ScrollView*/
public class ShadowScrollView extends HorizontalScrollView {
    private OnScrollEvent scrollEvent;

    public void setScrollEvent(OnScrollEvent event) {
        this.scrollEvent = event;
    }

    public ShadowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //滚动到最左 最右 和中间分别通知
        if(scrollEvent != null) {
            int childWidth = this.getChildAt(0).getMeasuredWidth();
            int scrollViewWidth = this.getMeasuredWidth();
            // maxScrollX is the largest x offset: a 1500 px child in a 1080 px view gives 420, so
            // an offset of 420 reports scrollToRight.
            int maxScrollX = childWidth - scrollViewWidth;
            if(childWidth > App.getInstance().appData.getWidth()) {
                if(l == 0) {
                    scrollEvent.scrollToLeft();
                } else if(l == maxScrollX) {
                    scrollEvent.scrollToRight();
                } else {
                    scrollEvent.scrollToCenter();
                }
            }
        }
    }

    public interface OnScrollEvent {
        /**滚动到最左*/
        void scrollToLeft();
        /**滚动到最右*/
        void scrollToRight();
        /**滚动到中间*/
        void scrollToCenter();
    }
}
