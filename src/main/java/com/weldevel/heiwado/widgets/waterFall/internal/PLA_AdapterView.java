/*
 * Scroll view that lays out all of an adapter's views in equal-width vertical columns. The
 * constructor reads the column settings and builds mContainer, which holds a row of weighted
 * columns. fillColumns rebuilds every column from the adapter, both on setAdapter and on each
 * data-set change. It measures each view to decide its column. Each item view shares one click
 * listener, which maps the view back to its position through mItemViews.
 */
package com.weldevel.heiwado.widgets.waterFall.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.weldevel.heiwado.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroller that lays the adapter's views out in columns ("waterfall"): two unless the
 * layout sets plaColumnNumber (plaLandscapeColumnNumber in landscape). Each item goes to the column
 * that is shortest so far, so items of different heights stack without gaps. A view is built for
 * every item (no recycling), which suits lists that grow a page at a time.
 * Subclasses put their own views above and below the columns in mContainer.
 */
public class PLA_AdapterView<T extends Adapter> extends ScrollView {

	public interface OnItemClickListener {
		/**
		 * position is the adapter position of the tapped item and id its getItemId; views that
		 * subclasses add around the columns never report a click.
		 */
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Vertical holder whose only child here is the column row; subclasses add views before and
	 * after it.
	 */
	protected LinearLayout mContainer;
	private LinearLayout[] mColumns;
	/**
	 * Item views in adapter position order, rebuilt by every fillColumns; the click listener and
	 * view reuse both rely on this order.
	 */
	private List<View> mItemViews = new ArrayList<View>();
	private T mAdapter;
	private OnItemClickListener mOnItemClickListener;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change rebuilds every item, so the cost grows with the whole list rather than
			// with the changed rows.
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	private OnClickListener mItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// indexOf gives -1 for a view that is not a current item, so such a view never reports
			// a click.
			int position = mItemViews.indexOf(v);
			if (mOnItemClickListener != null && position >= 0) {
				playSoundEffect(SoundEffectConstants.CLICK);
				mOnItemClickListener.onItemClick(PLA_AdapterView.this, v,
						position, mAdapter.getItemId(position));
			}
		}
	};

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PinterestLikeAdapterView);
		int columnCount = a.getInt(
				R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2);
		int landscapeCount = a.getInt(
				R.styleable.PinterestLikeAdapterView_plaLandscapeColumnNumber, -1);
		int paddingLeft = a.getDimensionPixelSize(
				R.styleable.PinterestLikeAdapterView_plaColumnPaddingLeft, 0);
		int paddingRight = a.getDimensionPixelSize(
				R.styleable.PinterestLikeAdapterView_plaColumnPaddingRight, 0);
		a.recycle();
		// The landscape count applies only when it was set to a positive value and the device is
		// in landscape.
		if (landscapeCount > 0
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columnCount = landscapeCount;
		}

		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout columnRow = new LinearLayout(context);
		columnRow.setOrientation(LinearLayout.HORIZONTAL);
		columnRow.setPadding(paddingLeft, 0, paddingRight, 0);
		// A count of 0 or less still gives one column, which keeps the division in fillColumns and
		// the shortest-column search valid.
		mColumns = new LinearLayout[Math.max(1, columnCount)];
		for (int i = 0; i < mColumns.length; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 gives every column an equal share of the row.
			columnRow.addView(mColumns[i], new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		mContainer.addView(columnRow, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public T getAdapter() {
		return mAdapter;
	}

	public void setAdapter(T adapter) {
		if (mAdapter != null) {
			// The old adapter is unregistered so its later changes no longer rebuild this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Rebuilds right away; a null adapter leaves the columns empty.
		fillColumns();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Rebuilds the columns from the adapter, handing each position its previous view to reuse.
	 * An item goes to the column whose measured height is smallest so far.
	 */
	private void fillColumns() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		// Before the first layout the width is 0, so the screen width stands in for it.
		int width = getWidth() > 0 ? getWidth() : getResources()
				.getDisplayMetrics().widthPixels;
		View columnRow = (View) mColumns[0].getParent();
		// A 720-pixel width with row padding of 10 on each side and two columns gives (720 - 20) /
		// 2 = 350 pixels per column.
		int columnWidth = (width - getPaddingLeft() - getPaddingRight()
				- columnRow.getPaddingLeft() - columnRow.getPaddingRight())
				/ mColumns.length;
		int[] heights = new int[mColumns.length];
		List<View> views = new ArrayList<View>();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int shortest = 0;
			// The search keeps the lowest index on ties; heights of [300, 250] send the next item
			// to column 1.
			for (int c = 1; c < heights.length; c++) {
				if (heights[c] < heights[shortest]) {
					shortest = c;
				}
			}
			// The view that held the same position last time is handed back for the adapter to
			// reuse.
			View convertView = i < mItemViews.size() ? mItemViews.get(i) : null;
			View view = mAdapter.getView(i, convertView, mColumns[shortest]);
			// A view still attached elsewhere has to be detached before it can be added to a
			// column.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// Measuring at the column's exact width with an unspecified height gives the item's
			// real height before layout, so the column totals stay accurate.
			view.measure(MeasureSpec.makeMeasureSpec(Math.max(columnWidth, 0),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			heights[shortest] += view.getMeasuredHeight();
			mColumns[shortest].addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setOnClickListener(mItemClickListener);
			views.add(view);
		}
		mItemViews = views;
	}
}
