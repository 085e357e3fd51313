/*
 * Stand-in for the platform server: the PlayerHandlers service methods, and the player records
 * that AuthHandlers share. See PlatformServer.
 *
 * Seed section "players" (players.json), changed in memory by logins, links and removals:
 * {"nextPlayerId": <number for the next new player>,
 *  "players": {"<playerId>": {"regTime": <epoch ms>, "accounts": [{"idpCode", "idpId"}, ..],
 *                             optional ban: "restrReason", "restrMessage", "restrEndTime", "restrDay"}},
 *  "pendingRemovals": ["<playerId>", ..]}
 */
package stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PlayerHandlers {

	static final String GET_LOCAL_PLAYER = "player_instance://v2/player/getLocalPlayer";
	static final String GET_LIST_WITH_IDP_ID = "player_instance://v2/player/getListWithIdpId";
	static final String CANCEL_FOR_REMOVE = "player_instance://v2/player/cancelForRemove";

	static void register(final PlatformServer server) {
		// body {fieldKeys: [..]} -> {playerId, <each field the player has>}
		server.register(GET_LOCAL_PLAYER, new PlatformServer.Handler() {
			@Override
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				if (call.client == null || call.client.playerId == null) {
					return PlatformServer.Reply.error(401, "not logged in");
				}
				Map<String, Object> section = section(server);
				synchronized (section) {
					Map<String, Object> player = players(section).get(call.client.playerId);
					if (player == null) {
						return PlatformServer.Reply.error(404, "no player: " + call.client.playerId);
					}
					return PlatformServer.Reply.ok(view(call.client.playerId, player, call.body.get("fieldKeys")));
				}
			}
		});

		// body {idpCode, idpIds: [..], fieldKeys: [..]} -> {players: {"<idpId>": {playerId, <fields>}}};
		// ids without a player are left out.
		server.register(GET_LIST_WITH_IDP_ID, new PlatformServer.Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				if (call.client == null || call.client.playerId == null) {
					return PlatformServer.Reply.error(401, "not logged in");
				}
				String idpCode = call.getString("idpCode");
				Object idpIds = call.body.get("idpIds");

				Map<String, Object> found = new LinkedHashMap<String, Object>();
				Map<String, Object> section = section(server);
				synchronized (section) {
					if (idpIds instanceof List) {
						for (Object idpId : (List<Object>) idpIds) {
							String playerId = findPlayerId(section, idpCode, String.valueOf(idpId));
							if (playerId != null) {
								found.put(String.valueOf(idpId),
										view(playerId, players(section).get(playerId), call.body.get("fieldKeys")));
							}
						}
					}
				}
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("players", found);
				return PlatformServer.Reply.ok(content);
			}
		});

		// body {playerId}: takes the player off the removal list. It is called while the login is
		// refused with 463, so it needs no login.
		server.register(CANCEL_FOR_REMOVE, new PlatformServer.Handler() {
			@Override
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				String playerId = call.getString("playerId");
				Map<String, Object> section = section(server);
				synchronized (section) {
					if (playerId == null || !players(section).containsKey(playerId)) {
						return PlatformServer.Reply.error(404, "no player: " + playerId);
					}
					pendingRemovals(section).remove(playerId);
				}
				return PlatformServer.Reply.ok(null);
			}
		});
	}

	/** The "players" section; callers synchronize on it. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> section(PlatformServer server) {
		Map<String, Object> section = (Map<String, Object>) server.section("players");
		if (section == null) {
			throw new IllegalStateException("no players seed (players.json)");
		}
		return section;
	}

	/** playerId -> player record. */
	@SuppressWarnings("unchecked")
	static Map<String, Map<String, Object>> players(Map<String, Object> section) {
		Object players = section.get("players");
		if (players == null) {
			players = new LinkedHashMap<String, Object>();
			section.put("players", players);
		}
		return (Map<String, Map<String, Object>>) players;
	}

	@SuppressWarnings("unchecked")
	static List<Object> pendingRemovals(Map<String, Object> section) {
		Object removals = section.get("pendingRemovals");
		if (removals == null) {
			removals = new ArrayList<Object>();
			section.put("pendingRemovals", removals);
		}
		return (List<Object>) removals;
	}

	@SuppressWarnings("unchecked")
	static List<Object> accounts(Map<String, Object> player) {
		Object accounts = player.get("accounts");
		if (accounts == null) {
			accounts = new ArrayList<Object>();
			player.put("accounts", accounts);
		}
		return (List<Object>) accounts;
	}

	/** The player an IdP account is linked to, or null. */
	@SuppressWarnings("unchecked")
	static String findPlayerId(Map<String, Object> section, String idpCode, String idpId) {
		for (Map.Entry<String, Map<String, Object>> entry : players(section).entrySet()) {
			for (Object account : accounts(entry.getValue())) {
				Map<String, Object> map = (Map<String, Object>) account;
				if (String.valueOf(map.get("idpCode")).equals(idpCode) && String.valueOf(map.get("idpId")).equals(idpId)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/** {playerId, <the requested fields the player has>} */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> view(String playerId, Map<String, Object> player, Object fieldKeys) {
		Map<String, Object> view = new LinkedHashMap<String, Object>();
		view.put("playerId", playerId);
		if (fieldKeys instanceof List) {
			for (Object key : (List<Object>) fieldKeys) {
				if (player.containsKey(String.valueOf(key))) {
					view.put(String.valueOf(key), player.get(String.valueOf(key)));
				}
			}
		}
		return view;
	}
}
