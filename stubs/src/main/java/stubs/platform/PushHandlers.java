/*
 * Stand-in for the platform server (not the real one): the push service. It keeps each player's custom
 * push options in memory (seeded from the optional section "push": {"<playerId>": {"event": true}}) and
 * hands pushes to the players who are online on a session.
 *
 * push_instance://v2/push/getPushOptions  {}                               -> {options: {name: Boolean}}
 * push_instance://v2/push/setPushOption   {options: {name: Boolean}}       -> {}   (merges)
 * push_instance://v2/push/sendByPlayerIds {contentTitle, contentText, playerIds}
 *     -> {sentCount}: every listed player who is online gets the push
 *        "push_instance://v2/push/notify" {title, message}.
 * Not logged in on the connection: 401.
 */
package stubs.platform;

import org.json.simple.JSONObject;

import java.util.List;
import java.util.Map;

class PushHandlers {

	static final String URI_NOTIFY = "push_instance://v2/push/notify";

	@SuppressWarnings("unchecked")
	static void register(final PlatformServer server) {
		final Map<String, Object> players = server.section("push") instanceof Map
				? (Map<String, Object>) server.section("push") : new JSONObject();

		server.register("push_instance://v2/push/getPushOptions", call -> {
			if (call.client.playerId == null) {
				return PlatformServer.Reply.error(401, "not logged in");
			}
			synchronized (players) {
				Map<String, Object> options = (Map<String, Object>) players.get(call.client.playerId);
				JSONObject content = new JSONObject();
				content.put("options", options == null ? new JSONObject() : new JSONObject(options));
				return PlatformServer.Reply.ok(content);
			}
		});

		server.register("push_instance://v2/push/setPushOption", call -> {
			if (call.client.playerId == null) {
				return PlatformServer.Reply.error(401, "not logged in");
			}
			if (!(call.body.get("options") instanceof Map)) {
				return PlatformServer.Reply.error(400, "options is not an object");
			}
			synchronized (players) {
				Map<String, Object> options = (Map<String, Object>) players.get(call.client.playerId);
				if (options == null) {
					options = new JSONObject();
					players.put(call.client.playerId, options);
				}
				options.putAll((Map<String, Object>) call.body.get("options"));
			}
			return PlatformServer.Reply.ok(new JSONObject());
		});

		server.register("push_instance://v2/push/sendByPlayerIds", call -> {
			if (call.client.playerId == null) {
				return PlatformServer.Reply.error(401, "not logged in");
			}
			if (!(call.body.get("playerIds") instanceof List)) {
				return PlatformServer.Reply.error(400, "playerIds is not a list");
			}
			JSONObject push = new JSONObject();
			push.put("title", call.body.get("contentTitle"));
			push.put("message", call.body.get("contentText"));

			int sentCount = 0;
			for (Object playerId : (List<Object>) call.body.get("playerIds")) {
				if (playerId != null) {
					server.push(playerId.toString(), URI_NOTIFY, push);
					sentCount++;
				}
			}
			JSONObject content = new JSONObject();
			content.put("sentCount", sentCount);
			return PlatformServer.Reply.ok(content);
		});
	}
}
