/*
 * Wraps a target view in a new FrameLayout that takes the target's slot in its parent, and
 * overlays a rounded red text badge at the target's top right. show and hide only toggle the
 * badge's visibility, and the wrapping happens once, in the constructor.
 */
package com.weldevel.heiwado.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red badge drawn over the top right corner of a target view. The constructor puts the
 * target in a FrameLayout that takes the target's place and layout in its parent; the badge
 * starts hidden.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// The corner radius is 8 dp in pixels. At density 2.0 that is 16 px, set on all eight
		// radii (x and y for each of the four corners).
		float r = 8 * density;
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		// At density 2.0 this gives 10 px of side padding and, below, a 32 px minimum width. The
		// int casts drop any fraction, so at density 1.5 the padding is 7 px.
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setMinWidth((int) (16 * density));
		// Hidden at first; set the text and call show.
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup parent. Otherwise getParent returns null and
		// the cast or indexOfChild fails.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		FrameLayout container = new FrameLayout(context);
		// The target is removed before the container is added at the same index, so siblings keep
		// their order and the container takes over the target's layout params.
		parent.removeView(target);
		parent.addView(container, index, lp);
		// A width or height of 0 (a weighted child) is the container's to fill.
		container.addView(target, new FrameLayout.LayoutParams(
				lp.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width,
				lp.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
		// Added after the target, so the badge draws above it.
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
