/*
 * Asks the user to confirm deleting an image with a two-button box at 70% of screen width that
 * ignores taps outside it. Both constructors store the confirm listener, and the three-argument
 * one also stores a listener for the cancel button. onCreate builds the views, the setters fill
 * them, and onClick reports the pressed button before dismissing.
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
 * 删除图片的确认对话框
 */
public class DeleteImgDialog extends Dialog implements
        android.view.View.OnClickListener {

    private Context mContext;
    private TextView dialog_title;
    private TextView btn_cancel;
    private TextView btn_ok;

    /** 事件监听器 */
    private OnConfirmListener mListener;
    private OnCencelBtnListener mCancelBtnListener;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     * @param listener
     *            事件监听器
     */
    public DeleteImgDialog(Context context, OnConfirmListener listener) {
        super(context);
        this.mListener = listener;
        this.mContext = context;
    }

    /**
     * Use this form when the left button must report its press. With the two-argument form, the
     * left button only closes the dialog.
     */
    public DeleteImgDialog(Context context, OnConfirmListener listener, OnCencelBtnListener cancelBtnListener) {
        super(context);
        this.mListener = listener;
        this.mCancelBtnListener = cancelBtnListener;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 永远不显示标题，必须在setContentView之前
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.delete_img_dialog);

        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);// 背景完全透明

        // 调整对话框宽度
        int width = App.getInstance().appData.getWidth();
        // A stored width of 0 triggers AppUtil.getScreenSize when the context is an Activity. The
        // width is then read again below rather than taken from this variable, so the refreshed
        // value is used.
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            if (mContext instanceof Activity)
                AppUtil.getScreenSize((Activity)mContext);
        }
        // For example, a 720 px screen width gives Math.round(504.0) = 504 px.
        int w = Math.round(App.getInstance().appData.getWidth() * 0.7f);
        window.setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);// 不允许点击外部关闭对话框

        dialog_title = (TextView)findViewById(R.id.dialog_title);
        btn_cancel = (TextView)findViewById(R.id.btn_cancel);
        btn_ok = (TextView)findViewById(R.id.btn_ok);

        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

    }

    /**
     * 显示提示信息
     * 
     * @param title
     *            提示信息
     */
    public void setContentText(CharSequence title) {
        // dialog_title is assigned in onCreate, so this method and setButtonText must run after
        // the dialog has been shown or created.
        dialog_title.setText(title);
    }

    /**
     * 设置按钮文字
     * 
     * @param cancelText
     *            取消按钮文字
     * @param okText
     *            确认按钮文字
     */
    public void setButtonText(CharSequence cancelText, CharSequence okText) {
        // Each label is checked on its own, so one button can be relabelled while the other keeps
        // the layout's text.
        if (StringUtil.isNotEmpty(cancelText))
            btn_cancel.setText(cancelText);
        if (StringUtil.isNotEmpty(okText))
            btn_ok.setText(okText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Both branches call their listener first and then dismiss, so the listener runs
                // while the dialog is still showing. A null listener just closes it.
                if (null != mCancelBtnListener)
                    mCancelBtnListener.onCencelBtn();
                dismiss();
                break;
            case R.id.btn_ok:
                if (null != mListener)
                    mListener.onConfirm();
                dismiss();
                break;
        }
    }

    public interface OnCencelBtnListener {

        /**
         * 左侧按钮点击事件
         */
        void onCencelBtn();
    }

    /** 确认监听器 */
    public interface OnConfirmListener {

        /**
         * 右侧按钮点击事件
         */
        void onConfirm();
    }
}
