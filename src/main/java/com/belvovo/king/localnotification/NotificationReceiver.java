/*
 * Handles the alarm broadcast and posts a notification from the title, message and id extras put
 * there by NotificationActivity. Tapping the notification opens the app's launch activity and
 * dismisses the notification. On Lollipop and later it adds a silhouette small icon, a large icon
 * bitmap and an accent colour; earlier versions get only a different small icon.
 */
package com.belvovo.king.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver
{
    /**
     * Shares NotificationActivity's log tag, so one filter shows both classes.
     */
    private static final String TAG = "NotificationActivity";

    @Override
    public void onReceive(Context c, Intent intent)
    {
        Log.d(TAG, "NotificationReceiver  onReceive");

        NotificationCompat.Builder mCompatBuilder;

        Bundle bundle = intent.getExtras();
        String notiTitle = bundle.getString("NOTI_TITLE");
        String notiMessage = bundle.getString("NOTI_MSG");
        // getInt yields 0 when NOTI_ID is absent.
        int notiID = bundle.getInt("NOTI_ID");

        String packageName = c.getPackageName();
        Intent launchIntent = c.getPackageManager().getLaunchIntentForPackage(packageName);

        // Request code 0 is used for every notification, so all of them share one launch
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, launchIntent, 0);

        Log.d(TAG, "notiMessage = " + notiMessage + " notiID = " + notiID);
        mCompatBuilder = new NotificationCompat.Builder(c);
        mCompatBuilder.setTicker(notiTitle);
        mCompatBuilder.setWhen(System.currentTimeMillis());
        mCompatBuilder.setContentTitle(notiTitle);
        mCompatBuilder.setContentText(notiMessage);
        mCompatBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mCompatBuilder.setContentIntent(contentIntent);
        mCompatBuilder.setAutoCancel(true);

        boolean overLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // getIdentifier returns 0 when the named drawable is not in the app's resources.
        mCompatBuilder.setSmallIcon(
                overLollipop?c.getResources().getIdentifier("@drawable/ic_launcher_silhouette", "drawable", c.getPackageName()):
                        c.getResources().getIdentifier("@drawable/ic_launcher_small", "drawable", c.getPackageName()));

        if (overLollipop)
        {
            Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(c.getResources(),
                    c.getResources().getIdentifier("@drawable/ic_launcher_large", "drawable", c.getPackageName()));
            mCompatBuilder.setLargeIcon(notificationLargeIconBitmap);
            mCompatBuilder.setColor(Color.parseColor("#fad400"));
        }

        Log.d(TAG, "NotificationReceiver notify");
        NotificationManager notificationmanager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm's id is reused as the notification id, so a later alarm with the same id
        // replaces the notification already shown.
        notificationmanager.notify(notiID, mCompatBuilder.build());
    }
}
