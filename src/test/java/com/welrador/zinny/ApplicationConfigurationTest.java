/*
 * Checks that initialize fails when the manifest lacks the platform server URL, even after a
 * setConfiguration request supplied one. It also checks that no platform call is made.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.welrador.zinny.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** One scenario (the SDK keeps its start in static state): a game whose settings cannot be read. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationConfigurationTest {

	@Rule
	public final Host host = new Host();

	@Test
	public void initializeFailsWithTheLoadersCodeEvenWithASetConfiguration() {
		shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
				.applicationInfo.metaData.remove("zinny.platformServerUrl");
		// The URL supplied here through setConfiguration must not rescue initialize: the result
		// still carries 3001, the code of the failed settings read.
		host.request("[\"Zinny://Application.setConfiguration\", {\"configuration\": {\"platformServerUrl\": \""
				+ host.platform.getUrl() + "\"}}]");

		NZResult<Void> result = host.call(() -> NZApplication.initialize(host.activity));
		assertEquals(3001, result.getCode());
		// No session was opened.
		assertEquals(Collections.emptyList(), host.platform.getLog());
	}
}
