// Stand-in for the bridge's logger, over android.util.Log.
package logging;

import android.util.Log;

public class Logger {

    private static final String TAG = "Capacitor";

    public static void debug(String message) {
        // Ignores Capacitor's logging-enabled setting.
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
