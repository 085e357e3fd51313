/*
 * Schedules and cancels one-shot local notifications through AlarmManager, which later delivers
 * them as broadcasts to NotificationReceiver. A single shared instance holds the Context, and
 * SetContext must be called before any register or cancel call because each of those uses it.
 * RegisterNotification packs the title, id and message into a broadcast intent and uses the id as
 * the PendingIntent request code. The cancel methods rebuild a matching intent with
 * FLAG_NO_CREATE, so they only act on alarms that already exist.
 */
package com.belvovo.king.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class  NotificationActivity
{
    private static final String TAG = "NotificationActivity";
    private Context context;
    /**
     * Created eagerly at class load. Together with the private constructor, every caller shares
     * this one instance and its Context.
     */
    private static NotificationActivity instance = new NotificationActivity();

    private NotificationActivity()
    {
        Log.d(TAG, "call NotificationActivity constructor.");
    }

    public static NotificationActivity getInstance()
    {
        return instance;
    }

    public void SetContext(Context _context)
    {
        this.context = _context;
        Log.d(TAG, "NotificationActivity SetContext");
    }

    public void RegisterNotification(String notiTitle, int notiId, String notiMessage, int notiTime)    // sec
    {
        Log.d(TAG, "RegisterNotification : Msg : " + notiMessage + " notiId : " + notiId + " time : " + notiTime);


        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(this.context, NotificationReceiver.class);
        alarmIntent.putExtra("NOTI_TITLE", notiTitle);
        alarmIntent.putExtra("NOTI_ID", notiId);
        alarmIntent.putExtra("NOTI_MSG", notiMessage);

        // Using notiId as the request code gives each id its own PendingIntent. Registering the
        // same id again rewrites the extras through FLAG_UPDATE_CURRENT, and set() then replaces
        // that id's earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, notiId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Trigger time is the current wall-clock time plus notiTime seconds, so notiTime 60 fires
        // about a minute from now. RTC does not wake a sleeping device.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.SECOND, notiTime);
        alarmManager.set(AlarmManager.RTC, mCalendar.getTimeInMillis(), pendingIntent);
    }

    public void CancelNotification(int notiId)
    {
        Log.d(TAG, "CancelNotification" + "  notiId : " + notiId);
        Intent alarmIntent = new Intent(this.context, NotificationReceiver.class);
        // Extras are not part of intent matching, so this bare intent finds the PendingIntent made
        // at registration. FLAG_NO_CREATE returns null when no alarm exists for this id.
        PendingIntent sender = PendingIntent.getBroadcast(this.context, notiId, alarmIntent, PendingIntent.FLAG_NO_CREATE);

        if(sender != null)
        {
            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
            // Cancelling the PendingIntent itself means a later lookup for this id returns null.
            sender.cancel();
        }
    }

    /**
     * Ids must be passed explicitly. An empty call only logs.
     */
    public void CancelAllNotification(int... argNotiId)
    {
        Log.d(TAG, "AllClearNotification");
        Log.d(TAG, "AllClearNotification" + "  argNotiId Count : " + argNotiId.length);

        for(int i=0; i<argNotiId.length; ++i)
        {
            Log.d(TAG, "NotiId : " + argNotiId[i]);

            Intent alarmIntent = new Intent(this.context, NotificationReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(this.context, argNotiId[i], alarmIntent, PendingIntent.FLAG_NO_CREATE);

            if(sender != null)
            {
                Log.d(TAG, "CancelNotification" + " : " + argNotiId[i]);
                AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(sender);
                sender.cancel();
            }
        }
    }
}
