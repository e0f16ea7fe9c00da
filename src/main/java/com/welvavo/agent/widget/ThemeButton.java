/*
 * Tints the Button's background with the colour that ThemeScheme maps to its id and the theme
 * index. The constructor applies the current theme, and switchTheme applies another one.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Button;

import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.LogUtil;

/**支持换肤的Button,背景*/
public class ThemeButton extends Button{
    public ThemeButton(Context context) {
        this(context, null);
    }

    public ThemeButton(Context context, AttributeSet attributeSet) {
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
            LogUtil.i("ThemeButton", "this view have no id");
            return;
        }
        int[] ids = ThemeScheme.getWidgetTheme(id);
        if(ids == null || theme > ids.length - 1) {
            LogUtil.i("ThemeButton", "无法取到对应的主题方案");
            return;
        }
        int color = getResources().getColor(ids[theme]);
        // The button must have a background drawable, because it is tinted here without a null
        // check.
        getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }


}
