package com.weldevel.heiwado.brand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.movement.MovementActivity;
import com.weldevel.heiwado.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovementActivityTest {

	@Test
	public void listsStoreActivities_filtersByStatus_rowOpensItsPage() throws Exception {
		TestServers.startMall();
		Preferences.setCurrentStore("10");
		MovementActivity activity = Robolectric.buildActivity(MovementActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.latestactivity_list);
		Mall.waitFor(() -> rows(list) == 4);
		assertEquals("春季美妆节", title(list, 0));

		activity.findViewById(R.id.top_righticon).performClick();
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RadioButton) filter.findViewById(R.id.r_status_2)).setChecked(true);
		filter.findViewById(R.id.ly_ok).performClick();
		Mall.waitFor(() -> rows(list) == 1);
		assertEquals("秋冬新装发布", title(list, 0));

		int position = list.getHeaderViewsCount();
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Mall.SERVER + "wap/MovementDetail.html?id=403", page.getStringExtra("url"));
	}

	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String title(ListView list, int row) {
		int position = list.getHeaderViewsCount() + row;
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.tv_item_title)).getText().toString();
	}
}
