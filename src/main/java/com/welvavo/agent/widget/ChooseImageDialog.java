/*
 * Shows a bottom-anchored, full-width sheet with three choices: camera, gallery and cancel.
 * onCreate inflates the layout and routes all three clicks to onClick, which reports the choice
 * through the ChooseImageListener given at construction and then closes the dialog. Cancel closes
 * it without any callback.
 */
package com.welvavo.agent.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvavo.agent.R;

/**
 * 选择图片来源的对话框
 */
public class ChooseImageDialog extends Dialog implements
        android.view.View.OnClickListener {

    /** 选择图片来源监听器 */
    private ChooseImageListener mListener;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     * @param listener
     *            选择图片来源监听器
     */
    public ChooseImageDialog(Context context, ChooseImageListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but before setContentView, because a window feature has
        // to be set before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_image);

        // 调整对话框大小
        Window window = getWindow();
        // Bottom gravity with a MATCH_PARENT width and WRAP_CONTENT height pins the sheet to the
        // bottom edge across the full screen width. The transparent background lets the layout
        // draw its own shape.
        window.getAttributes().gravity = Gravity.BOTTOM;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        findViewById(R.id.dialog_take_photo).setOnClickListener(this);
        findViewById(R.id.dialog_from_gallery).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_take_photo:
                // A null listener is allowed, and the dialog still closes.
                if(mListener != null)
                    mListener.fromCamera();
                dismiss();
                break;
            case R.id.dialog_from_gallery:
                if(mListener != null)
                    mListener.fromGallery();
                dismiss();
                break;
            case R.id.dialog_cancel:
                dismiss();
                break;
        }

    }
    
    public interface ChooseImageListener{
        /**
         * 从相机获取图片
         */
        void fromCamera();
        
        /**
         * 从相册获取图片
         */
        void fromGallery();
    }
}
