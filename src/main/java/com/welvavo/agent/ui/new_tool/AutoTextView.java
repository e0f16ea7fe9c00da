/*
 * TextSwitcher that creates its own single-line, ellipsized, vertically centred TextViews at a
 * size read from the auto3d textSize attribute. next() only sets the slide-up animations; the
 * visible switch still needs a later setText call.
 */
package com.welvavo.agent.ui.new_tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavo.agent.R;

/**
 * 滚动播放的文字（喜报），setText 切换文字，调用 next() 后切换时向上滚动
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private float mTextSize;

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
		// The 14sp default is converted to pixels here, and makeView applies it with
		// COMPLEX_UNIT_PX, so the size is never scaled twice.
		mTextSize = a.getDimension(R.styleable.auto3d_textSize, 14 * getResources().getDisplayMetrics().scaledDensity);
		a.recycle();
		// setFactory calls makeView at once to build both child views, so mTextSize must already
		// be set when it runs.
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		return tv;
	}

	/** 下一条：新文字从下方进入，旧文字向上移出 */
	public void next() {
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private Animation slide(float fromY, float toY) {
		// Y values are fractions of the view's own height: 1 to 0 slides in from below, and 0 to
		// -1 slides out upward. Each animation takes 500 ms.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(500);
		return anim;
	}
}
