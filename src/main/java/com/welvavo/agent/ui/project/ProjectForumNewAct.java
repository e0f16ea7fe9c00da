/*
 * Shows the forum posts of one project, fetched as a single page from the server and listed in a
 * ListView. The project id and name come either from the launching intent in initData or from the
 * JSON that xgViewHelper.onStart returns. Either source goes through initValue, which sets the
 * title, builds a new list and adapter, and calls getData. The response handler then appends the
 * parsed posts and refreshes the list. Back presses and onStop are also passed to xgViewHelper.
 */
package com.welvavo.agent.ui.project;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.NewForum;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.util.XGViewHelper;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 楼盘动态页面
 * 
 */
public class ProjectForumNewAct extends BaseAct implements View.OnClickListener {

	/**
	 * Set from intent extras or from the helper's JSON; project_name is used only in the title.
	 */
	private String project_id, project_name;

	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.forum_list)
	private ListView forum_list;
	@ViewInject(id = R.id.forum_list_empty)
	private TextView forum_list_empty;
	private List<NewForum> mList;
	private NewForumAdapter mAdapter;

	/**
	 * Created in initData; onStart, onStop and onBackPressed all call it, so it must exist before
	 * those run.
	 */
	private XGViewHelper xgViewHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_project_forum_new);
	}

	@Override
	protected void initData() {
		project_id = getIntent().getStringExtra("project_id");
		project_name = getIntent().getStringExtra("project_name");
		xgViewHelper = new XGViewHelper(this);
		// Without a project id, no list or adapter is built and no request is made; mList stays
		// null until onStart supplies an id.
		if (StringUtil.isNotEmpty(project_id)) {
			initValue();
		}
	}

	private void initValue() {
		top_title.setText(project_name + "动态");

		// A new list and adapter are created on every call, so when onStart reloads the screen the
		// old posts are replaced rather than added to.
		mList = new ArrayList<NewForum>();
		mAdapter = new NewForumAdapter(this, R.layout.new_forum_item, mList);
		forum_list.setAdapter(mAdapter);
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A non-null result overrides the intent values and triggers a full reload through
		// initValue.
		JSONObject jo = xgViewHelper.onStart();
		if (jo != null) {
			project_id = jo.optString("project_id");
			project_name = jo.optString("project_name");
			initValue();
		}
	}

	@Override
	public void onBackPressed() {
		// The activity closes only when the helper returns true; otherwise the helper has handled
		// the back press.
		if (xgViewHelper.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		xgViewHelper.onStop();
	}

	private void getData() {
		// Always requests the first page (start 0, up to Constant.LIST_COUNT posts); no later
		// pages are loaded here.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("start", 0).add("count", Constant.LIST_COUNT)
				.add("project_id", project_id).end();
		CommonHttp ch = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type listType = new TypeToken<List<NewForum>>() {
				}.getType();
				// The "forum_list" field holds a JSON array string that Gson turns into NewForum
				// objects using the generic type captured by TypeToken.
				List<NewForum> list = new Gson().fromJson(resp.optString("forum_list"), listType);
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

		});
		ch.sendRequest("http://203.0.113.10:8080/app/rest/project/getProjectForumList", ajaxParams);
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onThemeSwitch(int theme) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		}
	}

	public static class NewForumAdapter extends CommonAdapter<NewForum> {

		public NewForumAdapter(Context context, int layoutId, List<NewForum> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, NewForum t) {
			holder.setText(R.id.forum_title, t.getTitle());
			holder.setText(R.id.forum_time, t.getCreate_time());
			holder.setText(R.id.forum_content, t.getContent());

		}

	}
}
