/*
 * Shows a list of forum posts whose request type, title and header icons come from the "type"
 * intent extra, which defaults to the "like" type when it is missing. initData resolves the type,
 * sets the title, binds the adapter to mList and fetches one page starting at offset 0. Parsed
 * posts are appended to mList, which backs the adapter. redrawListView refreshes a single visible
 * row's like icon, replies, like names and section visibility from mList without rebuilding the
 * whole list.
 */
package com.welvavo.agent.ui.project;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ForumAdapter;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Forum;
import com.welvavo.agent.entity.ForumLike;
import com.welvavo.agent.entity.ForumReply;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * FileName: ProjectForumAct.java <br>
 * Description: 楼盘圈Activity<br>
 */
public class ProjectForumAct extends BaseAct implements View.OnClickListener {
	
	/**
	 * These values go out as the "type" request parameter and are also passed as the "type" extra
	 * when opening ProjectNoticeAct.
	 */
	public static final String REQUEST_TYPE_NOTIFY = "1"; 	// 通知请求类型
	public static final String REQUEST_TYPE_LIKE = "2"; 	// 动态请求类型
	public static final String REQUEST_TYPE_SINGLE = "3"; 	// 单个楼盘请求类型
	public static final String REQUEST_TYPE_NOTICE = "4"; 	// 通知请求类型
	
	// 页面基本组建
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.add_icon)
	private ImageView add_icon;
	@ViewInject(id = R.id.notify_layout)
	private ViewGroup notify_layout;
	@ViewInject(id = R.id.id_forum_list)
	private ListView id_forum_list;
	@ViewInject(id = R.id.btn_notice)
	private ImageView btn_notice;
	@ViewInject(id = R.id.btn_circle)
	private ImageView btn_circle;
	
	// 数据
	private List<Forum> mList;
	private ForumAdapter mAdapter;
	
	// 请求参数
	private String type; 	// 请求类型
	/**
	 * Read from the intent only for the single-project type; otherwise it stays null and is passed
	 * as null to ProjectForumAddAct.
	 */
	private String project_id; 	// 楼盘id
	private String project_name; 	// 楼盘名字
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_project_forum);
	}

	@Override
	protected void initData() {
		// The type must be resolved before initTitle and getData, since both branch on it.
		type = getIntent().getStringExtra("type");
		if (StringUtil.isEmpty(type)) {
			type = REQUEST_TYPE_LIKE;
		}
		initTitle();
		
		// The adapter keeps this same list, so results appended to mList appear once
		// notifyDataSetChanged runs.
		mList = new ArrayList<Forum>();
		mAdapter = new ForumAdapter(this, R.layout.item_forum, mList);
		id_forum_list.setAdapter(mAdapter);
		
		getData();
	}
	
	private void initTitle() {
		// Only the like and single-project types change the header; any other type keeps the
		// layout's default title and icons.
		if (TextUtils.equals(type, REQUEST_TYPE_LIKE)) {
			top_title.setText("动态");
			
			// 显示通知图标
			notify_layout.setVisibility(View.VISIBLE);
			btn_notice.setOnClickListener(this);
			btn_notice.setVisibility(View.VISIBLE);
			
		} else if (TextUtils.equals(type, REQUEST_TYPE_SINGLE)) {
			project_id = getIntent().getStringExtra("project_id");
			project_name = getIntent().getStringExtra("project_name");
			top_title.setText(project_name + "动态");
			
			// 显示圈子图标
			notify_layout.setVisibility(View.GONE);
			btn_circle.setOnClickListener(this);
			btn_circle.setVisibility(View.VISIBLE);
		} 
	}
	
	private void getData() {
		// The request always asks for the first page, from start 0 with Constant.LIST_COUNT items.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("start", 0)
				.add("count", Constant.LIST_COUNT)
				.add("type", type)
				.end();
		// project_id is sent only for the single-project type.
		if (TextUtils.equals(type, REQUEST_TYPE_SINGLE)) {
			ajaxParams.put("project_id", project_id);
		}
		
		// The request uses a 60000 ms timeout.
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// This local type is the Gson target type and hides the request-type field inside
				// this callback.
				Type type = new TypeToken<List<Forum>>(){}.getType();
				// When forum_list is absent, optString returns an empty string and Gson yields
				// null, so nothing is appended, although the list still redraws.
				List<Forum> list = new Gson().fromJson(resp.optString("forum_list"), type);
				if (list != null) {
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
			}
		}).configTimeout(60000)
			.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/forum/forumList", ajaxParams);
	}
	
	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		add_icon.setOnClickListener(this);
		notify_layout.setOnClickListener(this);
	}

	@Override
	public void onThemeSwitch(int theme) {
		
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.add_icon:
			intent = new Intent(this, ProjectForumAddAct.class);
			intent.putExtra("project_id", project_id);
			startActivity(intent);
			break;
		case R.id.notify_layout:
			intent = new Intent(this, ProjectNoticeAct.class);
			intent.putExtra("type", REQUEST_TYPE_NOTIFY);
			startActivity(intent);
			break;
		case R.id.btn_notice:
			intent = new Intent(this, ProjectNoticeAct.class);
			intent.putExtra("type", REQUEST_TYPE_NOTICE);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * posi indexes both mList and the list view; when no row view comes back, nothing is changed.
	 */
	public void redrawListView(int posi) {
		View view = ViewHelper.getListViewItem(id_forum_list, posi);

		if (view != null) {
			ViewGroup reply_list = (ViewGroup) view.findViewById(R.id.reply_list); 			// 回复列表
			ViewGroup like_layout = (ViewGroup) view.findViewById(R.id.like_layout); 		// 点赞后UI
			ViewGroup id_reply_layout = (ViewGroup) view.findViewById(R.id.id_reply_layout);
			View line = view.findViewById(R.id.line);
			ImageView img_like = (ImageView) view.findViewById(R.id.img_like);
			// An is_like value of 1 shows the liked icon; any other value shows the other icon.
			if (mList.get(posi).getIs_like() == 1) {
				img_like.setBackgroundResource(R.drawable.icon_like);
			} else {
				img_like.setBackgroundResource(R.drawable.icon_like2);
			}
			TextView id_like_name = (TextView) view.findViewById(R.id.id_like_name);
			// Returns before any reply work when the row has no reply_list view.
			if (null == reply_list) {
				LogUtil.i(TAG, posi + "条目为空");
				return;
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			// Old reply rows are cleared first, so redrawing the same row does not duplicate
			// replies.
			reply_list.removeAllViews();
			ArrayList<ForumReply> mReply = mList.get(posi).getForum_reply_list();
			if (mReply == null) {// 无回复数据时按空列表处理
				mReply = new ArrayList<ForumReply>();
			}
			for (int i = 0; i < mReply.size(); i++) {
				View replyView = inflater.inflate(R.layout.item_reply, reply_list, false);
				TextView reply_name = (TextView) replyView.findViewById(R.id.reply_name);
				TextView reply_content = (TextView) replyView.findViewById(R.id.reply_content);
				reply_name.setText(mReply.get(i).getReply_name() + ":");
				reply_content.setText(mReply.get(i).getContent());
				reply_list.addView(replyView);
			}
			// Likers' names are joined with "、" between them, e.g. three names give "X、Y、Z".
			String temp = "";
			ArrayList<ForumLike> list = mList.get(posi).getForum_like_list();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					temp += list.get(i).getLike_name();
					if (i != list.size() - 1) {
						temp += "、";
					}
				}
				id_like_name.setText(temp);
			} else {
				// 无点赞数据时按空列表处理
				list = new ArrayList<ForumLike>();
			}
			// The four cases are: nothing hides every section; replies only show the reply area;
			// likes only show the like area; both also show the divider line between them.
			if (list.isEmpty() && mReply.isEmpty()) {
				id_reply_layout.setVisibility(View.GONE);
				like_layout.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				reply_list.setVisibility(View.GONE);
			} else if (list.isEmpty() && !mReply.isEmpty()) {
				id_reply_layout.setVisibility(View.VISIBLE);
				like_layout.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				reply_list.setVisibility(View.VISIBLE);
			} else if (!list.isEmpty() && mReply.isEmpty()) {
				id_reply_layout.setVisibility(View.VISIBLE);
				like_layout.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				reply_list.setVisibility(View.GONE);
			} else {
				id_reply_layout.setVisibility(View.VISIBLE);
				like_layout.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				reply_list.setVisibility(View.VISIBLE);
			}
		}
	}

}
