/*
 * Sets FLAG_KEEP_SCREEN_ON on the given activity's window, which holds only while that window is
 * visible.
 */
package helpers;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Set up once per screen: keeps the screen on while that screen shows.
 */
public class StartupHelper {

    public StartupHelper(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
