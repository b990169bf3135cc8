/*
 * A Handler loop does the rolling. Each message moves one page on, wrapping to the first after the
 * last, and queues the next message ROLL_DELAY ms later. startRoll clears queued messages before
 * queuing one, so repeated calls never stack, and it starts nothing with fewer than two images.
 * Attaching to a window starts the loop and detaching stops it. The dot colours follow
 * onPageSelected, so dotList should hold one view per image.
 */
package com.evvaria.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

/**
 * A rolling banner: one image per URL, advancing by itself every few seconds while it is on
 * screen. The dots handed in show which image is current; a tap reports the image's index.
 */
public class RollViewPager extends ViewPager {

	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

	private static final int ROLL_DELAY = 4000;

	private OnPagerClickCallback callback;
	private ArrayList<String> uriList = new ArrayList<String>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With three images, on the last page (2 + 1) % 3 turns back to page 0.
			setCurrentItem((getCurrentItem() + 1) % uriList.size());
			sendEmptyMessageDelayed(0, ROLL_DELAY);
		}
	};

	/**
	 * There is no AttributeSet constructor, so the banner is built in code rather than inflated
	 * from XML.
	 */
	public RollViewPager(Context context, final ArrayList<View> dotList, final int focusDrawable,
			final int normalDrawable, OnPagerClickCallback callback) {
		super(context);
		this.callback = callback;
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dotList.size(); i++) {
					dotList.get(i).setBackgroundResource(i == position ? focusDrawable : normalDrawable);
				}
			}
		});
	}

	public void setUriList(final ArrayList<String> uriList) {
		// Rolling is not restarted here. If the view is already attached, call startRoll
		// afterwards so the new size is checked.
		this.uriList = uriList;
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return uriList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				UIUtils.displayImage(iv, uriList.get(position), 2);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pages are not looped, so position is also the index into uriList.
						callback.onPagerClick(position);
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void startRoll() {
		handler.removeMessages(0);
		if (uriList.size() > 1) {
			handler.sendEmptyMessageDelayed(0, ROLL_DELAY);
		}
	}

	/** Without a height from the parent (a list header), the banner is half as high as wide. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// For example, a 1080-pixel width gives an exact 540-pixel height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startRoll();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the queued messages stops the loop, so it no longer moves a detached pager.
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}
}
