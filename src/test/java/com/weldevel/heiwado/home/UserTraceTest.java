package com.weldevel.heiwado.home;

import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertTrue;

import com.weldevel.heiwado.TestApp;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.myprofile.InformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserTraceTest {

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserTrace")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aScreenViewReachesTheTraceAddress() throws Exception {
		TestServers.startMall();
		TestApp.wifi();
		Robolectric.buildActivity(InformationActivity.class).setup();
		waitFor(() -> logged("用户行为请求"));
		assertTrue(logged("url->http://127.0.0.1:18080/trace/hwd/?vid="));
		assertTrue(logged("&ct=wifi&events=appScreenView;App:More&t="));
		// The replacement server answers 200 only at the trace address.
		assertTrue(logged("HttpStatus->用户行为请求成功"));
	}
}
