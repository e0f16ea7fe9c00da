/*
 * Lazily created singleton that keeps a set of marked dates and builds month grids from it.
 * setDecorBG adds to the set without clearing it, so replacing the marks means calling
 * clearnDATE_CACHE first. obtainDPInfo checks each day of the month against the set.
 */
package com.welvavo.agent.ui.calendar;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日历数据管理：保存需要绘制背景装饰的日期，并按月生成日期格子
 */
public class DPCManager {

	private static DPCManager sManager;

	/** 需要装饰背景的日期，格式 年-月-日（不补零） */
	private final Set<String> DATE_CACHE = new HashSet<String>();

	public static DPCManager getInstance() {
		if (sManager == null) {
			sManager = new DPCManager();
		}
		return sManager;
	}

	public void clearnDATE_CACHE() {
		DATE_CACHE.clear();
	}

	/**
	 * 设置要装饰背景的日期
	 * @param dates 形如 2016-03-08 的日期，后面可带时间
	 */
	public void setDecorBG(List<String> dates) {
		for (String date : dates) {
			// Keeps the part before the first space and splits it on '-': "2016-03-08 10:00" gives
			// 2016, 3 and 8 and the key "2016-3-8", the same key obtainDPInfo builds from int
			// values. A date that is not in this form throws.
			String[] ymd = date.trim().split(" ")[0].split("-");
			DATE_CACHE.add(key(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
		}
	}

	/**
	 * 生成某月的日期格子，每行7天从周日开始，月外的格子为null
	 */
	public DPInfo[][] obtainDPInfo(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time fields so only the date set below counts.
		c.clear();
		c.set(year, month - 1, 1);
		// month is 1-based while Calendar expects 0-based, hence month - 1; offset is the number
		// of blank cells before day 1, counting Sunday as 0.
		int offset = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The row count is (offset + days) rounded up to a multiple of 7: March 2016 starts on a
		// Tuesday, so offset is 2, and (2 + 31 + 6) / 7 gives 5 rows. Day 31 then lands at row 32
		// / 7 = 4, column 32 % 7 = 4, a Thursday.
		DPInfo[][] info = new DPInfo[(offset + days + 6) / 7][7];
		for (int day = 1; day <= days; day++) {
			DPInfo i = new DPInfo();
			i.strG = String.valueOf(day);
			i.isDecorBG = DATE_CACHE.contains(key(year, month, day));
			info[(offset + day - 1) / 7][(offset + day - 1) % 7] = i;
		}
		return info;
	}

	private static String key(int year, int month, int day) {
		return year + "-" + month + "-" + day;
	}
}
