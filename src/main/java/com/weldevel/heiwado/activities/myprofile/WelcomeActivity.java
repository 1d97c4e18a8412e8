/*
 * Builds one full-screen ImageView for each guide picture up front and serves them to a ViewPager
 * through an inline PagerAdapter. The pages array is owned by the activity: the adapter adds and
 * removes those same views instead of creating new ones. Only the last page listens for taps, and
 * a tap there closes the screen.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;

/**
 * Replays the guide pages the first start shows (SplashActivity's index_01..05) in a ViewPager.
 * A tap on the last page closes it.
 */
public class WelcomeActivity extends BaseActivity {

	private static final int[] pics = { R.drawable.index_01, R.drawable.index_02,
			R.drawable.index_03, R.drawable.index_04, R.drawable.index_05 };

	/**
	 * Sized from pics, so adding a picture to pics adds a page without other changes.
	 */
	private ImageView[] pages = new ImageView[pics.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_welcome);
		initViews();
	}

	@Override
	protected void initViews() {
		for (int i = 0; i < pics.length; i++) {
			pages[i] = new ImageView(this);
			pages[i].setScaleType(ImageView.ScaleType.FIT_XY);
			pages[i].setImageResource(pics[i]);
		}
		// Earlier pages have no listener, so a tap there does nothing and the user must swipe to
		// the end.
		pages[pics.length - 1].setOnClickListener(this);
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pages[position], 0);
				return pages[position];
			}

			// Detaches the view but keeps it in pages, so instantiateItem can add the same object
			// back when the user swipes back to that page.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pages[position]);
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
