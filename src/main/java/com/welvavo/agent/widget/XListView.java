/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom, reported to an
 * IXListViewListener. onTouchEvent tracks the pull: while the list is at its top, the damped drag
 * distance becomes mVisibleHeight, which setVisibleHeight applies as top padding and layoutHeader
 * uses to place the overlay header in the revealed strip. Releasing past mHeaderHeight starts a
 * refresh that holds the header open until stopRefresh. Load-more starts in onScroll when the last
 * row shows and lasts until stopLoadMore. The view stays its own scroll listener and forwards
 * every callback to the one callers set.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavo.agent.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 下拉头部不是ListView的HeaderView：它挂在overlay中，画在顶部padding露出的区域，所以条目的position即数据下标；
 * 底部“查看更多”是不可选中的FooterView，滚动到最后一行时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag pixels are divided by this factor, so a 90 px drag reveals 50 px of header.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

	private View mHeaderView, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/** 头部完整高度，下拉超过它松开即刷新 */
	private int mHeaderHeight;
	/** 当前露出的头部高度，即顶部padding */
	private int mVisibleHeight;
	/**
	 * One of STATE_NORMAL, STATE_READY or STATE_REFRESHING. It starts at 0, which is NORMAL, so
	 * setHeaderState(STATE_NORMAL) before any pull does nothing.
	 */
	private int mHeaderState;
	private boolean mPullRefreshing;
	/**
	 * Raw Y of the previous touch event. -1 means no drag is being tracked, so the next move
	 * measures from its own position and adds no jump.
	 */
	private float mLastY = -1;

	private View mFooterView, mFooterContent, mFooterProgress, mFooterHint;
	/**
	 * mFooterAdded makes sure the footer is added only once, however often setAdapter is called.
	 * mPullLoading blocks further onLoadMore calls until stopLoadMore or setPullLoadEnable clears
	 * it.
	 */
	private boolean mFooterAdded, mEnablePullLoad, mPullLoading;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered on super so that the override below, which only stores the caller's listener,
		// can never replace this view as the real listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// measure(0, 0) is UNSPECIFIED in both directions. It gives the header's natural height
		// once, and that height is never re-read.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Added to the overlay rather than as a header view, so the header takes no adapter
		// position and is drawn over the padding area.
		getOverlay().add(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Footer放在最后，不可选中，不会触发条目点击
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 是否开启加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears a load in progress, so a stopLoadMore that arrives afterwards is a no-op.
		mPullLoading = false;
		setFooterLoading(false);
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	/** 代码发起刷新前显示刷新中的头部 */
	public void showProgressView() {
		// mPullRefreshing is set before the header opens. A later touch release therefore keeps
		// the header at full height and does not call onRefresh again.
		mPullRefreshing = true;
		setHeaderState(STATE_REFRESHING);
		setVisibleHeight(mHeaderHeight);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Runs only when a refresh is under way. It stamps the end time as HH:mm and then
			// closes the header.
			mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time)
					+ new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			setHeaderState(STATE_NORMAL);
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1)
					mLastY = ev.getRawY();
				// Positive dy is a downward drag. The height changes only at the top, and only
				// while the header is open or the finger moves down, so an upward drag shrinks an
				// open header.
				float dy = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (isAtTop() && (mVisibleHeight > 0 || dy > 0)) {
					setVisibleHeight(mVisibleHeight + (int) (dy / OFFSET_RADIO));
					// During a refresh the header keeps its REFRESHING state while being dragged.
					if (!mPullRefreshing)
						setHeaderState(mVisibleHeight > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				break;
			// Example with header height 60: released at 75, a refresh starts and the header snaps
			// back to 60; released at 50, it closes to 0. Away from the top, a release leaves the
			// height alone.
			default:
				mLastY = -1;
				if (isAtTop()) {
					if (!mPullRefreshing && mVisibleHeight > mHeaderHeight) {
						mPullRefreshing = true;
						setHeaderState(STATE_REFRESHING);
						if (mListener != null)
							mListener.onRefresh();
					}
					setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
				}
				break;
		}
		// Every event still goes to ListView, so the list scrolls and taps work during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each list layout re-places the overlay header, because ListView does not lay it out.
		layoutHeader();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	/**
	 * Load-more requires more items than header and footer views, so a list holding only the
	 * footer never triggers it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚动到最后一行（footer露出）即加载更多
		if (mEnablePullLoad && !mPullLoading
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set at once, not inside the posted runnable, so further onScroll calls in the same
			// pass do not post again.
			mPullLoading = true;
			// 可能在布局过程中回调，放到下一轮消息里再改footer、通知加载
			post(new Runnable() {
				@Override
				public void run() {
					setFooterLoading(true);
					if (mListener != null)
						mListener.onLoadMore();
				}
			});
		}
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	private boolean isAtTop() {
		// The list counts as at its top when position 0 is first and its row starts at or below
		// the top padding. An empty list also counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/** 改变露出的头部高度：顶部padding随之改变，列表在顶部时条目一起下移 */
	private void setVisibleHeight(int height) {
		// Negative heights become 0, and an unchanged height returns early, so repeated moves at 0
		// cost nothing.
		height = Math.max(height, 0);
		int delta = height - mVisibleHeight;
		if (delta == 0)
			return;
		mVisibleHeight = height;
		// Rows are shifted by hand only when the first row is showing. Otherwise the new padding
		// takes effect at the next layout.
		if (getFirstVisiblePosition() == 0) {
			for (int i = 0; i < getChildCount(); i++)
				getChildAt(i).offsetTopAndBottom(delta);
		}
		// The layout step below re-reads this padding, so it must be set before the header is
		// re-measured.
		setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
		// ListView只在onMeasure中读取padding，立即重测，触摸中直接重排时才不会把条目推回旧位置
		measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		layoutHeader();
		// A listener set as an OnXScrollListener hears every change of the revealed height.
		if (mScrollListener instanceof OnXScrollListener)
			((OnXScrollListener) mScrollListener).onXScrolling(this);
	}

	/** 头部底边对齐露出区域的底边 */
	private void layoutHeader() {
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Example with header 60 and revealed height 20: the header is laid out from -40 to 20, so
		// only its bottom 20 px show.
		mHeaderView.layout(0, mVisibleHeight - mHeaderHeight, getWidth(), mVisibleHeight);
		invalidate();
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState)
			return;
		mHeaderState = state;
		// Arrow and progress swap places: the arrow shows except while refreshing, and it is
		// turned 180 degrees in READY.
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? INVISIBLE : VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : INVISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
		// The hint text may change the header's size, so it is measured and placed again.
		layoutHeader();
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? VISIBLE : INVISIBLE);
		mFooterHint.setVisibility(loading ? INVISIBLE : VISIBLE);
	}

	/** 刷新、加载更多回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 头部露出高度变化时，setOnScrollListener 传入的此类监听会收到 onXScrolling */
	public interface OnXScrollListener extends OnScrollListener {
		void onXScrolling(View view);
	}
}
