/*
 * Pull-to-refresh list: touch moves at the top of the list open a header whose top padding tracks
 * the finger, and a four-value state machine drives the header's arrow, spinner and hint.
 * onTouchEvent turns each move into a pull distance and picks a state. setState then applies that
 * state to the header's views, and for DONE and REFRESHING it also sets the header's padding. The
 * caller must keep firstItemIndex current from its scroll listener, because a pull can start only
 * while it is 0. After its onRefresh work the caller must call onRefreshComplete, which stamps the
 * time and closes the header.
 */
package com.weldevel.heiwado.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.heiwado.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header (layout list_head); pulling works once a refresh
 * listener is set, and releasing past the header's height calls it. Callers own the OnScrollListener and report the first visible row
 * through setFirstItemIndex; a pull starts only while that row is 0. Header rows report id -1 to
 * item clicks.
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * States run DONE (closed), PULL_TO_REFRESH (open less than the header's height),
	 * RELEASE_TO_REFRESH (open at least that far) and REFRESHING (fully open, waiting for
	 * onRefreshComplete).
	 */
	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;
	/** Pixels the finger moves per pixel the header opens. */
	private final static int RATIO = 3;

	private View headView;
	private View arrowImageView;
	private View progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * Read from the content layout's fixed layout height, so a wrap_content or match_parent height
	 * there would give a negative value and break the padding maths.
	 */
	private int headContentHeight;

	private int state = DONE;
	private int firstItemIndex;
	/**
	 * Whether startY holds the start of a pull in the current gesture; it is cleared on up or
	 * cancel.
	 */
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.list_head, null);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		headContentHeight = headView.findViewById(R.id.head_contentLayout)
				.getLayoutParams().height;
		// A negative top padding equal to the content height pushes the whole header above the
		// list's top edge, which hides it without removing it.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Passing false makes the header unselectable, so taps on it do not count as item clicks.
		addHeaderView(headView, null, false);
	}

	/**
	 * For a list that runs under the top bar (non-zero), puts a blank strip as tall as the bar
	 * (layout slide_top) above the refresh header; 0 adds none.
	 */
	public void setSlideTopHeight(int bars) {
		if (bars == 0) {
			return;
		}
		// Header rows keep the order they were added in, so the refresh header is removed and
		// added again to end up below the new strip.
		removeHeaderView(headView);
		addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.slide_top,
				null), null, false);
		addHeaderView(headView, null, false);
	}

	public void setFirstItemIndex(int index) {
		firstItemIndex = index;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		lastUpdatedTextView.setText(getResources().getString(
				R.string.ptr_last_updated)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
						.format(new Date()));
		// DONE resets the header's padding to minus its height, which closes it.
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down press records a start only when the list already shows its first row, so
				// a press in mid-list does not start a pull.
				if (firstItemIndex == 0) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				// The list can reach the top partway through a gesture, so the first move seen at
				// the top becomes the pull's start instead.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored && state != REFRESHING) {
					// With a 60-pixel header, a 90-pixel drag gives 30 (PULL_TO_REFRESH, padding
					// -30) and a 200-pixel drag gives 66 (RELEASE_TO_REFRESH, padding 6). A drag
					// upward gives a negative value, which means DONE.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						// Holding the first row in view stops the list from scrolling away under
						// the opening header.
						setSelection(0);
					}
					setState(pull >= headContentHeight ? RELEASE_TO_REFRESH
							: pull > 0 ? PULL_TO_REFRESH : DONE);
					// Padding runs from minus the header height (closed) up to the pull minus that
					// height, so the header grows along with the pull.
					headView.setPadding(0, Math.max(pull, 0) - headContentHeight, 0, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecored = false;
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					// setState(REFRESHING) has already set padding 0 and shown the spinner before
					// the listener runs.
					refreshListener.onRefresh();
				} else if (state != REFRESHING) {
					setState(DONE);
				}
				break;
			}
		}
		// The event is always handed on, so normal scrolling and item clicks still work alongside
		// the pull handling.
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		state = newState;
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow turns over only once releasing would refresh.
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH) {
			tipsTextview.setText(R.string.ptr_release_to_refresh);
		} else if (state == REFRESHING) {
			tipsTextview.setText(R.string.ptr_refreshing);
		} else {
			tipsTextview.setText(R.string.ptr_pull_to_refresh);
		}
		if (state == DONE) {
			headView.setPadding(0, -headContentHeight, 0, 0);
		} else if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		}
	}
}
