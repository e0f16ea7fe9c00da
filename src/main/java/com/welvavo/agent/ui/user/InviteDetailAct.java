/*
 * Shows one invitation and lets the broker accept or decline it. initData reads the "id", "index"
 * and "is_overdue" extras, tints both buttons with the theme colour, and loads details when an id
 * is present; onStart can also supply an activity_id from xgViewHelper and reload. getData fills
 * in the title, deadline, level and HTML body, plus one project row. It then shows either the
 * name/working-life form or the list of brokers who already joined, and records hasName and
 * hasLife. doJoin uses those flags to decide which fields to check and send. After a successful
 * reply, the screen goes back through onBackPressed when xgViewHelper reports it opened the
 * screen; otherwise it returns index and accept_status with setResult and finishes.
 */
package com.welvavo.agent.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.ui.main.ProjectFragment;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.util.XGViewHelper;
import com.welvavo.agent.widget.ListViewForScrollView;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteDetailAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;

	@ViewInject(id = R.id.project_title)
	private TextView project_title;
	@ViewInject(id = R.id.end_time)
	private TextView end_time;
	@ViewInject(id = R.id.min_level)
	private TextView min_level;
	@ViewInject(id = R.id.detail_webview)
	private WebView detail_webview;
	@ViewInject(id = R.id.join_cancel)
	private TextView join_cancel;
	@ViewInject(id = R.id.join_ok)
	private TextView join_ok;
	@ViewInject(id = R.id.brokers_layout)
	private ViewGroup brokers_layout;
	@ViewInject(id = R.id.edit_name)
	private EditText edit_name;
	@ViewInject(id = R.id.edit_age)
	private EditText edit_age;
	@ViewInject(id = R.id.project_detail_list)
	private ListViewForScrollView project_detail_list;

	@ViewInject(id = R.id.act_brokers_layout)
	private ViewGroup act_brokers_layout;
	@ViewInject(id = R.id.act_brokers_listview)
	private ListViewForScrollView act_brokers_listview;

	private ProjectFragment.ProjectAdapter pAdapter;
	private ArrayList<Project> pList;
	private String id;
	/**
	 * Defaults to -1 when the extra is missing, and is passed back unchanged in the result intent
	 * after a join or decline.
	 */
	private int index;
	/**
	 * Only the value "0" disables the buttons after loading; any other value, including null,
	 * leaves them enabled.
	 */
	private String is_overdue;
	/**
	 * hasName and hasLife are set only when the response contains a "brokers" object. True means
	 * the server already holds the value, so the field is locked and doJoin neither checks it nor
	 * sends it; they stay false when there is no such object.
	 */
	private boolean hasName;
	private boolean hasLife;
	private DisplayImageOptions dio = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnFail(R.drawable.shape_image_def)
			.showImageForEmptyUri(R.drawable.shape_image_def).build();
	private XGViewHelper xgViewHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_invite_detail);
	}

	@Override
	protected void initData() {
		id = getIntent().getStringExtra("id");
		index = getIntent().getIntExtra("index", -1);
		is_overdue = getIntent().getStringExtra("is_overdue");
		xgViewHelper = new XGViewHelper(this);
		// Without an id no request is made here, so the page stays empty unless onStart later gets
		// an activity_id from xgViewHelper.
		if (StringUtil.isNotEmpty(id)) {
			initValue();
		}

		int themeColor = ThemeScheme.getThemeColor(InviteDetailAct.this);
		Drawable drawable = join_cancel.getBackground();
		if (drawable != null) {
			// SRC_ATOP paints the theme colour only over the drawable's opaque pixels, so the
			// button keeps its shape while taking the theme colour.
			drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
		}
		drawable = join_ok.getBackground();
		if (drawable != null) {
			drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
		}

		pList = new ArrayList<Project>();
		pAdapter = new ProjectFragment.ProjectAdapter(this,
				R.layout.project_item, pList);
		project_detail_list.setAdapter(pAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible, so each non-null JSONObject from the
		// helper replaces id and triggers a full reload.
		JSONObject jo = xgViewHelper.onStart();
		if (jo != null) {
			id = jo.optString("activity_id");
			initValue();
		}
	}

	@Override
	public void onBackPressed() {
		// The helper's return value decides whether the normal back handling runs, so it can take
		// over the back key.
		if (xgViewHelper.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		xgViewHelper.onStop();
	}

	private void initValue() {
		top_title.setText("邀请经纪");
		// Each call builds a new mList and adapter, so a reload from onStart begins with an empty
		// joined-broker list.
		mList = new ArrayList<InviteDetailAct.ActBroker>();
		mAdapter = new ActBrokerAdapter(InviteDetailAct.this,
				R.layout.broker_item, mList);
		act_brokers_listview.setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		// Sends the token, the activity id and the stored Constant.lat/lng coordinates with the
		// detail request.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("activity_id", id).add("lat", Constant.lat)
				.add("lng", Constant.lng).end();
		CommonHttp commonHttp = new CommonHttp(InviteDetailAct.this,
				new CommonHttp.HttpResultHandlerImpl() {

					@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
					@Override
					public void onBusinessSuccess(JSONObject resp,
							Bundle extras) {
						JSONObject activity = resp.optJSONObject("activity");
						if (activity != null) {
							project_title.setText(activity.optString("title"));
							// optString returns "" for a missing key, so an absent or empty
							// end_time both show the open-ended deadline text.
							if (StringUtil.isEmpty(activity
									.optString("end_time"))) {
								end_time.setText("报名截止时间：长期待定");
							} else {
								end_time.setText("报名截止时间："
										+ ViewHelper
												.getDisplayDate(activity
														.optString("end_time")));
							}

							if (StringUtil.isEmpty(activity.optString("level"))) {
								min_level.setText("等级要求：无");
							} else {
								min_level.setText("等级要求："
										+ activity.optString("level"));
							}

							detail_webview.getSettings().setJavaScriptEnabled(
									true);
							detail_webview.getSettings()
									.setDefaultTextEncodingName("utf-8");
							detail_webview.getSettings().setSupportZoom(false);
							detail_webview.getSettings()
									.setLoadWithOverviewMode(true);
							detail_webview
									.getSettings()
									.setLayoutAlgorithm(
											WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							// The HTML in "content" is loaded as a string with no base URL; the
							// settings above make it a single column with zoom turned off.
							detail_webview.loadDataWithBaseURL(null,
									activity.optString("content"),
									"text/html", "UTF-8", null);
						}

						JSONObject project = resp.optJSONObject("project");
						if (project != null) {
							// The "project" object is turned back into text and mapped by Gson
							// onto Project, then appended as a single row.
							Project p = new Gson().fromJson(project.toString(),
									Project.class);
							pList.add(p);
							pAdapter.notifyDataSetChanged();
						}

						// This block and the act_brokers_list block below can both run; since the
						// list block comes second, its visibility wins, showing joined brokers and
						// hiding the form.
						JSONObject brokers = resp.optJSONObject("brokers");
						if (brokers != null) {
							brokers_layout.setVisibility(View.VISIBLE);
							act_brokers_layout.setVisibility(View.GONE);
							String age = brokers.optString("working_life");
							// A non-empty working_life is shown and locked. An empty one leaves
							// the field editable and required when accepting; name below works the
							// same way.
							if (StringUtil.isNotEmpty(age)) {
								hasLife = true;
								edit_age.setText(age);
								edit_age.setEnabled(false);
							} else {
								hasLife = false;
								edit_age.setEnabled(true);
							}

							String name = brokers.optString("nick_name");
							if (StringUtil.isNotEmpty(name)) {
								hasName = true;
								edit_name.setText(name);
								edit_name.setEnabled(false);
							} else {
								hasName = false;
								edit_name.setEnabled(true);
							}
						}

						JSONArray act_brokers_list = resp
								.optJSONArray("act_brokers_list");
						if (act_brokers_list != null) {
							brokers_layout.setVisibility(View.GONE);
							act_brokers_layout.setVisibility(View.VISIBLE);

							// The TypeToken keeps the generic List<ActBroker> type, and Gson
							// parses the raw array text taken with optString.
							Type listType = new TypeToken<List<ActBroker>>() {
							}.getType();
							List<ActBroker> list = new Gson().fromJson(
									resp.optString("act_brokers_list"), listType);
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}

						// 0:参加结束 1:正在参加
						if (TextUtils.equals(is_overdue, "0")) {
							// An ended invitation disables both buttons and replaces their
							// theme-tinted backgrounds with shape_project_type_join.
							join_cancel.setEnabled(false);
							join_ok.setEnabled(false);

							// setBackground exists only from API 16 (JELLY_BEAN), so older devices
							// use setBackgroundDrawable.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								join_cancel
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.shape_project_type_join));
							} else {
								join_cancel.setBackground(getResources()
										.getDrawable(
												R.drawable.shape_project_type_join));
							}
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								join_ok.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.shape_project_type_join));
							} else {
								join_ok.setBackground(getResources()
										.getDrawable(
												R.drawable.shape_project_type_join));
							}
						}
					}

				});
		commonHttp
				.sendRequest(
						"http://203.0.113.10:8080/fangduoduo/rest/activity/getActivityDetailById",
						ajaxParams);
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

		join_cancel.setOnClickListener(this);
		join_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.join_cancel:
			// join_cancel sends accept_status "0" (decline) and join_ok sends "1" (accept).
			doJoin("0");
			break;
		case R.id.join_ok:
			doJoin("1");
			break;

		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void doJoin(final String accept_status) {
		String name = null;
		String age = null;
		// Only an accept is checked. For example, with hasName false and "  " typed, trimming
		// leaves an empty string, so a toast appears and no request is sent.
		if (TextUtils.equals("1", accept_status)) {
			if (!hasName) {
				name = edit_name.getText().toString().trim();
				if (StringUtil.isEmpty(name)) {
					ToastUtil.show(InviteDetailAct.this, "请填写你的昵称");
					return;
				}
			}

			if (!hasLife) {
				age = edit_age.getText().toString().trim();
				if (StringUtil.isEmpty(age)) {
					ToastUtil.show(InviteDetailAct.this, "请填写你的从业年限");
					return;
				}
			}
		}
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("activity_id", id).add("accept_status", accept_status)
				.end();
		// These are added whenever the server lacked the value; on a decline the fields were never
		// read, so the values put here are null.
		if (!hasName) {
			ajaxParams.put("nick_name", name);
		}
		if (!hasLife) {
			ajaxParams.put("working_life", age);
		}

		CommonHttp commonHttp = new CommonHttp(InviteDetailAct.this,
				new CommonHttp.HttpResultHandlerImpl() {

					@Override
					public void onBusinessSuccess(JSONObject resp,
							Bundle extras) {
						ToastUtil.show(InviteDetailAct.this,
								TextUtils.equals("1", accept_status) ? "加入成功"
										: "拒绝成功");
						// If the helper reports the screen was opened through it, leave through
						// onBackPressed; otherwise hand the result back to the caller that started
						// this screen.
						if (xgViewHelper.getOpenFromXgStatus()) {
							onBackPressed();
							return;
						} else {
							Intent intent = new Intent();
							intent.putExtra("index", index);
							intent.putExtra("accept_status", accept_status);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
		commonHttp.sendRequest(
				"http://203.0.113.10:8080/fangduoduo/rest/activity/is_join",
				ajaxParams);
	}

	@Override
	public void onThemeSwitch(int index) {

	}

	/**
	 * Gson fills these private fields by matching JSON key names in act_brokers_list entries; only
	 * ActBrokerAdapter reads them.
	 */
	public static class ActBroker {
		private String nick_name;
		private String city;
		private String area;
		private String working_life;
	}

	private ActBrokerAdapter mAdapter;
	private List<ActBroker> mList;

	public static class ActBrokerAdapter extends CommonAdapter<ActBroker> {

		public ActBrokerAdapter(Context context, int layoutId,
				List<ActBroker> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, ActBroker t) {
			// getPosition is zero-based, so adding 1 numbers the rows from 1; the first row shows
			// "1".
			holder.setText(R.id.broker_index, holder.getPosition() + 1 + "");
			holder.setText(R.id.broker_name, t.nick_name);
			// String concatenation prints "null" for a missing city or area, e.g. "null-X".
			holder.setText(R.id.broker_address, t.city + "-" + t.area);
			holder.setText(R.id.broker_life, t.working_life + "年");
		}

	}
}
