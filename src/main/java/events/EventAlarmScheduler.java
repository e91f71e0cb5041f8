/*
 * Schedules the install check for a clicked ad. startAlarm copies the app id and the ad's fields
 * into the extras of a broadcast intent for EventAlarmReceiver and sets a wake-up alarm two
 * minutes ahead. The caller's request code keeps the alarms of different ad formats apart.
 */
package events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import config.GappShotConfig;

/**
 * After a click on a house ad, sets a one-shot alarm that checks later whether the ad's app was
 * installed (EventAlarmReceiver).
 */
public class EventAlarmScheduler {

    // Time given to install the app from the store.
    private static final long DELAY_MS = 2 * 60 * 1000;

    private final Context context;
    private final int requestCode;

    public EventAlarmScheduler(Context context, int requestCode) {
        this.context = context.getApplicationContext();
        this.requestCode = requestCode;
    }

    public void startAlarm(String platform, String packageName, String country, String adType) {
        Intent intent = new Intent(context, EventAlarmReceiver.class)
                .putExtra("app", GappShotConfig.appId)
                .putExtra("platform", platform)
                .putExtra("package", packageName)
                .putExtra("country", country)
                .putExtra("type", adType);
        // With the same request code, FLAG_UPDATE_CURRENT refreshes the extras of the existing
        // PendingIntent and set replaces its earlier alarm. Only the latest click per code is
        // therefore checked.
        PendingIntent operation = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device; the alarm fires 2 * 60 * 1000 =
        // 120000 ms after now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DELAY_MS, operation);
    }
}
