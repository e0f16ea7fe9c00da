/*
 * Tools screen that sets its title, makes the back button visible and closes when it is pressed;
 * theme switches have no effect here.
 */
package com.welvavo.agent.ui.other;

import android.view.View;
import android.widget.ImageView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 售楼宝典中的工具页
 */
public class ToolsAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_tools);
	}

	@Override
	protected void initData() {
		top_title.setText("工具");
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener, and the id check means no other view can close
		// the screen.
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onThemeSwitch(int index) {

	}
}
