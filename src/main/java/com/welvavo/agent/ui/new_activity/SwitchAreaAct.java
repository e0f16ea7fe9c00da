/*
 * Lets the user pick a city from the current user's zones. The child lists of every zone are
 * merged into one list, sorted by pinyin, and shown under a header row that displays the current
 * area. Tapping a city row saves the parent name and city through DataConfigUtil and the default
 * SharedPreferences, sends a refresh broadcast and returns RESULT_OK. Tapping the header, or the
 * city already chosen, just closes the screen. The quick index bar jumps to the first city for the
 * touched letter and briefly pops up that letter. Every list position is offset by one because of
 * the header view.
 */
package com.welvavo.agent.ui.new_activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.entity.Zone;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.DataConfigUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.QuickIndexBar;
import com.welvavo.agent.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/***
 * 切换城市
 */
public class SwitchAreaAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.area_list_view)
	private ListView area_list_view;
	@ViewInject(id = R.id.currentWord)
	private TextView currentWord;
	@ViewInject(id = R.id.quickIndexBar)
	private QuickIndexBar mQuickIndexBar;

	private ChangeAreaAdapter mAdapter;
	/**
	 * Keys under which a selection writes the chosen zone's parent name and city name into the
	 * default preferences.
	 */
	public final String PRE_PROVINCE_KEY = "user_province";
	public final String PRE_CITY_KEY = "user_city";
	private SharedPreferences mPreferences;

	/** 当前字母停留ViewPropertyAnimator 是否开启 */
	private boolean isScale = false;

	/**
	 * Used only to schedule hiding the letter overlay; pending posts are cleared before each new
	 * one, so only the latest touch's timer runs.
	 */
	private Handler handler = new Handler();
	private List<Zone> zones;

	/**
	 * Flattened, sorted children of all user zones; it backs the adapter and is scanned by the
	 * index bar, so its order sets both the row order and the letter jumps.
	 */
	private List<Zone> list;

	/**
	 * Starts from the "user_area" extra and is shown in the header; tapped zone names are compared
	 * against it to detect an unchanged choice.
	 */
	private String currentArea;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_switch_area);
	}

	@Override
	protected void initData() {
		top_title.setText("切换城市");
		User user = App.getInstance().appData.user;
		zones = user.getZones();
		list = new ArrayList<Zone>();
		// Only child_list entries become rows; the top-level zones themselves never appear in the
		// list.
		for (Zone z : zones) {
			list.addAll(z.getChild_list());
		}
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String name = list.get(i).getZone_name();
				list.get(i).setZone_name(name);
			}

		}
		// 对所有城市进行排序
		if (list.size() >= 2) {
			// Sorting by the full pinyin string keeps rows with the same first letter together,
			// which the adapter headings and the index-bar jump both depend on; e.g. "beijing" and
			// "anqing" sort to anqing, then beijing.
			Collections.sort(list, new Comparator<Zone>() {

				@Override
				public int compare(Zone lhs, Zone rhs) {
					return lhs.getPinyin().compareTo(rhs.getPinyin());
				}
			});
		}
		currentArea = getIntent().getStringExtra("user_area");
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		View view = View.inflate(this, R.layout.city_head, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_head_city);
		tv.setText(currentArea);
		area_list_view.addHeaderView(view);

		mAdapter = new ChangeAreaAdapter(this, R.layout.switch_area_item, list);
		area_list_view.setAdapter(mAdapter);
		// The letter overlay starts at zero scale, so it stays invisible until the first index
		// touch.
		ViewHelper.setScaleX(currentWord, 0);
		ViewHelper.setScaleY(currentWord, 0);
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

		area_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 减去列表头部
				position = position - 1;
				// Position -1 is the header row showing the current area, so tapping it closes the
				// screen with no change.
				if (position == -1) {
					finish();
				}
				if (position >= 0) {
					Zone z = mAdapter.getItem(position);
					// Rows whose level is "0" are only logged; no selection is made for them.
					if (TextUtils.equals(z.getZone_level(), "0")) {
						LogUtil.i(TAG, "点击省");
					} else {
						if (TextUtils.equals(currentArea, z.getZone_name())) {
							LogUtil.i(TAG, "城市未更改");
							finish();
						} else {
							// The new city is saved twice: through DataConfigUtil with the parent
							// name, and in the default preferences. Then a broadcast is sent and
							// RESULT_OK is returned to the caller.
							currentArea = z.getZone_name();
							DataConfigUtil.setAreaInfo(z.getParent_name(),
									currentArea, null);
							SharedPreferences.Editor editor = mPreferences.edit();
							editor.putString(PRE_PROVINCE_KEY,
									z.getParent_name());
							editor.putString(PRE_CITY_KEY, currentArea);
							// commit writes synchronously, so the values are stored before the
							// broadcast goes out.
							editor.commit();
							Intent tabRefreshIntent = new Intent(
									"com.welvavo.agent.tab.project");
							sendBroadcast(tabRefreshIntent);
							setResult(RESULT_OK);
							finish();
						}

					}

				}
			}
		});
		mQuickIndexBar
				.setOnTouchLetterListener(new QuickIndexBar.OnTouchLetterListener() {
					@Override
					public void onTouchLetter(String letter) {
						// Linear scan for the first row whose pinyin starts with the letter;
						// because the list is sorted, this is the top of that group. i + 1 skips
						// the header, so a first 'b' city at index 3 selects list row 4. If
						// nothing matches, the list stays put but the letter is still shown. Every
						// pinyin must be non-empty.
						for (int i = 0; i < list.size(); i++) {
							String firstWord = list.get(i).getPinyin()
									.charAt(0) + "";
							if (letter.equals(firstWord)) {
								area_list_view.setSelection(i + 1);
								break;
							}

						}

						showCurrentWord(letter);

					}
				});

	}

	/** 显示当前字母 **/
	protected void showCurrentWord(String letter) {
		currentWord.setText(letter);
		// While the overlay is already shown, repeated touches only change the text and reset the
		// hide timer; they do not restart the pop-in animation.
		if (!isScale) {
			isScale = true;
			ViewPropertyAnimator.animate(currentWord).scaleX(1.0f)
					.setInterpolator(new OvershootInterpolator())
					.setDuration(450).start();
			ViewPropertyAnimator.animate(currentWord).scaleY(1.0f)
					.setInterpolator(new OvershootInterpolator())
					.setDuration(450).start();
		}

		// remove之前的CallBacks和messages
		handler.removeCallbacksAndMessages(null);
		// 延缓隐藏当前字母操作
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 1500 ms after the last touch: it shrinks the overlay back to zero and
				// clears isScale, so the next touch pops it in again.
				ViewPropertyAnimator.animate(currentWord).scaleX(0.0f)
						.setDuration(450).start();
				ViewPropertyAnimator.animate(currentWord).scaleY(0.0f)
						.setDuration(450).start();
				isScale = false;
			}
		}, 1500);
	}

	/**
	 * Empty; this screen does nothing on a theme switch.
	 */
	@Override
	public void onThemeSwitch(int index) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Binds each zone's name and shows a letter heading only where the first letter differs from
	 * the previous row's, giving one heading per letter group.
	 */
	class ChangeAreaAdapter extends CommonAdapter<Zone> {

		private Context mContext;

		List<Zone> zoneList;

		public ChangeAreaAdapter(Context context, int layoutId,
				List<Zone> datas) {
			super(context, layoutId, datas);
			this.mContext = context;
			this.zoneList = datas;
		}

		@Override
		public void convert(ViewHolder holder, Zone t) {
			holder.setText(R.id.area_item_name, t.getZone_name());
			TextView head_word = holder.getView(R.id.tv_area_first_word);

			// The position is used as an index into zoneList; e.g. for rows "anqing" then
			// "anshan", the second row's 'a' matches the previous row and its heading is hidden.
			int position = holder.getPosition();
			// 最新一行的首字母
			String currentWord = t.getPinyin().charAt(0) + "";
			if (position > 0) {
				// 上一行的首字母
				String lastWord = zoneList.get(position - 1).getPinyin()
						.charAt(0)
						+ "";
				if (currentWord.equals(lastWord)) {
					head_word.setVisibility(View.GONE);
				} else {
					head_word.setVisibility(View.VISIBLE);
					head_word.setText(currentWord);
				}

			} else {
				// The first row always shows its heading.
				head_word.setVisibility(View.VISIBLE);
				head_word.setText(currentWord);
			}

		}

	}
}
