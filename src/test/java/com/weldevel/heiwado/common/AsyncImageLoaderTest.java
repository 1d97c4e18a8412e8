/*
 * Checks that AsyncImageLoader still delivers a drawable when ClearCache is called just before
 * loadDrawable.
 */
package com.weldevel.heiwado.common;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.waitFor;

import android.graphics.drawable.Drawable;

import com.weldevel.heiwado.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
	private Drawable loaded;

	@Test
	public void aLoadAfterTheCacheIsClearedStillArrives() throws Exception {
		TestServers.startMall();
		AsyncImageLoader loader = new AsyncImageLoader(app());
		loader.ClearCache();
		loader.loadDrawable(SERVER + "img/cleared-40x40.png", (drawable, url) -> loaded = drawable);
		// The callback stores the drawable in a field, so a callback that never runs makes waitFor
		// time out.
		waitFor(() -> loaded != null);
	}
}
