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
 * 图片
 * */
public class ThemeImageView extends ImageView {

    public ThemeImageView(Context context) {
        this(context, null);
    }

    public ThemeImageView(Context context, AttributeSet attributeSet) {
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
            LogUtil.i("ThemeImageView", "this view have no id");
            return;
        }
        int[] ids = ThemeScheme.getWidgetTheme(id);
        if(ids == null || theme > ids.length - 1) {
            LogUtil.i("ThemeImageView", "无法取到对应的主题方案");
            return;
        }

        Drawable resultSource = getDrawable();
        if(resultSource != null) {
            int color = getResources().getColor(ids[theme]);
            resultSource.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
