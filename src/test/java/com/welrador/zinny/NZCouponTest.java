package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.welrador.zinny.host.Host;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class NZCouponTest {

	private static Host host;

	@Before
	public void setUp() throws Exception {
		if (host == null) {
			host = new Host().start();
			host.request("[\"Zinny://Application.setConfiguration\",{\"configuration\":" + JSONValue.toJSONString(host.configuration()) + "}]");
		}
		host.activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(200, host.call(() -> {
			NZApplication.initialize(host.activity);
			return NZAuth.login(host.activity, "zd3");
		}).getCode());
	}

	@Test
	public void useCoupon() {
		assertEquals("[200,\"\",{},\"\"]", host.request("[\"Zinny://Coupon.useCoupon\",{\"couponCode\":\"WELCOME-2024\"}]"));
		assertFailure(460, R.string.zinny_sdk_coupon_error_used, "WELCOME-2024");
		assertFailure(462, R.string.zinny_sdk_coupon_error_expired, "EXPIRED-0001");
		assertFailure(403, R.string.zinny_sdk_coupon_error_invalid, "NO-SUCH-CODE");
		assertFailure(4000, R.string.zinny_sdk_coupon_error_empty, "");
		host.call(NZAuth::logout);
		assertFailure(3002, R.string.zinny_sdk_coupon_error_not_authorized, "GIFT-0001");
	}

	@Test
	public void couponPopupUsesTheTypedCode() {
		Iterator<String> codes = Arrays.asList("GIFT-0001", "USED-0001").iterator();
		host.dialogAnswer = (h, dialog) -> {
			((EditText) shadowOf((AlertDialog) dialog).getView()).setText(codes.next());
			return Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
		};
		MutexLock<NZResult<Void>> popup = MutexLock.createLock();
		NZCoupon.showCouponPopup(host.activity, popup::unlock);
		assertEquals(200, host.call(() -> {
			popup.lock();
			return popup.getContent();
		}).getCode());

		String reply = host.request("[\"Zinny://Coupon.showCouponPopup\",{}]");
		assertTrue(reply, reply.startsWith("[460,") && reply.endsWith(",\"" + host.activity.getString(R.string.zinny_sdk_coupon_error_used) + "\"]"));
	}

	private void assertFailure(int code, int message, String couponCode) {
		NZResult<Void> result = host.call(() -> NZCoupon.useCoupon(couponCode));
		assertEquals(code, result.getCode());
		assertEquals(host.activity.getString(message), result.getMessage());
	}
}
