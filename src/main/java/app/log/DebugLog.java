/*
 * Static wrappers over android.util.Log at debug, verbose and error levels that skip a null tag or
 * message and prefix each message with "DEBUG:".
 */
package app.log;

import android.util.Log;

public class DebugLog {

	public static void debug(String tag,String message) {
		if (tag == null || message == null) {
			return;
		}
	    Log.d(tag, "DEBUG:" + message);
	}
	
	public static void verbose(String tag,String message) {
		if (tag == null || message == null) {
			return;
		}
	     Log.v(tag, "DEBUG:" + message);
	}
	
	public static void error(String tag,String message) {
		if (tag == null || message == null) {
			return;
		}
	     Log.e(tag, "DEBUG:" + message);
	}

}
