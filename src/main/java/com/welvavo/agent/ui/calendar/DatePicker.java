/*
 * Builds a vertical calendar widget from three full-width rows added in order: a title bar with a
 * centred month label, a row of weekday labels, and a MonthView that draws the days. The weekday
 * row takes its text from titleWeek(), so the length of that array sets how many labels appear.
 * setDate and setDPDecor pass straight through to the MonthView, and setDate first clamps the
 * month. setLeftTitle only replaces the title label's text and is independent of the date shown.
 */
package com.welvavo.agent.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.util.DensityUtil;

/**
 * 
 * @desc 日历选择：
 * <p>1.自定义年或月数据
 * <p>2.自定义标题栏左边
 */
public class DatePicker extends LinearLayout {
	private Context mContext;
	private TextView myMonth; // 默认的标题文字样式
	private MonthView monthView;
	
	/**
	 * 设置标题栏左边
	 * @param str 要添加的字符串
	 */
	public void setLeftTitle(String str) {
		myMonth.setText(str);
	}

	/**
	 * 标准的标题栏格式
	 * @return 标题栏数组 默认是汉语
	 */
	public String[] titleWeek() {
		return new String[] { "日", "一", "二", "三", "四", "五", "六" };
	}

	/**
	 * 设置公元前文字
	 * @return 公元前
	 */
	public String titleBC() {
		return "公元前";
	}

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Vertical orientation stacks the title bar, weekday row and month grid top to bottom in
		// the order they are added below.
		setOrientation(VERTICAL); // 布局类型

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		RelativeLayout rlTitle = new RelativeLayout(context); // 标题栏布局
		rlTitle.setBackgroundColor(getResources().getColor(R.color.yellow));
		int rlTitlePadding = DensityUtil.dip2px(context, 5f);
		rlTitle.setPadding(rlTitlePadding, rlTitlePadding, rlTitlePadding, rlTitlePadding);
		LinearLayout llWeek = new LinearLayout(context); // 标题栏星期布局
		llWeek.setBackgroundColor(getResources().getColor(R.color.yellow));
		llWeek.setOrientation(LinearLayout.HORIZONTAL);
		int llWeekPadding = DensityUtil.dip2px(context, 5f);
		llWeek.setPadding(0, llWeekPadding, 0, llWeekPadding);
		LinearLayout.LayoutParams lpWeek = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 on every weekday label shares the row's leftover width equally among them, so
		// the labels spread across the whole row instead of bunching at the left.
		lpWeek.weight = 1.0f;
		RelativeLayout.LayoutParams lpMyMonth = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centring in the RelativeLayout keeps the month text in the middle of the bar whatever
		// its length.
		lpMyMonth.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 标题月
		myMonth = new TextView(context);
		// Initial text stays until setLeftTitle is called; setDate never updates this label.
		myMonth.setText("1月");
		myMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		myMonth.setTextColor(getResources().getColor(R.color.brown));
		rlTitle.addView(myMonth, lpMyMonth);
		addView(rlTitle, llParams);
		// 标题文字
		for (int i = 0; i < titleWeek().length; i++) {
			TextView tvWeek = new TextView(context);
			tvWeek.setText(titleWeek()[i]);
			tvWeek.setGravity(Gravity.CENTER);
			tvWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvWeek.setTextColor(getResources().getColor(R.color.brown));
			llWeek.addView(tvWeek, lpWeek);
		}
		addView(llWeek, llParams);

		monthView = new MonthView(context);
		addView(monthView, llParams);
	}

	/**
	 * 设置要显示的年月, 月份限制在1到12之间
	 * @param year 年
	 * @param month 月
	 */
	public void setDate(int year, int month) {
		// Out-of-range months are clamped, not rejected: setDate(2020, 0) shows January and
		// setDate(2020, 13) shows December; the year is passed on unchanged.
		if (month < 1) {
			month = 1;
		}
		if (month > 12) {
			month = 12;
		}
		monthView.setDate(year, month);
	}

	/**
	 * 要设置日期的文本样式
	 * @param decor 要修改的对象
	 */
	public void setDPDecor(DPDecor decor) {
		monthView.setDPDecor(decor);
	}
}
