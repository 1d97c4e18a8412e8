package com.weldevel.heiwado.brand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.brand.BrandActivity;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrandActivityTest {

	@Test
	public void listsStoreBrandsFourToARow_logoOpensBrand() throws Exception {
		TestServers.startMall();
		Preferences.setCurrentStore("10");
		BrandActivity activity = Robolectric.buildActivity(BrandActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		Mall.waitFor(() -> MovementActivityTest.rows(list) == 1);

		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("青禾美妆", ((TextView) row.findViewById(R.id.tv_brand_name_1)).getText().toString());
		assertEquals("平和生鲜", ((TextView) row.findViewById(R.id.tv_brand_name_4)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.lyout_4).getVisibility());

		row.findViewById(R.id.iv_brand_logo_2).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrandDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("brandid"));

		activity.findViewById(R.id.ly_store).performClick();
		ListView stores = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.main_swithshop_list);
		stores.performItemClick(null, 2, 2);
		assertEquals("30", Preferences.getCurrentStore());
		Mall.waitFor(() -> MovementActivityTest.rows(list) == 1 && brandName(list, 1).equals("平和生鲜"));
		assertEquals("云裳女装", brandName(list, 0));
		assertEquals("株洲店", ((TextView) activity.findViewById(R.id.top_shoptext)).getText().toString());
	}

	static String brandName(ListView list, int slot) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		int[] ids = { R.id.tv_brand_name_1, R.id.tv_brand_name_2 };
		return ((TextView) row.findViewById(ids[slot])).getText().toString();
	}
}
