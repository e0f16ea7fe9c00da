/*
 * Confirmation dialog with a title, a message and two buttons. onCreate builds the window: no
 * title bar, a transparent background, a width of 70% of the screen width stored in app data, and
 * no dismissal by touching outside. A click on either button calls the matching listener method
 * and then always dismisses, so the listener runs while the dialog is still showing.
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
 * 通用的二次确认对话框（标题、提示信息、取消/确定两个按钮）。
 * 控件在onCreate中才绑定，所有setter须在show()之后调用。
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * The context is kept so that onCreate can measure the screen through AppUtil when the context
     * is an Activity.
     */
    private Context mContext;

    private TextView dialog_confirm_title;
    private TextView dialog_confirm_text;
    private TextView btn_cancel;
    private TextView btn_ok;
    /** 事件监听器 */
    private OnConfirmListener mListener;

    public ConfirmDialog(Context context, OnConfirmListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 永远不显示系统标题，必须在setContentView之前
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_confirm);

        Window window = getWindow();
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(R.color.transparent);

        // 调整对话框宽度为屏幕的70%
        int width = App.getInstance().appData.getWidth();
        // A width of 0 means the screen size has not been recorded yet. It is measured again only
        // when the context is an Activity; otherwise it stays 0.
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            if (mContext instanceof Activity)
                AppUtil.getScreenSize((Activity) mContext);
            width = App.getInstance().appData.getWidth();
        }
        // The width is 70% of the screen, rounded: a 1080-pixel screen gives 756. The height wraps
        // the content.
        window.setLayout(Math.round(width * 0.7f), WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);// 不允许点击外部关闭对话框

        dialog_confirm_title = (TextView) findViewById(R.id.dialog_confirm_title);
        dialog_confirm_text = (TextView) findViewById(R.id.dialog_confirm_text);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /** 设置提示标题 */
    public void setConfirmTitle(CharSequence title) {
        dialog_confirm_title.setText(title);
    }

    /** 标题显示在自己的布局里（系统标题栏已去掉） */
    @Override
    public void setTitle(CharSequence title) {
        dialog_confirm_title.setText(title);
    }

    /** 显示提示信息 */
    public void setConfirmText(CharSequence text) {
        dialog_confirm_text.setText(text);
    }

    /**
     * 设置按钮文字，空文字保留默认的“取消”“确定”
     */
    public void setButtonText(CharSequence cancelText, CharSequence okText) {
        // StringUtil.isNotEmpty decides; a null or empty text keeps the layout's label, so one
        // button can be relabeled alone.
        if (StringUtil.isNotEmpty(cancelText))
            btn_cancel.setText(cancelText);
        if (StringUtil.isNotEmpty(okText))
            btn_ok.setText(okText);
    }

    @Override
    public void onClick(View v) {
        // Both branches notify the listener first and dismiss second; with a null listener the
        // buttons only close the dialog.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (null != mListener)
                    mListener.onCancel();
                dismiss();
                break;
            case R.id.btn_ok:
                if (null != mListener)
                    mListener.onConfirm();
                dismiss();
                break;
        }
    }

    /** 确认监听器 */
    public interface OnConfirmListener {

        /** 确定 */
        void onConfirm();

        /** 取消（左侧按钮） */
        void onCancel();
    }
}
