package com.welrador.zinny.coupon;

import com.welrador.zinny.NZCoupon;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 플랫폼 서버의 쿠폰 서비스입니다.
 */
public class CouponService {
	private static final String TAG = "CouponService";

	/** body: {"couponCode"}. 실패 코드는 {@link NZCoupon.NZCouponResultCode} 참고 */
	private static final String URI_USE_COUPON = "coupon_instance://v2/coupon/use";

	private static final long TIMEOUT = 10 * 1000;

	/**
	 * 로그인한 플레이어로 쿠폰을 사용합니다.
	 *
	 * @param couponCode 쿠폰번호
	 * @return NZResult 결과값. 실패하면 서버의 코드 (403 - 유효하지 않은 쿠폰, 460 - 이미 사용, 462 - 만료 ...)
	 */
	public static NZResult<Void> useCoupon(String couponCode) {
		NZLog.d(TAG, "useCoupon: " + couponCode);

		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("couponCode", couponCode);

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request(URI_USE_COUPON,
				new LinkedHashMap<String, Object>(), body, TIMEOUT);
		NZLog.d(TAG, "useCoupon result: " + result);

		if (!result.isSuccess()) {
			return NZResult.getResult(result.getCode(), result.getDescription());
		}
		return NZResult.getSuccessResult();
	}
}
