/*
 * ImageView whose measured height follows an aspect ratio set from outside, so a cell can take its
 * final size before the picture arrives. Each setter stores one side of the picture's size and
 * asks for a new layout. onMeasure then uses both sides once both are positive.
 */
package com.weldevel.heiwado.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, once given the picture's size, is as tall as its width times the picture's
 * height over its width, so list cells have their final size before the picture has loaded.
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		imageWidth = w;
		requestLayout();
	}

	public void setImageHeight(int h) {
		imageHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageWidth > 0 && imageHeight > 0
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// A 300-pixel width with a 600 by 400 picture gives 300 * 400 / 600 = 200 pixels.
			// Integer division drops any fraction.
			setMeasuredDimension(width, width * imageHeight / imageWidth);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
