/*
 * Shows the about screen. It fills in the installed version name and asks UpdateManager whether a
 * newer build exists, and the callbacks record the answer in hasNewVersion. The red dot on the
 * system message row is driven two ways: once at start from PushMessageHelper's stored "key_5"
 * flag, and live by a broadcast receiver registered in initData and unregistered in onDestroy.
 * Tapping the version row calls doUpdate or shows a "latest version" toast, depending on that
 * flag. Tapping the message row opens MessageAct and clears both the dot and the stored flag. The
 * other rows each open their own screen.
 */
package com.welvavo.agent.ui.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.PushMessageHelper;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.UpdateManager;
import com.welvavo.agent.util.UpdateManager.CheckVersionListener;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关于界面
 * 
 */
public class AboutAct extends BaseAct implements OnClickListener {
	/**返回*/
	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	/**系统版本号*/
	@ViewInject(id = R.id.version_text)
	private TextView version_text;

	/**当前版本区块*/
	@ViewInject(id = R.id.current_version_layout)
	private ViewGroup current_version_layout;
	/**系统消息区块*/
	@ViewInject(id = R.id.system_message_layout)
	private ViewGroup system_message_layout;
	/**
	 * Red dot on the system message row; it is shown by the stored flag or by a live push, and
	 * hidden once the row is tapped.
	 */
	@ViewInject(id=R.id.iv_dot_5)
	private ImageView iv_dot_5;
	/**意见反馈区块*/
	@ViewInject(id = R.id.feedback_layout)
	private ViewGroup feedback_layout;
	/**更新标记*/
	@ViewInject(id = R.id.ic_version_new)
	private ImageView ic_version_new;
	/**常见问题区块*/
	@ViewInject(id = R.id.common_problem_layout)
	private ViewGroup common_problem_layout;
	/**合作规则区块*/
	@ViewInject(id = R.id.agreement_layout)
	private ViewGroup agreement_layout;
	/**推送消息的已读标记*/
	private PushMessageHelper pushMessageHelper;
	/**软件升级*/
	private UpdateManager updateManager;
	/**
	 * Set only by the update check callbacks. It stays false until a callback arrives, so a tap
	 * before then shows the "latest version" toast.
	 */
	private boolean hasNewVersion;
	/**标题*/
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;

	/**广播接收者：收到系统消息推送时显示红点*/
	private BroadcastReceiver pushMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// TextUtils.equals is null-safe, so a broadcast without a "key" extra, or with any
				// other key, leaves the dot unchanged.
				String key = intent.getStringExtra("key");
				if(TextUtils.equals(key, "key_5")){
					iv_dot_5.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initData() {
		top_title.setText("关于系统");
		version_text.setText(AppUtil.getVersionName(this));
		updateManager = new UpdateManager(this);
		// The two callbacks toggle the new-version mark and record the result that onClick reads.
		updateManager.checkUpdate(new CheckVersionListener() {
			/** 没有新版本就隐藏更新标记 */
			@Override
			public void noNewVersion() {
				ic_version_new.setVisibility(View.GONE);
				hasNewVersion = false;
			}

			@Override
			public void hasNewVersion() {
				ic_version_new.setVisibility(View.VISIBLE);
				hasNewVersion = true;
			}
		}, AppUtil.getVersionCode(this), false);
		pushMessageHelper = new PushMessageHelper(this);
		IntentFilter intentFilter = new IntentFilter("com.agent.pushmsg.action");
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two calls must stay balanced.
		registerReceiver(pushMsgReceiver, intentFilter);
		// The receiver only sees broadcasts sent after registration, so a pending flag already
		// stored by the helper is shown here instead.
		if(pushMessageHelper.getReadable("key_5")){
			iv_dot_5.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(pushMsgReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		current_version_layout.setOnClickListener(this);
		system_message_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		common_problem_layout.setOnClickListener(this);
		agreement_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 检查更新 */
		case R.id.current_version_layout:
			// Reflects the most recent callback from the check started in initData.
			if (hasNewVersion) {
				updateManager.doUpdate();
			} else {
				ToastUtil.show(this, "当前已是最新版本");
			}
			break;
			
		case R.id.system_message_layout:
			startActivity(MessageAct.class);
			iv_dot_5.setVisibility(View.GONE);
			// Clearing the stored flag as well as the dot keeps the next initData from showing the
			// dot again.
			pushMessageHelper.setReadable("key_5", false);
			break;
			
		case R.id.feedback_layout:
			startActivity(FeedbackAct.class);
			break;
			
		case R.id.common_problem_layout:
			startActivity(FAQAct.class);
			break;
			
		case R.id.agreement_layout:
			startActivity(AgreementAct.class);
			break;
			
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onThemeSwitch(int style) {
	}
}
