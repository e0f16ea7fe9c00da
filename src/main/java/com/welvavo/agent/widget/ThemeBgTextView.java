/*
 * Tints the TextView's background, if it has one, with the colour that ThemeScheme maps to the
 * view's id and the theme index. The constructor applies the current theme, and switchTheme
 * applies another one later.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.LogUtil;

/**
 * 支持换肤的TextView
 * 背景
 */
public class ThemeBgTextView extends TextView {
    public ThemeBgTextView(Context context) {
        this(context, null);
    }

    public ThemeBgTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        switchTheme(ThemeScheme.getTheme(context));
    }

    /**
     * 切换主题方案
     * @param theme 主题方案索引
     */
    public void switchTheme(int theme) {
        int id = this.getId();
        if(id == NO_ID) {//也就是说明没有给当前控件设置id
            LogUtil.i("ThemeBgTextView", "this view have no id");
            return;
        }
        int[] ids = ThemeScheme.getWidgetTheme(id);
        // An id with no list, or a theme past the end of the list, leaves the current tint as it
        // is.
        if(ids == null || theme > ids.length - 1) {
            LogUtil.i("ThemeBgTextView", "无法取到对应的主题方案");
            return;
        }

        Drawable resultSource = getBackground();
        // When there is no background there is nothing to tint, so the method ends without doing
        // anything.
        if(resultSource != null) {
            int color = getResources().getColor(ids[theme]);
            resultSource.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
