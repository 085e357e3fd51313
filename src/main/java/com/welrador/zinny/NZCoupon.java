/*
 * Exposes coupon redemption as a blocking call, as a callback version run on a background task and
 * as a popup, and registers the blocking call and the popup under string routes with the interface
 * broker. The blocking useCoupon checks login and input before calling the coupon service. On any
 * failure it replaces the message with one looked up from the result code, using the context kept
 * by initialize. The popup, the blocking useCoupon and the callback version that delegates to it
 * record their timing and result with the API log.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.coupon.CouponService;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.ui.CouponManager;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.Stopwatch;

/**
 * 쿠폰 관련 기능을 제공한다.
 */
public class NZCoupon {

    /**
     * 자체 쿠폰 UI 결과코드
     */
    public static class NZCouponResultCode {
        /**
         * 쿠폰 만료
         */
        public static final int COUPON_EXPIRED = 462;

        /**
         * 모든 쿠폰 소진
         */
        public static final int COUPON_SOLDOUT = 461;

        /**
         * 이미 사용된 쿠폰번호
         */
        public static final int COUPON_USED = 460;

        /**
         * 쿠폰 사용한도 초과
         */
        public static final int COUPON_EXCEED = 463;

        /**
         * 유효하지 않은 쿠폰번호
         */
        public static final int COUPON_INVALID = 403;

        /**
         * 쿠폰번호와 사용자에 대한 제약조건 불일치
         */
        public static final int COUPON_NOT_OWNER = 464;

        /**
         * 이미 쿠폰이 사용중
         */
        public static final int COUPON_IN_PROGRESSING = 465;

        /**
         * 서버 오류
         */
        public static final int COUPON_SERVER_ERROR = 503;
    }

    private static final String TAG = "NZCoupon";

    /**
     * Set only by initialize and read only to build error messages for failed coupon results.
     */
    private static Context context;

    /**
     * Stores the context before registering the broker routes, so routed calls can resolve error
     * messages as soon as they are reachable.
     */
    static void initialize(Context context) {
        NZCoupon.context = context;
        initInterfaceBroker();
    }

    /**
     * Not instantiable; all behavior is static.
     */
    private NZCoupon() {
        // do nothing
    }

    /**
     * 쿠폰번호 입력UI가 출력된 후 결과가 {@link NZResultCallback} 로 전달된다.
     * 
     * @param activity Activity 클래스
     * @param callback 결과를 전달받는다. (NZResult.content 는 항상 null)
     */
    public static void showCouponPopup(Activity activity, final NZResultCallback<Void> callback) {
        NZLog.d(TAG, "showCouponPopup");

        // Stopped only after the caller's callback returns, so the logged duration covers the
        // popup plus the time that callback takes.
        final Stopwatch stopwatch = Stopwatch.start("NZCoupon.showCouponPopup");

        CouponManager.showCouponPopup(activity, new NZResultCallback<Void>() {

            @Override
            public void onResult(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }

                stopwatch.stop();
                APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
            }

        });
    }

    /**
     * 쿠폰번호를 서버에 보내 사용처리를 한다.
     * 
     * @param couponCode 쿠폰코드
     * @return 쿠폰의 사용처리 결과. 사용가능한 예외코드는 {@link NZCouponResultCode} 정의 참고.
     */
    public static NZResult<Void> useCoupon(String couponCode) {
        NZLog.d(TAG, "useCoupon: " + couponCode);

        // Declared outside the try so the finally block can adjust and log whichever result each
        // branch produced.
        NZResult<Void> result = null;

        Stopwatch stopwatch = Stopwatch.start("NZCoupon.useCoupon");

        try {
            // Login is checked before the code, so an unauthorized call with an empty code reports
            // 3002, not 4000.
            if (!NZAuth.isAuthorized()) {
                // 로그인되지 않음
                result = NZResult.getResult(3002);
                return result;
            }

            if (TextUtils.isEmpty(couponCode)) {
                // 쿠폰번호가 없음
                result = NZResult.getResult(4000, "couponCode is null");
                return result;
            }

            result = CouponService.useCoupon(couponCode);
            result = NZResult.getResult(result);
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {

            // Runs after the return value is chosen, but it changes that same object, so the
            // caller sees the replaced message; successful results keep theirs.
            if (!result.isSuccess()) {
                result.setMessage(CouponManager.getErrorMessage(context, result.getCode()));
            }

            stopwatch.stop();
            APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    /**
     * 쿠폰번호를 서버에 보내 사용처리를 한다.
     * 
     * @param couponCode 쿠폰코드
     * @param callback 쿠폰의 사용처리 결과를 전달받는다. 사용가능한 예외코드는 {@link NZCouponResultCode} 정의
     *        참고.
     */
    public static void useCoupon(final String couponCode,
            final NZResultCallback<Void> callback) {

        // Runs the blocking useCoupon off the calling thread and hands the result to the callback
        // in onPostExecute, which AsyncTask runs on the main thread.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                return NZCoupon.useCoupon(couponCode);
            }

            @Override
            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }

    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Coupon.useCoupon", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // A missing couponCode parameter arrives as null and is reported by useCoupon as
                // code 4000.
                String couponCode = (String) request.getParameter("couponCode");
                NZResult<Void> result = NZCoupon.useCoupon(couponCode);
                return result;
            }

        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Coupon.showCouponPopup", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // Turns the popup's callback into a return value: the calling thread waits on this
                // lock until the callback stores the result and unlocks, then reads it.
                final MutexLock<NZResult<Void>> lock = MutexLock.createLock();

                NZCoupon.showCouponPopup(activity, new NZResultCallback<Void>() {

                    @Override
                    public void onResult(NZResult<Void> result) {
                        // Content is set before unlock so the waiting thread reads the stored
                        // result, not an empty one.
                        lock.setContent(result);
                        lock.unlock();
                    }

                });

                lock.lock();
                NZResult<Void> result = lock.getContent();
                return result;
            }
        });

    }

}
