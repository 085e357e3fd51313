/*
 * Stand-in for the platform server (not the real one): the terms service. It keeps, per player, the
 * terms version the player agreed to and the agreement of each terms item, in memory, seeded from the
 * optional section "terms": {"agreements": {"<playerId>": {"version": "1", "agreements": {"E001": true}}}}.
 *
 * terms_instance://v2/terms/getAgreement  {}                       -> {version (null if never agreed), agreements}
 * terms_instance://v2/terms/saveAgreement {version, agreements}    -> {}   (merges the items, sets the version)
 * Not logged in on the connection: 401.
 */
package stubs.platform;

import org.json.simple.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class TermsHandlers {

	@SuppressWarnings("unchecked")
	static void register(PlatformServer server) {
		Map<String, Object> section = server.section("terms") instanceof Map
				? (Map<String, Object>) server.section("terms") : new JSONObject();
		if (!(section.get("agreements") instanceof Map)) {
			section.put("agreements", new JSONObject());
		}
		final Map<String, Object> players = (Map<String, Object>) section.get("agreements");

		server.register("terms_instance://v2/terms/getAgreement", call -> {
			if (call.client.playerId == null) {
				return PlatformServer.Reply.error(401, "not logged in");
			}
			synchronized (players) {
				Map<String, Object> player = (Map<String, Object>) players.get(call.client.playerId);
				JSONObject content = new JSONObject();
				content.put("version", player == null ? null : player.get("version"));
				content.put("agreements", player == null || player.get("agreements") == null
						? new JSONObject() : new JSONObject((Map<String, Object>) player.get("agreements")));
				return PlatformServer.Reply.ok(content);
			}
		});

		server.register("terms_instance://v2/terms/saveAgreement", call -> {
			if (call.client.playerId == null) {
				return PlatformServer.Reply.error(401, "not logged in");
			}
			Object agreements = call.body.get("agreements");
			if (agreements != null && !(agreements instanceof Map)) {
				return PlatformServer.Reply.error(400, "agreements is not an object");
			}
			synchronized (players) {
				Map<String, Object> player = (Map<String, Object>) players.get(call.client.playerId);
				if (player == null) {
					player = new JSONObject();
					player.put("agreements", new JSONObject());
					players.put(call.client.playerId, player);
				}
				player.put("version", call.body.get("version"));
				if (agreements != null) {
					Map<String, Object> items = new LinkedHashMap<String, Object>((Map<String, Object>) player.get("agreements"));
					items.putAll((Map<String, Object>) agreements);
					player.put("agreements", new JSONObject(items));
				}
			}
			return PlatformServer.Reply.ok(new JSONObject());
		});
	}
}
