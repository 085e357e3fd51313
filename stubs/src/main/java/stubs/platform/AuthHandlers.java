/*
 * Stand-in for the platform server: the AuthHandlers service methods. See PlatformServer.
 *
 * Works on the "players" section (see PlayerHandlers). A login sets Call.client.playerId, so the
 * other handlers know the player of a connection; logout and removals clear it. IdP access tokens
 * are not checked here.
 */
package stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class AuthHandlers {

	static final String LOGIN = "auth_instance://v2/auth/login";
	static final String LOGOUT = "auth_instance://v2/auth/logout";
	static final String CONNECT = "auth_instance://v2/auth/connect";
	static final String UNREGISTER = "auth_instance://v2/auth/unregister";
	static final String REQUEST_UNREGISTER = "auth_instance://v2/auth/requestUnregister";

	static void register(final PlatformServer server) {
		// body {idpCode, idpId, accessToken, deviceId} -> {playerId, accessToken, firstLogin};
		// an unknown account gets a new player. A banned player: 461 {restrReason, restrMessage,
		// restrEndTime, restrDay}; a player marked for removal: 463 {playerId}.
		server.register(LOGIN, new PlatformServer.Handler() {
			@Override
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				String idpCode = call.getString("idpCode");
				String idpId = call.getString("idpId");
				if (idpCode == null || idpId == null) {
					return PlatformServer.Reply.error(400, "idpCode and idpId are required");
				}

				Map<String, Object> section = PlayerHandlers.section(server);
				String playerId;
				boolean firstLogin = false;
				synchronized (section) {
					playerId = PlayerHandlers.findPlayerId(section, idpCode, idpId);
					if (playerId == null) {
						playerId = newPlayer(section, idpCode, idpId);
						firstLogin = true;
					}

					Map<String, Object> player = PlayerHandlers.players(section).get(playerId);
					if (player.get("restrReason") != null) {
						Map<String, Object> restriction = new LinkedHashMap<String, Object>();
						restriction.put("restrReason", player.get("restrReason"));
						restriction.put("restrMessage", player.get("restrMessage"));
						restriction.put("restrEndTime", player.get("restrEndTime"));
						restriction.put("restrDay", player.get("restrDay"));
						return PlatformServer.Reply.error(461, "restricted player", restriction);
					}
					if (PlayerHandlers.pendingRemovals(section).contains(playerId)) {
						Map<String, Object> pending = new LinkedHashMap<String, Object>();
						pending.put("playerId", playerId);
						return PlatformServer.Reply.error(463, "player is pending removal", pending);
					}
				}

				call.client.playerId = playerId;
				call.client.accessToken = UUID.randomUUID().toString();

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("playerId", playerId);
				content.put("accessToken", call.client.accessToken);
				content.put("firstLogin", firstLogin);
				return PlatformServer.Reply.ok(content);
			}
		});

		server.register(LOGOUT, new PlatformServer.Handler() {
			@Override
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				if (call.client.playerId == null) {
					return PlatformServer.Reply.error(401, "not logged in");
				}
				signOut(call);
				return PlatformServer.Reply.ok(null);
			}
		});

		// body {idpCode, idpId, accessToken}: links the account to the logged-in player ->
		// {playerId}. An account already linked to another player: 409.
		server.register(CONNECT, new PlatformServer.Handler() {
			@Override
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				if (call.client.playerId == null) {
					return PlatformServer.Reply.error(401, "not logged in");
				}
				String idpCode = call.getString("idpCode");
				String idpId = call.getString("idpId");
				if (idpCode == null || idpId == null) {
					return PlatformServer.Reply.error(400, "idpCode and idpId are required");
				}

				Map<String, Object> section = PlayerHandlers.section(server);
				synchronized (section) {
					String linkedPlayerId = PlayerHandlers.findPlayerId(section, idpCode, idpId);
					if (linkedPlayerId != null && !linkedPlayerId.equals(call.client.playerId)) {
						return PlatformServer.Reply.error(409, "account is connected to another player");
					}
					if (linkedPlayerId == null) {
						Map<String, Object> player = PlayerHandlers.players(section).get(call.client.playerId);
						PlayerHandlers.accounts(player).add(account(idpCode, idpId));
					}
				}

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("playerId", call.client.playerId);
				return PlatformServer.Reply.ok(content);
			}
		});

		// Deletes the logged-in player and logs the connection out.
		server.register(UNREGISTER, new PlatformServer.Handler() {
			@Override
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				if (call.client.playerId == null) {
					return PlatformServer.Reply.error(401, "not logged in");
				}
				Map<String, Object> section = PlayerHandlers.section(server);
				synchronized (section) {
					PlayerHandlers.players(section).remove(call.client.playerId);
					PlayerHandlers.pendingRemovals(section).remove(call.client.playerId);
				}
				signOut(call);
				return PlatformServer.Reply.ok(null);
			}
		});

		// Marks the logged-in player for removal and logs the connection out; the next login gives
		// 463 until player cancelForRemove.
		server.register(REQUEST_UNREGISTER, new PlatformServer.Handler() {
			@Override
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				if (call.client.playerId == null) {
					return PlatformServer.Reply.error(401, "not logged in");
				}
				Map<String, Object> section = PlayerHandlers.section(server);
				synchronized (section) {
					if (!PlayerHandlers.pendingRemovals(section).contains(call.client.playerId)) {
						PlayerHandlers.pendingRemovals(section).add(call.client.playerId);
					}
				}
				signOut(call);
				return PlatformServer.Reply.ok(null);
			}
		});
	}

	private static void signOut(PlatformServer.Call call) {
		call.client.playerId = null;
		call.client.accessToken = null;
	}

	private static String newPlayer(Map<String, Object> section, String idpCode, String idpId) {
		Object next = section.get("nextPlayerId");
		long number = next instanceof Number ? ((Number) next).longValue() : 200001L;
		while (PlayerHandlers.players(section).containsKey(String.valueOf(number))) {
			number++;
		}
		section.put("nextPlayerId", number + 1);

		Map<String, Object> player = new LinkedHashMap<String, Object>();
		player.put("regTime", System.currentTimeMillis());
		PlayerHandlers.accounts(player).add(account(idpCode, idpId));
		PlayerHandlers.players(section).put(String.valueOf(number), player);
		return String.valueOf(number);
	}

	private static Map<String, Object> account(String idpCode, String idpId) {
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("idpCode", idpCode);
		account.put("idpId", idpId);
		return account;
	}
}
