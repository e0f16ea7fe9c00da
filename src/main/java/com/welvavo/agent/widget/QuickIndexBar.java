/*
 * Vertical letter index drawn as 27 equal cells, A to Z and then #. onDraw centers each letter in
 * its cell. onTouchEvent maps the touch height to a cell and reports the letter only when the cell
 * changes. Any other action, such as release, resets the last cell so the same letter can fire
 * again on the next press.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧快速索引条：从上到下均分 A-Z 和 #，按下或滑动到某个字母时回调该字母（与拼音首字母对应）
 */
public class QuickIndexBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 上次回调的字母下标，同一字母只回调一次 */
    private int mTouchIndex = -1;
    private OnTouchLetterListener mListener;

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp is converted to pixels, so the letters follow the user's font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchLetterListener(OnTouchLetterListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Float division makes the 27 cells fill the height exactly; at a height of 540 pixels
        // each cell is 20 pixels tall.
        float cellHeight = getHeight() / (float) LETTERS.length;
        // 文字基线：格子中线下移半个字高
        float offset = (mPaint.descent() - mPaint.ascent()) / 2 - mPaint.descent();
        for (int i = 0; i < LETTERS.length; i++) {
            // x is the view's center because the paint centers text horizontally. y is the cell's
            // middle plus the baseline offset: with 20-pixel cells, row 3's middle is 60 + 10 = 70
            // before the offset is added.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight / 2 + offset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Truncating y * 27 / height gives the cell. At a height of 540, a touch at y = 75
                // gives 3.75, which becomes 3 ("D"). A touch below the bottom gives 27 or more and
                // is ignored, while a touch slightly above the top truncates toward 0 and still
                // counts as "A".
                int index = (int) (event.getY() * LETTERS.length / getHeight());
                // Skipping the last reported index means sliding within one cell fires the
                // listener once, not on every move.
                if (index >= 0 && index < LETTERS.length && index != mTouchIndex) {
                    mTouchIndex = index;
                    if (mListener != null)
                        mListener.onTouchLetter(LETTERS[index]);
                }
                break;
            default:
                // UP, CANCEL and any other action clear the last index, so pressing the same
                // letter again fires once more.
                mTouchIndex = -1;
                break;
        }
        // Returning true keeps this view receiving the MOVE events that follow a DOWN.
        return true;
    }

    /** 触摸字母监听 */
    public interface OnTouchLetterListener {
        void onTouchLetter(String letter);
    }
}
