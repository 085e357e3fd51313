/*
 * Stand-in for the platform server: the InfodeskHandlers service methods. See PlatformServer.
 *
 * Seed section "infodesk" (infodesk.json): the infodesk itself, sent as it is
 * {"publisherData": {..}, "sdk": {..}, "appOption": {..}, "kakaoGame": false, "terms": {..},
 *  "notice": {..} (optional), "appUpdate": {"<market>": {..}} (optional)}.
 * A test may change the section in memory before the SDK loads it.
 */
package stubs.platform;

class InfodeskHandlers {

	static final String GET = "infodesk_instance://v2/infodesk/get";

	static void register(final PlatformServer server) {
		// body {market, appVersion, sdkVersion} -> the infodesk; no login needed.
		server.register(GET, new PlatformServer.Handler() {
			@Override
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				Object infodesk = server.section("infodesk");
				if (infodesk == null) {
					return PlatformServer.Reply.error(404, "no infodesk");
				}
				return PlatformServer.Reply.ok(infodesk);
			}
		});
	}
}
