/*
 * Drives a start against a platform whose infodesk section has a notice and a non-forced app
 * update. It then flips the update to forced and expects resume to fail.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrador.zinny.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** One scenario (the SDK keeps its start in static state): the infodesk's notice and app-update prompt at a start. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationInfodeskTest {

	@Rule
	public final Host host = new Host();

	@Test
	@SuppressWarnings("unchecked")
	public void startShowsTheNoticeAndUpdateAndAForcedUpdateStopsResume() {
		// Edits the infodesk map the platform serves, so later changes to it, like the force flag
		// below, show up on the next infodesk load.
		Map<String, Object> infodesk = (Map<String, Object>) host.platform.section("infodesk");
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("title", "Notice");
		notice.put("message", "Maintenance at 03:00");
		infodesk.put("notice", notice);
		Map<String, Object> update = new LinkedHashMap<String, Object>();
		update.put("version", "1.1.0");
		update.put("force", false);
		update.put("url", "market://details?id=com.welrador.zinny.example");
		infodesk.put("appUpdate", new LinkedHashMap<String, Object>(Map.of("google", update)));

		host.configure();
		assertEquals(200, host.call(() -> NZApplication.initialize(host.activity)).getCode());
		NZResult<Boolean> start = host.call(() -> NZApplication.start(host.activity));
		assertEquals(200, start.getCode());
		assertEquals("Maintenance at 03:00", host.dialogs.get(0));
		// Dialogs are recorded in order: the notice's message first, then an update prompt naming
		// version 1.1.0.
		assertTrue(host.dialogs.get(1), host.dialogs.get(1).contains("1.1.0"));

		// A forced update, found when resume reloads the infodesk after a pause, stops the game.
		update.put("force", true);
		assertEquals(200, host.call(NZApplication::pause).getCode());
		// After the pause, resume reloads the infodesk, sees force set and returns 9900 instead of
		// 200.
		assertEquals(9900, host.call(() -> NZApplication.resume(host.activity)).getCode());
	}
}
