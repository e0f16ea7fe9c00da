/*
 * Builds one bottom-tab item: an icon above a label, centered in the cell, plus a small message
 * dot placed up and to the right. The constructor reads the icon, text, color and size from XML
 * attributes, lays out the children, then applies the selection style through switchTheme.
 * Selecting tints the icon and label with the theme color for this view's id and hides the dot.
 * Deselecting clears the tint and restores the default text color.
 */
package com.welvavo.agent.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.LogUtil;

/**
 * 主页底部的选项卡界面
 */
public class MainTabView extends RelativeLayout {

    /** 提示信息的显示图标 */
    private ImageView moreView;
    /** 显示图形的控件 */
    private ImageView imageView;
    /** 显示文字的控件 */
    private TextView textView;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     * @param attrs
     *            属性集
     */
    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is in sp (default 13).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Theme);
        // Without a text_color attribute the main_tab_text color list is used. The TypedArray is
        // recycled only after every value has been read.
        int color = typedArray.getResourceId(R.styleable.Theme_text_color, R.color.main_tab_text);
        ColorStateList resColor = context.getResources().getColorStateList(color);
        int size = typedArray.getInt(R.styleable.Theme_text_size, 13);
        String text = typedArray.getString(R.styleable.Theme_text);
        Drawable src = typedArray.getDrawable(R.styleable.Theme_src);
        typedArray.recycle();

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(rootView, lp);

        imageView = new ImageView(context);
        int h = AppUtil.dip2px(context, 22);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h);
        // 图形缩放类型
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(src);
        rootView.addView(imageView);

        textView = new TextView(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params1);
        textView.setTextColor(resColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textView.setText(text);
        rootView.addView(textView);

        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.topMargin = AppUtil.dip2px(context, 3);
        // 该控件应在文字的右上方
        int screenWidth = App.getInstance().appData.getWidth();
        // If the stored width is still 0, it is filled by AppUtil.getScreenSize. This cast
        // requires the context to be an Activity.
        if (screenWidth == 0) {
            AppUtil.getScreenSize((Activity)context);
            screenWidth = App.getInstance().appData.getWidth();
        }

        // The left margin is an eighth of the screen width plus 8 dp, e.g. 1080 px gives 135 px +
        // 8 dp from the cell's left edge.
        lp1.leftMargin = screenWidth / 8 + AppUtil.dip2px(context, 8);
        moreView = new ImageView(context);
        moreView.setImageResource(R.drawable.ico_dot1);
        this.addView(moreView, lp1);
        moreView.setVisibility(View.GONE);

        // Runs last so that all children exist when setSelected applies the initial style.
        switchTheme(ThemeScheme.getTheme(context));
    }

    /**
     * 显示信息视图
     */
    public void showMessageView() {
        moreView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // imageView and textView are assigned only partway through the constructor, so this check
        // guards any setSelected call that arrives before then.
        if (null != imageView && null != textView) {
            if (selected) {
                int themeIndex = ThemeScheme.getTheme(getContext());// 取得当前主题
                int color = getColor(themeIndex);
                // 设置颜色过滤器
                imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(color);
                moreView.setVisibility(View.GONE);
            } else {
                imageView.getDrawable().clearColorFilter();
                textView.setTextColor(this.getResources().getColor(R.color.main_tab_text));
            }
        } else
            LogUtil.i("MainTabView", "tab控件某元素为空");

    }

    /**
     * 设置主题
     * 
     * @param index
     *            主题编号
     */
    public void switchTheme(int index) {
        // index is not used here. setSelected reads the theme again from ThemeScheme and reapplies
        // the style for the current selection state.
        setSelected(isSelected());
    }

    /**
     * 取得对应主题号的颜色
     * 
     * @param index
     *            主题编号
     * @return 对应的颜色值
     */
    private int getColor(int index) {
        // Returns 0 when this view has no id, when ThemeScheme has no scheme for the id, or when
        // index is past the scheme's end. For example, a three-entry scheme accepts indices 0 to
        // 2.
        int color = 0;
        int id = getId();
        if (id == NO_ID)
            LogUtil.i("MainTabView", "this view have no id");
        else {
            int[] themes = ThemeScheme.getWidgetTheme(id);
            if (null == themes || index > themes.length - 1)
                LogUtil.i("ThemeTextView", "无法取到对应的主题方案");
            else {
                Resources res = getResources();
                color = res.getColor(themes[index]);
            }
        }
        return color;
    }
}
