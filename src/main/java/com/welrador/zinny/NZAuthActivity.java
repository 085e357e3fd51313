/*
 * Runs a caller-supplied action inside this activity and routes the activity's results back out.
 * start stores the action, an optional lock and an optional permission callback in a static map
 * under a txId, then launches this activity carrying only that txId. onCreate looks the entry up,
 * records itself in it and runs the action once with itself as the Activity. Activity results go
 * to every globally registered listener, permission results go to the entry's own callback, and
 * onDestroy unlocks the entry's lock and drops the entry.
 */
package com.welrador.zinny;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;

import com.welrador.zinny.util.MutexLock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NZAuthActivity extends Activity implements OnRequestPermissionsResultCallback {
    private static final String TAG = "NZAuthActivity";

    private static final String EXTRA_NAME_TX_ID = "txId";

    /**
     * Shared by every instance: each activity result goes to all listeners here, whichever start
     * call produced it.
     */
    private static final Set<NZActivityResultListener> resultListeners = new LinkedHashSet<NZAuthActivity.NZActivityResultListener>();
    /**
     * Entries live from start until the owning instance's onDestroy; every access synchronizes on
     * the map itself.
     */
    private static final Map<Long, ActivityParameters> activityParametersMap = new LinkedHashMap<Long, ActivityParameters>();

    /**
     * The entry this instance claimed in onCreate; stays null if the txId had no entry, and then
     * permission results are dropped and onDestroy does nothing.
     */
    private ActivityParameters parameters;

    public interface NZActivityAction {
        public void onActivityAction(Activity activity);
    }

    public interface NZActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * activity is filled in by onCreate, not by start, so finishActivity skips entries whose
     * screen has not been created yet.
     */
    private static class ActivityParameters {
        private long txId;
        private Activity activity;
        private NZActivityAction action;
        private MutexLock<?> resultLock;
        private OnRequestPermissionsResultCallback permissionResultCallback;
    }

    public static void start(Activity activity, NZActivityAction action, MutexLock<?> resultLock) {
        NZLog.d(TAG, "start: " + activity + " : " + action);
        start(activity, action, resultLock, null);
    }

    /**
     * A null activity or action returns without launching anything, and any failure while
     * launching is logged rather than thrown.
     */
    public static void start(Activity activity, NZActivityAction action, MutexLock<?> resultLock, OnRequestPermissionsResultCallback permissionResultCallback) {
        NZLog.d(TAG, "start: " + activity + " : " + action + " : " + permissionResultCallback);

        if (activity == null) {
            return;
        }

        if (action == null) {
            return;
        }

        try {
            // The current time in milliseconds is the key. A start in the same millisecond as
            // one whose entry is still present takes the next free key.
            long txId = System.currentTimeMillis();

            // The probe and the put share one lock so two concurrent starts cannot claim the same
            // key; two starts at time 1000 get keys 1000 and 1001.
            synchronized (activityParametersMap) {
                while (activityParametersMap.containsKey(txId)) {
                    txId++;
                }
                ActivityParameters parameters = new ActivityParameters();
                parameters.txId = txId;
                parameters.action = action;
                parameters.resultLock = resultLock;
                parameters.permissionResultCallback = permissionResultCallback;

                activityParametersMap.put(txId, parameters);
            }

            Intent intent = new Intent(activity, NZAuthActivity.class);
            intent.putExtra(EXTRA_NAME_TX_ID, txId);

            activity.startActivity(intent);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    public static void addResultListener(NZActivityResultListener l) {
        NZLog.d(TAG, "addResultListener: " + l);

        if (l == null) {
            return;
        }

        try {
            synchronized (resultListeners) {
                resultListeners.add(l);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    public static void removeResultListener(NZActivityResultListener l) {
        NZLog.d(TAG, "removeResultListener: " + l);

        if (l == null) {
            return;
        }

        try {
            synchronized (resultListeners) {
                resultListeners.remove(l);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * Matches entries by lock reference, so passing null finishes every created activity started
     * without a lock. finish() only asks the activity to close; the entry is removed later in
     * onDestroy.
     */
    public static void finishActivity(MutexLock<?> resultLock) {
        synchronized (activityParametersMap) {
            for (Map.Entry<Long, ActivityParameters> entry : activityParametersMap.entrySet()) {
                ActivityParameters parameters = entry.getValue();
                if (parameters == null) {
                    continue;
                }

                if (parameters.resultLock != resultLock) {
                    continue;
                }

                if (parameters.activity == null) {
                    continue;
                }

                parameters.activity.finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing extra yields -1, which normally has no entry, so the instance stays open
            // without running anything.
            long txId = getIntent().getLongExtra(EXTRA_NAME_TX_ID, -1);
            synchronized (activityParametersMap) {
                parameters = activityParametersMap.get(txId);
                NZLog.d(TAG, "onCreate: " + parameters);

                if (parameters == null) {
                    NZLog.e(TAG, "parameters is null");
                    return;
                }

                // Recorded before the action runs so that finishActivity and onDestroy treat this
                // instance as the entry's owner.
                parameters.activity = this;

                if (parameters.action != null) {
                    try {
                        // Runs on the main thread while holding the map's monitor, so start,
                        // finishActivity and onDestroy calls from other threads wait until it
                        // returns.
                        parameters.action.onActivityAction(this);
                        // Cleared only after a normal return, so a later onCreate that finds the
                        // same entry does not run the action again.
                        parameters.action = null;
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NZLog.d(TAG, "onResume");

    }

    @Override
    protected void onPause() {
        super.onPause();
        NZLog.d(TAG, "onPause");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NZLog.d(TAG, "onDestroy");

        try {
            synchronized (activityParametersMap) {
                // The ownership check stops an older instance from unlocking or removing an entry
                // that a newer instance has claimed.
                if (parameters != null && parameters.activity == this) {
                    // A thread waiting on the caller's lock is released when the screen goes away,
                    // even if no result was put into the lock.
                    if (parameters.resultLock != null && parameters.resultLock.isLock()) {
                        parameters.resultLock.unlock();
                    }

                    synchronized (activityParametersMap) {
                        activityParametersMap.remove(parameters.txId);
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);

        try {
            synchronized (resultListeners) {
                // A copy is iterated, so a listener added or removed from inside the callback
                // leaves delivery to the others as it was when the result arrived.
                for (NZActivityResultListener l : new ArrayList<NZActivityResultListener>(resultListeners)) {
                    try {
                        l.onActivityResult(requestCode, resultCode, data);
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NZLog.d(TAG, "onRequestPermissionsResult: " + requestCode + " : " + permissions + " : " + grantResults);

        // Without a callback passed to start for this entry, the permission result is dropped.
        if (parameters != null && parameters.permissionResultCallback != null) {
            parameters.permissionResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
