/*
 * Waterfall list that adds a refresh header and a load-more footer to the columns PLA_AdapterView
 * builds. The constructor puts the header at the top of mContainer with height 0 and puts the
 * hidden footer after the columns. dispatchTouchEvent turns vertical moves into header height at
 * the top and footer pull at the end. On release, a header open beyond its content height starts a
 * refresh, and a footer pull beyond PULL_LOAD_MORE_DELTA starts a load. A load can also start from
 * onScrollChanged reaching the end or from a footer tap. All load paths pass through
 * startLoadMore, which only lets one load run until the footer is reset.
 */
package com.weldevel.heiwado.widgets.waterFall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.widgets.waterFall.internal.PLA_AdapterView;

/**
 * The waterfall list with a pull-to-refresh header above the columns and a load-more footer
 * below them. Pulling down at the top past the header's height and letting go calls onRefresh;
 * scrolling to the end, pulling up there, or tapping the footer calls onLoadMore while load-more
 * is enabled and the footer is not already loading (getFooter().normal() or stopLoadMore() end a
 * load).
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pixels the finger moves per pixel the header opens. */
	private final static float OFFSET_RADIO = 1.8f;
	/** Pull-up distance at the end that loads more on release. */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_REFRESHING = 2;

	/**
	 * Gets both onRefresh and onLoadMore; while it is null, neither a refresh call nor a load
	 * starts.
	 */
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Read from the content view's fixed layout height; it is both the threshold for starting a
	 * refresh and the height the header holds while refreshing.
	 */
	private int mHeaderContentHeight;
	/**
	 * True from a release past the threshold until stopRefresh; while it is true, resizing the
	 * header does not change its hint.
	 */
	private boolean mPullRefreshing = false;

	private Footer mFooter;
	private boolean mEnablePullLoad = false;
	/**
	 * Accumulated pull-up distance at the end of the list, never below 0.
	 */
	private float mFooterPull = 0;

	/**
	 * -1 means no down event was seen, so moves are ignored until the next press.
	 */
	private float mLastY = -1;
	private float mDownY;
	private int mTouchSlop;
	/**
	 * Set once a gesture has begun resizing the header or footer; after that the touch slop no
	 * longer applies and the release is handled here.
	 */
	private boolean mPulling = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.ly_xlistview_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView
				.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_time);
		mHeaderContentHeight = mHeaderView.findViewById(
				R.id.xlistview_header_content).getLayoutParams().height;
		// Index 0 puts the header above the column row, and the height of 0 keeps it closed until
		// a pull.
		mContainer.addView(mHeaderView, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setHeaderState(STATE_NORMAL);

		mFooter = new Footer(inflater.inflate(R.layout.ly_xlistview_footer, null));
		mContainer.addView(mFooter.mView);
		mFooter.mView.setVisibility(View.GONE);
		mFooter.mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/**
	 * Puts a blank, untappable strip (layout slide_top) on top of the list, as tall as the top bar
	 * that covers the list until it slides away.
	 */
	public void addSlideTop() {
		View slideTop = LayoutInflater.from(getContext()).inflate(
				R.layout.slide_top, null);
		// Index 0 puts the strip above the refresh header too, because the header was already
		// added in the constructor.
		mContainer.addView(slideTop, 0);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Shows or hides the footer; while hidden nothing loads more.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooter.mView.setVisibility(View.VISIBLE);
		} else {
			// Clears any running load first, so a hidden footer is never left in the loading
			// state.
			mFooter.normal();
			mFooter.mView.setVisibility(View.GONE);
		}
	}

	public Footer getFooter() {
		return mFooter;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getResources().getString(
				R.string.xlistview_header_last_time)
				+ time);
	}

	/**
	 * Closes the header after a refresh.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The flag is cleared before the resize, so setHeaderHeight can put the hint back to
			// normal.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		mFooter.normal();
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights are clamped to 0 because a push upward can shrink the header past
		// closed.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		if (!mPullRefreshing) {
			// Anything taller than the content height shows the release hint; while refreshing,
			// the hint is left as it is.
			setHeaderState(lp.height > mHeaderContentHeight ? STATE_READY
					: STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE
				: View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE
				: View.INVISIBLE);
		if (state == STATE_NORMAL) {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		}
	}

	private void setFooterPull(float pull) {
		mFooterPull = Math.max(0, pull);
		if (!mFooter.mLoading) {
			// Moving the footer does not change its size; only the hint shows whether releasing
			// would load.
			mFooter.mHint.setText(mFooterPull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// This guard makes a scroll, a release and a tap together start a single load, because
		// mLoading stays true until normal() runs.
		if (mEnablePullLoad && !mFooter.mLoading && mListViewListener != null) {
			mFooter.loading();
			mListViewListener.onLoadMore();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolling down onto the end of the list loads the next page.
		if (t > oldt && !canScrollVertically(1)) {
			startLoadMore();
		}
	}

	/**
	 * Moves at the top that pull down (or push an open header back) resize the header; moves at
	 * the end that pull up count towards loading more. Such moves are taken from the scroller and
	 * the items (which get a cancel, so no item click follows).
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the header's growth moves this view, which
			// would distort view-relative Y.
			mLastY = ev.getRawY();
			mDownY = mLastY;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move within the touch slop is still a tap.
			if (mLastY == -1 || (!mPulling && Math.abs(ev.getRawY() - mDownY) < mTouchSlop)) {
				break;
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			boolean pulled = false;
			// With a 60-pixel header, a 120-pixel drag at the top opens it by 120 / 1.8, which is
			// 66 pixels, past 60, so the hint shows ready.
			if (getScrollY() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				pulled = true;
			} else if (mEnablePullLoad
					&& (mFooterPull > 0 || (deltaY < 0 && !canScrollVertically(1)))) {
				// A 100-pixel drag upward adds 100 / 1.8, about 55.5, which is past
				// PULL_LOAD_MORE_DELTA, so releasing loads more.
				setFooterPull(mFooterPull - deltaY / OFFSET_RADIO);
				pulled = true;
			}
			if (pulled) {
				if (!mPulling) {
					mPulling = true;
					// A single cancel is sent to the scroller and the items when the pull starts,
					// so they drop the gesture and no item click follows. Later moves are consumed
					// here.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				if (!mPullRefreshing && getHeaderHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// The listener may have stopped the refresh already.
				setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
				if (mFooterPull > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The footer pull always restarts from 0 for the next gesture.
				setFooterPull(0);
				// The release is consumed, since the children already got a cancel.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The load-more footer (layout ly_xlistview_footer): a hint, or a spinner while loading.
	 */
	public class Footer {
		private View mView;
		private View mProgress;
		private TextView mHint;
		/**
		 * True between loading() and normal(); startLoadMore checks it before starting another
		 * load.
		 */
		private boolean mLoading = false;

		private Footer(View view) {
			mView = view;
			mProgress = view.findViewById(R.id.xlistview_footer_progressbar);
			mHint = (TextView) view
					.findViewById(R.id.xlistview_footer_hint_textview);
			// Every footer starts showing the normal hint with the spinner hidden.
			normal();
		}

		public void normal() {
			mLoading = false;
			mHint.setText(R.string.xlistview_footer_hint_normal);
			mHint.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
		}

		public void loading() {
			mLoading = true;
			mHint.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		}
	}
}
