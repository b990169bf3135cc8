/*
 * Three flags carry the state: pulling while a finger drags the header open, refreshing while the
 * header is held open, and loading while the footer shows. Touches are watched in
 * onInterceptTouchEvent. Once checkPull sees a downward drag past the touch slop while the
 * subclass reports being at the top, the gesture is taken over, and onTouchEvent sizes the header
 * by changing its layout height. Pull-load and scroll-to-end both go through startLoading, which
 * fires the listener at most once until onPullUpRefreshComplete.
 */
package com.evvaria.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaria.utils.CommonUtil;

/**
 * A refreshable view under a header that a pull down opens: released far enough, the header
 * stays open and the listener's onPullDownToRefresh runs until onPullDownRefreshComplete. When
 * scroll-load (or pull-load: pulling up at the end) is on and there is more data, reaching the
 * end shows a footer and runs onPullUpToRefresh until onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The header grows by half the finger's travel.
	 */
	private static final float FRICTION = 2f;

	private final LinearLayout header;
	private final TextView stateTv, timeTv, footer;
	private final T refreshableView;
	private final int touchSlop, refreshHeight;
	private OnRefreshListener<T> listener;
	private boolean pullLoadEnabled, scrollLoadEnabled, hasMoreData = true;
	private boolean pulling, refreshing, loading;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = CommonUtil.dip2px(context, 60);
		header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		stateTv = new TextView(context);
		timeTv = new TextView(context);
		timeTv.setTextSize(12);
		header.addView(stateTv);
		header.addView(timeTv);
		// A height of 0 keeps the header hidden until a pull.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Runs inside this constructor, before any subclass field is set, so implementations must
		// not rely on their own fields.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setText("正在加载...");
		footer.setVisibility(GONE);
		// Three quarters of refreshHeight with integer division: 180 pixels gives 45 * 3 = 135.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight / 4 * 3));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		timeTv.setText("最后更新：" + label);
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		footer.setVisibility(GONE);
	}

	/** Called by subclasses when the refreshable view has been scrolled to its end. */
	protected void onScrolledToEnd() {
		if (scrollLoadEnabled) {
			startLoading();
		}
	}

	private void startLoading() {
		// Skips when a load is already running, nothing more remains, or no listener is set.
		if (loading || !hasMoreData || listener == null) {
			return;
		}
		loading = true;
		footer.setVisibility(VISIBLE);
		listener.onPullUpToRefresh(this);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	/** Starts a pull down, or a pull-load, once the finger has moved far enough. */
	private void checkPull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		// No new pull starts while refreshing. Shifting downY by the slop makes the header start
		// from zero instead of jumping.
		if (!refreshing && dy > touchSlop && isReadyForPullDown()) {
			pulling = true;
			downY += touchSlop;
		} else if (pullLoadEnabled && dy < -touchSlop && isReadyForPullUp()) {
			// A pull-load leaves pulling false, so the list keeps receiving the touches.
			startLoading();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// Each gesture starts unclaimed.
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !pulling) {
			checkPull(ev);
		}
		// Returns true from the first move that starts a pull, which sends the rest of the gesture
		// to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming DOWN keeps moves coming here when no child takes the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				checkPull(ev);
			}
			if (pulling) {
				// With a 16-pixel slop and a 400-pixel drag, (400 - 16) / 2 = 192, so at a
				// 180-pixel refreshHeight the label already says release.
				int height = Math.max(0, (int) ((ev.getY() - downY) / FRICTION));
				stateTv.setText(height >= refreshHeight ? "松开后刷新" : "下拉可以刷新");
				setHeaderHeight(height);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				// Without a listener, even a full pull just collapses.
				if (header.getLayoutParams().height >= refreshHeight && listener != null) {
					refreshing = true;
					stateTv.setText("正在刷新...");
					// Snaps to exactly refreshHeight, however far the header was pulled.
					setHeaderHeight(refreshHeight);
					listener.onPullDownToRefresh(this);
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
