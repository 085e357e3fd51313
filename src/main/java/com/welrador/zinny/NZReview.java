/*
 * Resolves an alternate review server address for the running app and exposes it through an
 * interface-broker route. getReviewServerAddress reads the market and app version from the
 * configuration, then reads keys from the current infodesk's app options. It returns an address
 * only when the app version matches the version stored for that market. initialize registers the
 * route, whose handler wraps that lookup in a JSON success result.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.util.json.JSONObject;

public class NZReview {
    private static final String TAG = "NZReview";

    /**
     * Only registers the broker route; the context argument is not used.
     */
    static void initialize(Context context) {
        initInterfaceBroker();
    }

    /**
     * Every failure path returns null rather than throwing: a missing infodesk, option set or
     * configuration, a version mismatch, no configured address, or any caught exception.
     */
    public static String getReviewServerAddress() {
        NZLog.i(TAG, "getReviewServerAddress");
        String reviewServerAddr = null;

        try {
            NZInfodesk infodesk = NZInfodesk.getCurrentInfodesk();
            if (infodesk == null) {
                NZLog.e(TAG, "getReviewServerAddress: infodesk is null");
                return null;
            }

            NZInfodesk.NZInfodeskAppOption appOption = infodesk.getAppOption();
            if (appOption == null) {
                NZLog.e(TAG, "getReviewServerAddress: appOption is null");
                return null;
            }

            NZConfiguration config = NZApplication.getConfiguration();
            if (config == null) {
                NZLog.e(TAG, "getReviewServerAddress: config is null");
                return null;
            }

            final String market = config.getMarket();
            String appVer = config.getAppVersion();
            NZLog.v(TAG, "getReviewServerAddress: market: " + market);
            NZLog.v(TAG, "getReviewServerAddress: appVersion: " + appVer);

            final String reviewAppVerKey = "reviewAppVer";
            final String reviewServerAddrKey = "reviewServerAddr";

            // Keys are suffixed with the market, e.g. market "google" reads "reviewAppVer_google";
            // if that holds "1.2.0" and appVer is "1.2.0" (case-insensitive), the lookup
            // continues.
            String reviewAppVer = appOption.get(reviewAppVerKey + "_" + market);
            NZLog.d(TAG, "getReviewServerAddress: reviewAppVer: " + reviewAppVer);

            // The review server is only used for the app version currently under market review
            if (appVer.equalsIgnoreCase(reviewAppVer) == false) {
                return null;
            }

            // The market-specific address takes priority, and the unsuffixed "reviewServerAddr" is
            // the fallback when it is empty or absent.
            reviewServerAddr = appOption.get(reviewServerAddrKey + "_" + market);
            if (!TextUtils.isEmpty(reviewServerAddr)) {
                NZLog.d(TAG, "getReviewServerAddress: reviewServerAddr1: " + reviewServerAddr);
                return reviewServerAddr;
            }

            reviewServerAddr = appOption.get(reviewServerAddrKey);
            if (!TextUtils.isEmpty(reviewServerAddr)) {
                NZLog.d(TAG, "getReviewServerAddress: reviewServerAddr1: " + reviewServerAddr);
                return reviewServerAddr;
            }

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return null;
        }

        // Reached when both address keys are empty or absent.
        return null;
    }

    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker(
                "Zinny://Review.getReviewServerAddress",
                new InterfaceBrokerHandler.InterfaceBroker() {
                    @Override
                    public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest interfaceRequest) {
                        // A null address is still put into the JSON and returned as a success, so
                        // a success status alone does not mean an address exists.
                        String reviewServerAddress = getReviewServerAddress();
                        JSONObject result = new JSONObject();

                        result.put("reviewServerAddress", reviewServerAddress);

                        return NZResult.getSuccessResult(result);
                    }
                }
        );
    }
}
