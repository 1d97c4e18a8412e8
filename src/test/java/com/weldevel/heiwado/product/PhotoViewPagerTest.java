package com.weldevel.heiwado.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.photo.PhotoViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewPagerTest {

	@Test
	public void pagesItsPicturesFromTheGivenOne() {
		String[] urls = { "http://127.0.0.1:18080/img/a-100x100.png",
				"http://127.0.0.1:18080/img/b-100x200.png", "http://127.0.0.1:18080/img/c-200x100.png" };
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewPagerActivity.class)
				.putExtra("imagePath", urls).putExtra("pagePosition", 1);
		PhotoViewPagerActivity activity = Robolectric.buildActivity(PhotoViewPagerActivity.class, intent)
				.setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		TextView size = (TextView) activity.findViewById(R.id.tv_pager_size);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", size.getText().toString());
		assertNotNull(pager.findViewWithTag(urls[1]));

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", size.getText().toString());
		assertNotNull(pager.findViewWithTag(urls[2]));
	}
}
