/*
 * Shows a single-button confirmation box, sized to 70% of the screen width, that cannot be closed
 * by tapping outside it. Views are looked up in onCreate, so setConfirmTitle, setConfirmText and
 * setButtonText work only after the dialog has been shown or created. Tapping the confirm button
 * calls OnConfirmListener.onConfirm and then dismisses. The back key can still cancel the box,
 * since setCancelable is left at its default.
 */
package com.welvavo.agent.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;

/**
 * 用于二次确认的提示框
 */
public class CommissionDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private TextView dialog_confirm_title;
    private TextView dialog_confirm_text;
    private TextView tv_confirm;
    /** 事件监听器 */
    private OnConfirmListener mListener;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     * @param listener
     *            事件监听器
     */
    public CommissionDialog(Context context, OnConfirmListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_commision);

        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);

        // 调整对话框宽度
        int width = App.getInstance().appData.getWidth();
        // The stored width is 0 until the screen size has been recorded. When the context is an
        // Activity, AppUtil.getScreenSize is called to fill it and the value is read again. If it
        // is still 0, w below is 0 as well.
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            if (mContext instanceof Activity)
                AppUtil.getScreenSize((Activity)mContext);
            width = App.getInstance().appData.getWidth();
        }
        // For example, a width of 1080 px gives Math.round(756.0) = 756 px, while the height
        // follows the content.
        int w = Math.round(width * 0.7f);
        window.setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);// 不允许点击外部关闭对话框

        dialog_confirm_title = (TextView)findViewById(R.id.dialog_confirm_title);
        dialog_confirm_text = (TextView)findViewById(R.id.dialog_confirm_text);
        tv_confirm = (TextView)findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
    }

    /**
     * 设置提示标题
     * 
     * @param title
     *            提示标题
     */
    public void setConfirmTitle(CharSequence title) {
        dialog_confirm_title.setText(title);
    }

    /**
     * 显示提示信息
     * 
     * @param text
     *            提示信息
     */
    public void setConfirmText(CharSequence text) {
        dialog_confirm_text.setText(text);
    }

    /**
     * 设置按钮文字，仅第一个参数用于确认按钮
     * 
     * @param confirmText
     *            确认按钮文字
     * @param okText
     *            未使用
     */
    public void setButtonText(CharSequence confirmText, CharSequence okText) {
        // A text that StringUtil.isNotEmpty rejects leaves the layout's label in place.
        if (StringUtil.isNotEmpty(confirmText))
            tv_confirm.setText(confirmText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The listener may be null, and the box closes either way. Only tv_confirm is
                // registered, so the default branch is reached by no other wired view.
                if (null != mListener)
                    mListener.onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    /** 确认监听器 */
    public interface OnConfirmListener {

        /**
         * 取消
         */
        void onCancel();

        /**
         * 确认
         */
        void onConfirm();
    }
}
