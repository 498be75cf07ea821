/*
 * Static wrappers over android.util.Log at info, warn and error levels that silently drop any call
 * with a null argument.
 */
package app.log;

import android.util.Log;

public class Logger {
    public static void info(String tag, String message) {
        if (tag == null || message == null) {
            return;
        }
         Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        if (tag == null || message == null) {
            return;
        }
         Log.w(tag, message);

    }

    public static void error(String tag, String message, Throwable exception) {
        if (tag == null || exception == null || message == null) {
            return;
        }
        // The full stack trace text is appended after a space, so the exception's details appear
        // in a single log entry.
        String log = Log.getStackTraceString(exception);
         Log.e(tag, message + " " + log);

    }
}
