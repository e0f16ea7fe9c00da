/*
 * Lets the user write a forum post, attach gallery images and submit both in one request. mList
 * backs the image grid and always ends with the ADD_IMG_URL entry, which the grid shows as the
 * add-image cell. Grid clicks on earlier cells preview that image, and a click on the last cell
 * opens the gallery. onActivityResult inserts each chosen image just before that last entry.
 * submitForum sends the trimmed text, the project id and every list entry except the last as
 * merged image data.
 */
package com.welvavo.agent.ui.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ImageGridAdapter;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.WidgetHelper;
import com.welvavo.agent.widget.ImageDialog;
import com.welvavo.agent.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ProjectForumAddAct extends BaseAct implements View.OnClickListener, WidgetHelper.ImgDelListener {

	@ViewInject(id = R.id.project_name_text)
	private TextView project_name_text;
	@ViewInject(id = R.id.add_img_grid)
	private GridView add_img_grid;
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.top_text)
	private TextView top_text;
	@ViewInject(id = R.id.user_name_layout)
	private ViewGroup user_name_layout;
	@ViewInject(id = R.id.user_name_text)
	private TextView user_name_text;
	@ViewInject(id = R.id.project_name_layout)
	private ViewGroup project_name_layout;
	@ViewInject(id = R.id.forum_content)
	private EditText forum_content;

	/**
	 * Image paths shown in the grid, shared with mAdapter; the last element must stay ADD_IMG_URL,
	 * because click handling, insertion and upload all treat index size-1 as the add cell.
	 */
	private List<String> mList;
	private ImageGridAdapter mAdapter;

	/**
	 * Marker entry for the add-image cell; it is never uploaded and is compared only by position,
	 * not by value.
	 */
	public static final String ADD_IMG_URL = "drawable://2130837504";

	public static final String FILE_PREFIX = "file://";

	// 传递过来的项目id
	private String project_id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_forum_add);
	}

	@Override
	protected void initData() {
		// 如果存在project_id
		project_id = getIntent().getStringExtra("project_id");
		// When the caller passes a non-empty project_id, the project picker row is hidden because
		// the project is already known; otherwise the row is shown.
		project_name_layout.setVisibility(StringUtil
				.isNotEmpty(project_id) ? View.GONE : View.VISIBLE);

		top_title.setText("发帖子");

		top_text.setText("发布");

		mList = new ArrayList<String>();
		mAdapter = new ImageGridAdapter(this, 0, mList);
		add_img_grid.setAdapter(mAdapter);

		// Seeds the list with only the add cell, so a fresh screen shows one cell and size-1 is 0.
		mList.add(ADD_IMG_URL);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		top_text.setOnClickListener(this);
		top_text.setVisibility(View.VISIBLE);

		project_name_layout.setOnClickListener(this);
		user_name_layout.setOnClickListener(this);
		add_img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With two images the list is [img0, img1, add]: positions 0 and 1 open a preview,
				// and position 2 (size-1) opens the gallery.
				if (position < mList.size() - 1) {
					ImageDialog imageDialog = new ImageDialog(
							ProjectForumAddAct.this,
							new String[] { mList.get(position) }, 0);
					imageDialog.show();
					imageDialog.showDotView(false);
				} else {
					WidgetHelper.getImageFromGallery(ProjectForumAddAct.this);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other result codes are ignored, so the list is left unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constant.PHOTO_SELECT:// 从相册中获取图片
				if (data == null) {
					LogUtil.i(TAG, "data is null");
				} else {
					String imgPath = WidgetHelper.copyChosenImage(this, data.getData(),
							add_img_grid, ProjectForumAddAct.this);
					// Inserting at size-1 keeps the add cell last: [img0, add] becomes [img0,
					// newImg, add].
					mList.add(mList.size() - 1, imgPath);
					mAdapter.notifyDataSetChanged();

				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.top_text:// 提交帖子
			submitForum();
			break;
		}
	}

	/**
	 * 提交帖子
	 */
	private void submitForum() {
		String content = forum_content.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input is rejected with a toast and no
		// request is sent.
		if (StringUtil.isEmpty(content)) {
			ToastUtil.show(this, "请输入帖子内容");
			return;
		}
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("project_id", project_id).add("content", content).end();
		// Collects every entry except the last; for [img0, img1, add] it copies indices 0 and 1.
		List<String> tempList = new ArrayList<String>();
		if (mList.size() >= 1) {
			// 最后一项是添加图片按钮，不上传
			for (int i = 0; i < mList.size() - 1; i++) {
				tempList.add(mList.get(i));
			}
		}
		// With no images chosen, tempList is empty and that empty list is what is passed to
		// mergeStream.
		ajaxParams.put("imgs", WidgetHelper.mergeStream(this, tempList));
		CommonHttp ch = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {

				// Success only shows a toast; the screen stays open and the text and images are
				// kept.
				ToastUtil.show(ProjectForumAddAct.this, "sus");
			}

		});
		// Allows 60 * 1000 = 60000 ms, presumably room for the image data in the request.
		ch.configTimeout(60 * 1000);
		ch.sendRequest("http://203.0.113.10:8080/app/rest/forum/publicForum", ajaxParams);
	}

	@Override
	public void onThemeSwitch(int theme) {

	}

	/**
	 * Removes the first entry equal to url and refreshes the grid; if nothing matches, the grid is
	 * only refreshed.
	 */
	public void deleteImage(String url) {
		for (String s : mList) {
			if (TextUtils.equals(url, s)) {
				// Removing inside the for-each is followed at once by break, so iteration never
				// continues over the changed list.
				mList.remove(s);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void deleteImg(int poistion) {

	}

}
