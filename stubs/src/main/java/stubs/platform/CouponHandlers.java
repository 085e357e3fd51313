/*
 * Stand-in for the platform server (not the real one): the coupon service. Its coupons come from the
 * section "coupons" (example/data/platform/coupons.json), one entry a code:
 *   {"<code>": {"expireTime": <epoch ms>, "used": <true: already used up>, "usedBy": [<playerId>...]}}
 * A code can be used once per player; the uses are kept in memory.
 *
 * coupon_instance://v2/coupon/use {couponCode} -> {couponCode}
 *   403 unknown code, 460 used (up, or by this player), 462 expired; 401 not logged in.
 */
package stubs.platform;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.List;
import java.util.Map;

class CouponHandlers {

	@SuppressWarnings("unchecked")
	static void register(PlatformServer server) {
		final Map<String, Object> coupons = server.section("coupons") instanceof Map
				? (Map<String, Object>) server.section("coupons") : new JSONObject();

		server.register("coupon_instance://v2/coupon/use", call -> {
			if (call.client.playerId == null) {
				return PlatformServer.Reply.error(401, "not logged in");
			}
			String couponCode = call.getString("couponCode");
			synchronized (coupons) {
				if (couponCode == null || !(coupons.get(couponCode) instanceof Map)) {
					return PlatformServer.Reply.error(403, "invalid coupon: " + couponCode);
				}
				Map<String, Object> coupon = (Map<String, Object>) coupons.get(couponCode);

				Object expireTime = coupon.get("expireTime");
				if (expireTime instanceof Number && ((Number) expireTime).longValue() < System.currentTimeMillis()) {
					return PlatformServer.Reply.error(462, "coupon expired: " + couponCode);
				}

				if (!(coupon.get("usedBy") instanceof List)) {
					coupon.put("usedBy", new JSONArray());
				}
				List<Object> usedBy = (List<Object>) coupon.get("usedBy");
				if (Boolean.TRUE.equals(coupon.get("used")) || usedBy.contains(call.client.playerId)) {
					return PlatformServer.Reply.error(460, "coupon already used: " + couponCode);
				}
				usedBy.add(call.client.playerId);
			}
			JSONObject content = new JSONObject();
			content.put("couponCode", couponCode);
			return PlatformServer.Reply.ok(content);
		});
	}
}
