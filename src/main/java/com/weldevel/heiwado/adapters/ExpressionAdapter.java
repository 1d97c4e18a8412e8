/*
 * Exposes the emoticon drawables plus one extra cell as a grid adapter. Every position below
 * mExpressions.size() shows its drawable, and the last position shows the delete icon. Callers
 * tell the delete key apart by its position or by getItem returning null. The list is held by
 * reference, not copied.
 */
package com.weldevel.heiwado.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldevel.heiwado.R;

import java.util.ArrayList;

/**
 * One page of the emoticon grid: a cell (layout expression_item) per emoticon, then the delete key
 * at position expressions.size().
 */
public class ExpressionAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Drawable> mExpressions;

	public ExpressionAdapter(Context context, ArrayList<Drawable> expressions) {
		mContext = context;
		mExpressions = expressions;
	}

	@Override
	public int getCount() {
		// One more than the emoticons, for the delete key; for example, 20 emoticons give 21
		// cells, and position 20 is the delete key.
		return mExpressions.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the delete-key cell.
		return position < mExpressions.size() ? mExpressions.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expression_item, parent, false);
		}
		ImageView expression = (ImageView) convertView.findViewById(R.id.expression);
		// The image is set on every call, so a recycled cell that showed the delete icon gets the
		// right emoticon back.
		if (position < mExpressions.size()) {
			expression.setImageDrawable(mExpressions.get(position));
		} else {
			expression.setImageResource(R.drawable.delete);
		}
		return convertView;
	}
}
