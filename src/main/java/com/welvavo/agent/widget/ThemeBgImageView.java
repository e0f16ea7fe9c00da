/*
 * Tints the ImageView's background drawable with a theme colour. ThemeScheme looks up a list of
 * colour resources by the view's id, and the theme number indexes into it. The constructor applies
 * the current theme, and switchTheme can be called again to change it.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.LogUtil;

/**
 * 支持换肤的ImageView
 * 背景
 */
public class ThemeBgImageView extends ImageView {
    public ThemeBgImageView(Context context) {
        this(context, null);
    }

    public ThemeBgImageView(Context context, AttributeSet attributeSet) {
        super (context, attributeSet);
        switchTheme(ThemeScheme.getTheme(context));
    }

    /**
     * 切换主题方案
     * @param theme 主题方案索引
     */
    public void switchTheme(int theme) {
        int id = this.getId();
        // A view without an id keeps its original look.
        if(id == NO_ID) {
            LogUtil.i("ThemeBgImageView", "this view have no id");
            return;
        }
        int[] ids = ThemeScheme.getWidgetTheme(id);
        // The theme must index into the id's list: a two-entry list accepts 0 and 1, while 2 is
        // logged and ignored.
        if(ids == null || theme > ids.length - 1) {
            LogUtil.i("ThemeBgImageView", "无法取到对应的主题方案");
            return;
        }
        Drawable resultSource = getBackground();
        if(resultSource != null) {
            // SRC_ATOP keeps the background's alpha and paints the colour over its opaque pixels.
            int color = getResources().getColor(ids[theme]);
            resultSource.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
