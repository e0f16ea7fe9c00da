/*
 * Lists the friends the user has invited and lets the user share an invitation message. initData
 * adds a header, binds InviteAdapter to mList, and requests the first page. The response fills the
 * list, shows the invitation code highlighted in a sentence, puts the code into a server template
 * to build bonus_share_content, and shows optional marked words. The invite button opens
 * InvitationAct.ShareDialog with that content, or shows a toast when no template was received. A
 * connection error closes the host activity.
 */
package com.welvavo.agent.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeButton;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class InviteFriendFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(id = R.id.invite_friend_list)
	private ListView invite_friend_list;
	@ViewInject(id = R.id.invite_code_text)
	private TextView invite_code_text;
	@ViewInject(id = R.id.btn_invite)
	private ThemeButton btn_invite;

	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;

	@ViewInject(id = R.id.invite_marked_words)
	private TextView invite_marked_words;

	private InviteAdapter mAdapter;
	private List<Friend> mList;

	/**
	 * Stays null until the response carries a non-empty template; onClick checks it before
	 * sharing.
	 */
	private String bonus_share_content;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_invite_friend,
				container, false);
	}

	@Override
	protected void initData() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewGroup list_head_layout = (ViewGroup) inflater.inflate(
				R.layout.list_head_layout, invite_friend_list, false);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		invite_friend_list.addHeaderView(list_head_layout);

		mList = new ArrayList<InviteFriendFragment.Friend>();
		mAdapter = new InviteAdapter(getActivity(), R.layout.invite_friend_item,
				mList);
		invite_friend_list.setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		// Asks only for the first page (start 0, Constant.LIST_COUNT items); no further pages are
		// requested.
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("start", 0) // 获取列表开始角标（从0开始）
				.add("count", Constant.LIST_COUNT) // 获取条数20条
				.end();

		CommonHttp commonHttp = new CommonHttp(getActivity(),
				new CommonHttp.HttpResultHandlerImpl() {

					@Override
					public void onBusinessSuccess(JSONObject resp,
							Bundle extras) {
						Type listType = new TypeToken<List<Friend>>() {
						}.getType();
						List<Friend> list = new Gson().fromJson(
								resp.optString("invite_list"), listType);

						// The empty view is set only after the result arrives, so the empty text
						// does not show while the request is still running.
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
						invite_friend_list.setEmptyView(list_empty);

						String invite_code = resp.optString("invitation_code");
						setCode(invite_code);

						String share_content = resp
								.optString("bonus_share_content");
						if (StringUtil.isNotEmpty(share_content)) {
							// MessageFormat replaces {0} with the code; a template "code {0}" with
							// code "AB12" becomes "code AB12". A single quote in the template is
							// treated as quoting, not printed.
							bonus_share_content = MessageFormat.format(
									share_content, invite_code);
						}
						
						String marked_words = resp.optString("invite_marked_words");
						if(StringUtil.isNotEmpty(marked_words)){
							invite_marked_words.setText(marked_words);
							invite_marked_words.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onConnectError(Bundle extras) {
						super.onConnectError(extras);
						// After the base class handles the error, the whole host activity is
						// closed rather than showing an empty list.
						getActivity().finish();
					}
				});
		commonHttp.sendRequest(
				"http://203.0.113.10:8080/fangduoduo/rest/bonus/getList",
				ajaxParams);
	}

	@Override
	protected void initEvent() {
		btn_invite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invite:
			if (StringUtil.isNotEmpty(bonus_share_content)) {
				shareApp();
			} else {
				ToastUtil.show(getActivity(), "分享内容为空，请在管理系统中配置");
			}

			break;
		}
	}

	// 分享红包
	private void shareApp() {
		InvitationAct.ShareDialog shareDialog = new InvitationAct.ShareDialog(
				getActivity(), bonus_share_content);
		shareDialog.show();
	}

	@Override
	public void onThemeSwitch(int index) {

	}

	private void setCode(String code) {

		// Finds the first place the code appears in the formatted sentence and colours just that
		// part; for "Code: AB12", start is 6 and the span covers 6 to 10.
		String tips = String.format(getResources()
				.getString(R.string.invite_code), code);
		int start = tips.indexOf(code, 0);
		SpannableString spanString = new SpannableString(tips);
		ForegroundColorSpan span1 = new ForegroundColorSpan(getResources()
				.getColor(R.color.project_price));
		spanString.setSpan(span1, start, start + code.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		invite_code_text.setText(spanString);
	}

	/**
	 * Gson fills these by JSON key name, so crate_date must match the server's key exactly.
	 */
	public static class Friend {
		private String name;
		private String tel;
		private String crate_date;
	}

	public static class InviteAdapter extends CommonAdapter<Friend> {
		private Context mContext;

		public InviteAdapter(Context context, int layoutId, List<Friend> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, Friend t) {
			holder.setText(R.id.friend_name, t.name);
			holder.setText(R.id.friend_phone, t.tel);
			holder.setText(R.id.friend_time,
					ViewHelper.getDisplayDate(t.crate_date));
			int index = holder.getPosition();
			// Rows alternate colours by position: even positions such as 0 are white, odd
			// positions such as 1 use app_bg.
			if (index % 2 == 0) {
				// 隔行换色
				holder.getConvertView().setBackgroundColor(
						mContext.getResources().getColor(R.color.white));
			} else if (index % 2 == 1) {
				holder.getConvertView().setBackgroundColor(
						mContext.getResources().getColor(R.color.app_bg));
			}
		}

	}
}
