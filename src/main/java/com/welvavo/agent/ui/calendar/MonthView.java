/*
 * Custom view that draws one month from DPCManager's grid. setDate fetches the DPInfo rows and
 * asks for both measure and draw. onMeasure makes the cells square by giving each row width / 7.
 * onDraw lets the DPDecor paint the background of marked days and then centres each day number in
 * its cell with the same Paint.
 */
package com.welvavo.agent.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.welvavo.agent.R;

/**
 * 月视图：按周日到周六画出一个月的日期，被装饰的日期先交给DPDecor画背景
 */
public class MonthView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect mRect = new Rect();
	private DPInfo[][] mInfo;
	private DPDecor mDecor;

	public MonthView(Context context) {
		super(context);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		mPaint.setColor(getResources().getColor(R.color.brown));
	}

	public void setDate(int year, int month) {
		mInfo = DPCManager.getInstance().obtainDPInfo(year, month);
		// The row count can change between months, which changes the height, so a new layout pass
		// is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	public void setDPDecor(DPDecor decor) {
		mDecor = decor;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int rows = mInfo == null ? 0 : mInfo.length;
		// Height is 0 until setDate is called; for example, a width of 700 and 5 rows gives 100 *
		// 5 = 500.
		setMeasuredDimension(width, width / 7 * rows);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mInfo == null) {
			return;
		}
		int w = getWidth() / 7;
		int h = getHeight() / mInfo.length;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int r = 0; r < mInfo.length; r++) {
			for (int c = 0; c < 7; c++) {
				DPInfo info = mInfo[r][c];
				if (info == null) {
					continue;
				}
				mRect.set(c * w, r * h, (c + 1) * w, (r + 1) * h);
				if (info.isDecorBG && mDecor != null) {
					// The decor receives the shared paint, so any colour or style it sets also
					// applies to the day number drawn next.
					mDecor.drawDecorBG(canvas, mRect, mPaint);
				}
				// drawText positions text by its baseline; subtracting half of ascent plus descent
				// moves the middle of the glyphs onto the cell's centre.
				canvas.drawText(info.strG, mRect.centerX(), mRect.centerY() - (fm.ascent + fm.descent) / 2, mPaint);
			}
		}
	}
}
