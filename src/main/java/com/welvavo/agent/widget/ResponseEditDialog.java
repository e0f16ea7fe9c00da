/*
 * Shows a full-width, untitled, undimmed dialog at the bottom of the screen that collects reply
 * text. onCreate styles the window, focuses the edit field and schedules the soft keyboard. A
 * submit click sends the trimmed text to the listener given at construction and dismisses, but
 * only when that text is non-empty; otherwise the dialog stays open and shows a toast.
 */
package com.welvavo.agent.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welvavo.agent.R;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;

/**封装的编辑回复内容Dialog*/
public class ResponseEditDialog extends Dialog implements View.OnClickListener {
    private EditText dialog_edit;
    private Button dialog_submit;
    private ResponseEditListener mListener;
    private Context mContext;

    public ResponseEditDialog(Context context, ResponseEditListener listener) {
        super(context);
        mContext = context;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_response);
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A dim amount of 0 leaves the content behind the dialog at full brightness.
        lp.dimAmount = 0f;
        // The dialog spans the full width, is only as tall as its content, and sits at the bottom
        // of the screen.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        dialog_edit = (EditText) findViewById(R.id.dialog_edit);
        // The edit field has to be found before showSoftView runs, because that method focuses it
        // and reads its context.
        showSoftView();
        dialog_submit = (Button) findViewById(R.id.dialog_submit);
        dialog_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_submit:
                // Trimming makes input made only of spaces, such as "   ", count as empty, so it
                // shows the toast instead of calling back.
                if(StringUtil.isNotEmpty(dialog_edit.getText().toString().trim())) {
                    if(mListener != null) {
                        // The listener gets the trimmed text, so " hi " arrives as "hi".
                        mListener.onFinish(dialog_edit.getText().toString().trim());
                    }
                    // The dialog is dismissed even without a listener, in which case the text is
                    // dropped.
                    dismiss();
                } else {
                    ToastUtil.show(mContext, "请输入回复内容");
                }
                break;
        }
    }

    /**
     * 弹出软键盘
     */
    private void showSoftView() {
        dialog_edit.requestFocus();
        // The keyboard request waits 150 ms on a Handler for the current thread so the dialog
        // window can attach first; focus is requested before that, so the field already has it
        // when the runnable runs.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) dialog_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(dialog_edit, 0);
            }
        }, 150);
    }

    public interface ResponseEditListener{
        public abstract void onFinish(String text);
    }
}
