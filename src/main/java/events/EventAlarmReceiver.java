/*
 * Runs when the alarm set after a click fires. It asks the package manager whether the clicked
 * ad's package is installed now. If it is, it reports an install event built from the intent's
 * extras through ClickEventTracker.send; otherwise it does nothing.
 */
package events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Receives EventAlarmScheduler's alarm: when the ad's package is installed by then, reports the
 * install to the ad server.
 */
public class EventAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package");
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which ends the receiver without a report.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException notInstalled) {
            return;
        }
        ClickEventTracker.send(context, "install", "app", intent.getStringExtra("app"),
                "platform", intent.getStringExtra("platform"), "package", packageName,
                "country", intent.getStringExtra("country"), "type", intent.getStringExtra("type"));
    }
}
