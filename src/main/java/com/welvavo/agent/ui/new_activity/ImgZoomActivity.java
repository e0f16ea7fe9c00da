/*
 * Shows one image, whose address comes from the "url" Intent extra, in a ZoomImageView under a
 * titled bar whose back button closes the screen.
 */
package com.welvavo.agent.ui.new_activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.widget.ZoomImageView;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImgZoomActivity  extends BaseAct implements View.OnClickListener{
	@ViewInject(id=R.id.btn_back)
	private ImageView iv_back;
	@ViewInject(id=R.id.top_title)
	private TextView top_title;
	@ViewInject(id=R.id.iv)
	private ZoomImageView iv;
	
	/**
	 * Caches loaded images in memory and on disk, so reopening the same url can be served without
	 * another download.
	 */
	private DisplayImageOptions dio = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_img_zoom);

	}

	@Override
	protected void initData() {
		iv_back.setVisibility(View.VISIBLE);
		top_title.setText("户型图");
		
		String url = getIntent().getStringExtra("url");
		// When the extra is missing or empty, nothing is loaded and the image view stays blank.
		if(!StringUtil.isEmpty(url))
			ImageLoader.getInstance().displayImage(url, iv,dio);

	}

	@Override
	protected void initEvent() {
		iv_back.setOnClickListener(this);

	}
	
	@Override
	public void onThemeSwitch(int colorChoice) {}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
