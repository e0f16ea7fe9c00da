/*
 * Dialog pinned to the bottom edge that lists the given strings. A tap closes it and hands back
 * the tapped index, which is that item's position in the caller's list.
 */
package com.welvavo.agent.ui.new_tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavo.agent.R;

import java.util.ArrayList;

/**
 * 底部弹出的单选列表对话框，点击某项后关闭并回调其下标
 */
public class AddCustomerDialog extends Dialog {

	private Context mContext;
	private OnSelectListener mListener;
	private ArrayList<String> mList;

	public AddCustomerDialog(Context context, OnSelectListener listener, ArrayList<String> list) {
		super(context);
		mContext = context;
		mListener = listener;
		mList = list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, otherwise the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_customer);
		Window window = getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		// A transparent window background lets only the layout's own background show, and full
		// width with wrap height makes the dialog span the bottom edge.
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) findViewById(R.id.list_view);
		// The adapter shows mList itself, so each position matches the same index in the caller's
		// list.
		listView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.layout_lv_text, R.id.textView, mList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the listener runs, and a null listener makes the
				// tap throw.
				dismiss();
				mListener.OnSelect(position);
			}
		});
	}

	public interface OnSelectListener {
		void OnSelect(int position);
	}
}
