/*
 * Shows a bare indeterminate spinner on a transparent, undimmed window, tinted with the current
 * theme color. The text view exists in the layout, but setText stores text in it while keeping it
 * hidden.
 */
package com.welvavo.agent.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.data.ThemeScheme;

/**
 * 仅有文字与进度条的基础对话框
 */
public class CommonProgressDialog extends Dialog {

    /** 提示文字 */
    private TextView progress_dialog_text;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public CommonProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 永远不显示标题，必须在setContentView之前
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.common_progress_dialog);
        progress_dialog_text = (TextView)findViewById(R.id.progress_dialog_text);

        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);// 背景完全透明
        // Clearing FLAG_DIM_BEHIND keeps the screen under the spinner at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 背景不变暗

        final ProgressBar pb = (ProgressBar)findViewById(R.id.common_progress_bar);

        final int color = ThemeScheme.getThemeColor(getContext());// 取得当前主题色
        // SRC_ATOP paints the theme color over the spinner's opaque pixels only, so its shape
        // stays while its color follows the theme.
        pb.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * 设置该提示框的提示文字，文字控件保持隐藏
     * 
     * @param text
     *            该提示框的提示文字
     */
    public final void setText(CharSequence text) {
        // progress_dialog_text is assigned in onCreate, so this must be called after the dialog
        // has been shown or created.
        progress_dialog_text.setText(text);
        progress_dialog_text.setVisibility(View.GONE);
    }
}
