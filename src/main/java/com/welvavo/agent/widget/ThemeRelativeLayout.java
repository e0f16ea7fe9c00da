/*
 * Replaces the RelativeLayout's background with the theme drawable that ThemeScheme maps to its
 * id. The constructor applies the current theme, and switchTheme swaps in the drawable for another
 * index.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.LogUtil;

/**
 * 支持换肤的RelativeLayout
 * 背景
 */
public class ThemeRelativeLayout extends RelativeLayout {
    public ThemeRelativeLayout(Context context) {
        this(context, null);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        switchTheme(ThemeScheme.getTheme(context));
    }

    /**
     * 切换主题方案
     * @param theme 主题方案索引
     */
    public void switchTheme(int theme) {
        int id = this.getId();
        if(id == NO_ID) {
            LogUtil.i("ThemeRelativeLayout", "this view have no id");
            return;
        }
        int[] ids = ThemeScheme.getWidgetTheme(id);
        if(ids == null || theme > ids.length - 1) {
            LogUtil.i("ThemeRelativeLayout", "无法取到对应的主题方案");
            return;
        }
        // Unlike the tinting views, this loads the resource as a whole drawable and uses it to
        // replace the background.
        setBackground(getResources().getDrawable(ids[theme]));
    }
}
