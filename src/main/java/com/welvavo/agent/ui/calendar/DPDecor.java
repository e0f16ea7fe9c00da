package com.welvavo.agent.ui.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 日期装饰：由使用者决定如何绘制被装饰日期的背景
 */
public abstract class DPDecor {

	/**
	 * 绘制背景装饰
	 * @param rect 该日期所在格子的区域
	 */
	public abstract void drawDecorBG(Canvas canvas, Rect rect, Paint paint);
}
