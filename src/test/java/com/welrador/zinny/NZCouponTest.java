/*
 * Redeems coupons through NZCoupon directly, through a bridge request and through the popup
 * dialog, and checks each failure's code together with its localized message. The expected pairs
 * are 460 for a used code, 462 for an expired one, 403 for an invalid one, 4000 for an empty code
 * and 3002 after logout.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.welrador.zinny.host.Host;
import com.welrador.zinny.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class NZCouponTest extends SdkTestBase {

	@Test
	public void useCoupon() {
		// The first use of WELCOME-2024 succeeds, with an empty content map.
		assertEquals("[200,\"\",{},\"\"]", host.request("[\"Zinny://Coupon.useCoupon\",{\"couponCode\":\"WELCOME-2024\"}]"));
		// Using the same code again now fails as used.
		assertFailure(460, R.string.zinny_sdk_coupon_error_used, "WELCOME-2024");
		assertFailure(462, R.string.zinny_sdk_coupon_error_expired, "EXPIRED-0001");
		assertFailure(403, R.string.zinny_sdk_coupon_error_invalid, "NO-SUCH-CODE");
		assertFailure(4000, R.string.zinny_sdk_coupon_error_empty, "");
		// Logging out first is what turns the last call into 3002.
		host.call(NZAuth::logout);
		assertFailure(3002, R.string.zinny_sdk_coupon_error_not_authorized, "GIFT-0001");
	}

	@Test
	public void couponPopupUsesTheTypedCode() {
		// The popup is answered twice, in order: GIFT-0001 for the callback call, then USED-0001
		// for the bridge call.
		Iterator<String> codes = Arrays.asList("GIFT-0001", "USED-0001").iterator();
		host.dialogAnswer = (h, dialog) -> {
			((EditText) shadowOf((AlertDialog) dialog).getView()).setText(codes.next());
			return Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
		};
		assertEquals(200, host.<Void>await(callback -> NZCoupon.showCouponPopup(host.activity, callback)).getCode());

		String reply = host.request("[\"Zinny://Coupon.showCouponPopup\",{}]");
		// The bridge reply carries the localized message as its last element.
		assertTrue(reply, reply.startsWith("[460,") && reply.endsWith(",\"" + host.activity.getString(R.string.zinny_sdk_coupon_error_used) + "\"]"));
	}

	private void assertFailure(int code, int message, String couponCode) {
		// The helper checks both the code and the message string resource of a synchronous use.
		NZResult<Void> result = host.call(() -> NZCoupon.useCoupon(couponCode));
		assertEquals(code, result.getCode());
		assertEquals(host.activity.getString(message), result.getMessage());
	}
}
