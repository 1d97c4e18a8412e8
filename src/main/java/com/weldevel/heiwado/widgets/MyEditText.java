/*
 * EditText subclass that adds nothing to it; it only passes the layout's attributes to the
 * platform constructor.
 */
package com.weldevel.heiwado.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box's EditText (et_search_text in activity_search).
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
