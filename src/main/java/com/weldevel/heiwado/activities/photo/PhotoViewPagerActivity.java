/*
 * Pages through an array of picture URLs. onCreate reads the extras before initViews and initData,
 * since the adapter and the page counter both read imagePath. Each page is a new ImageView filled
 * by asynLoadImage with a shared AsyncImageLoader. A page-change listener keeps the "n/total"
 * label in step with the pager.
 */
package com.weldevel.heiwado.activities.photo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;

/**
 * Full-screen pictures, paged. Extras: "imagePath" (String[] of picture URLs) and
 * "pagePosition" (the page shown first).
 */
public class PhotoViewPagerActivity extends BaseActivity {

	private String[] imagePath;
	private int pagePosition;

	private ViewPager viewPager;
	private TextView pager_size_tvView;
	private AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoviewpager);
		// imagePath must be non-null: getCount and showPageSize read its length.
		imagePath = getIntent().getStringArrayExtra("imagePath");
		pagePosition = getIntent().getIntExtra("pagePosition", 0);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		pager_size_tvView = (TextView) findViewById(R.id.tv_pager_size);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void initData() {
		imageLoader = new AsyncImageLoader(mContext);
		// The adapter is set before setCurrentItem, because the pager can only move to a page its
		// adapter already reports.
		viewPager.setAdapter(new PhotoPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageSize(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setCurrentItem(pagePosition);
		// The label for the first page is set directly rather than waiting for the listener to
		// report it.
		showPageSize(pagePosition);
	}

	private void showPageSize(int position) {
		// Positions are zero-based; for example, position 0 of 5 pictures reads "1/5".
		pager_size_tvView.setText((position + 1) + "/" + imagePath.length);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	private class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imagePath.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are not recycled: each page gets a new ImageView, and destroyItem removes it
			// when the pager drops that page.
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			asynLoadImage(imageLoader, container, image, imagePath[position],
					R.drawable.default_image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
