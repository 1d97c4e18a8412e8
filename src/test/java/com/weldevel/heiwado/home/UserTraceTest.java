/*
 * Checks UserTrace requests by reading what the app logs under the UserTrace tag: logged scans
 * those entries for a substring, and waitFor polls until the background request has logged. Both
 * tests start the mall server and switch to wifi first, since the connection type appears in the
 * traced address.
 */
package com.weldevel.heiwado.home;

import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weldevel.heiwado.TestApp;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.myprofile.InformationActivity;
import com.weldevel.heiwado.common.UserTrace;

import java.util.Set;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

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
		// The visit id and time change from run to run, so only the fixed pieces of the address
		// are matched.
		assertTrue(logged("url->http://127.0.0.1:18080/trace/hwd/?vid="));
		assertTrue(logged("&ct=wifi&events=appScreenView;App:More&t="));
		// The replacement server answers 200 only at the trace address.
		assertTrue(logged("HttpStatus->用户行为请求成功"));
	}

	@Test
	public void eachHitGivesItsConnectionBackToThePool() throws Exception {
		TestServers.startMall();
		TestApp.wifi();
		Activity screen = Robolectric.buildActivity(InformationActivity.class).setup().get();
		// A page-load record on top of the screen view's own, so two successful requests are
		// awaited.
		UserTrace.webRecord(screen, UserTrace.EventType.PageLoad, "page", "v");
		waitFor(() -> ShadowLog.getLogsForTag("UserTrace").stream().filter(i -> i.msg.contains("请求成功")).count() >= 2);
		// Reads the static client's connection pool by reflection; an empty leased set means that
		// every response was consumed and its connection released.
		HttpClient client = ReflectionHelpers.getStaticField(UserTrace.class, "httpClient");
		Object pool = ReflectionHelpers.getField(client.getConnectionManager(), "pool");
		waitFor(() -> ((Set<?>) ReflectionHelpers.getField(pool, "leasedConnections")).isEmpty());
	}
}
