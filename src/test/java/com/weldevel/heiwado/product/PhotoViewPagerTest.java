/*
 * Opens PhotoViewPagerActivity on three image URLs, starting from the second one. It checks the
 * page count, the current index, the 1-based position label and that each shown page holds a view
 * tagged with its own URL. Moving to the last page must update the label the same way.
 */
package com.weldevel.heiwado.product;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.photo.PhotoViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewPagerTest {

	@Test
	public void pagesItsPicturesFromTheGivenOne() {
		String[] urls = { SERVER + "img/a-100x100.png", SERVER + "img/b-100x200.png", SERVER + "img/c-200x100.png" };
		Intent intent = new Intent(app(), PhotoViewPagerActivity.class)
				.putExtra("imagePath", urls).putExtra("pagePosition", 1);
		PhotoViewPagerActivity activity = Robolectric.buildActivity(PhotoViewPagerActivity.class, intent)
				.setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The label counts from 1: index 1 of 3 is shown as "2/3".
		assertEquals("2/3", text(activity, R.id.tv_pager_size));
		// Each page's image view is tagged with its URL, so finding the tag shows that page was
		// built.
		assertNotNull(pager.findViewWithTag(urls[1]));

		pager.setCurrentItem(2);
		// Runs the looper's pending tasks so that the page change and the label update take effect
		// before the check.
		idle();
		assertEquals("3/3", text(activity, R.id.tv_pager_size));
		assertNotNull(pager.findViewWithTag(urls[2]));
	}
}
