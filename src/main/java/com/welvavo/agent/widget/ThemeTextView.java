/*
 * Sets the TextView's text colour from the theme colour that ThemeScheme maps to its id. The
 * constructor applies the current theme, and switchTheme applies another one.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.LogUtil;

/**
 * 支持换肤的TextView
 * 文字
 */
public class ThemeTextView extends TextView{
    public ThemeTextView(Context context) {
        this(context, null);
    }

    public ThemeTextView(Context context, AttributeSet attributeSet) {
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
            LogUtil.i("ThemeTextView", "this view have no id");
            return;
        }
        int[] ids = ThemeScheme.getWidgetTheme(id);
        // An id with no list, or a theme past the end of the list, keeps the current text colour.
        if(ids == null || theme > ids.length - 1) {
            LogUtil.i("ThemeTextView", "无法取到对应的主题方案");
            return;
        }

        setTextColor(getResources().getColor(ids[theme]));
    }
}
