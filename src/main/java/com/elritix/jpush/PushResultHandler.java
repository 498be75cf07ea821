/*
 * Receives the results of push tag, alias and mobile-number requests and only writes each result
 * to the log through a single shared instance. Every handler ignores its Context and passes an
 * operation label to log.
 */
package com.elritix.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * Takes the results of the tag, alias and mobile-number operations and logs each outcome; an
 * error code other than 0 means the operation failed.
 */
public class PushResultHandler {
    private static final String TAG = "PushResultHandler";
    private static final PushResultHandler instance = new PushResultHandler();

    public static PushResultHandler getInstance() {
        return instance;
    }

    public void handleTagResult(Context context, JPushMessage message) {
        log("tag", message);
    }

    public void handleTagCheckResult(Context context, JPushMessage message) {
        log("tag check", message);
    }

    public void handleAliasResult(Context context, JPushMessage message) {
        // The alias is put into the label, so a failed alias request can be told apart in the log.
        log("alias " + message.getAlias(), message);
    }

    public void handleMobileNumberResult(Context context, JPushMessage message) {
        log("mobile number", message);
    }

    /**
     * The sequence ties the line to the request that made it; for example, error 0 for a tag
     * request logs at info level as tag done, sequence followed by the number.
     */
    private void log(String operation, JPushMessage message) {
        if (message.getErrorCode() == 0) {
            Log.i(TAG, operation + " done, sequence " + message.getSequence());
        } else {
            Log.e(TAG, operation + " failed, sequence " + message.getSequence() + ", error " + message.getErrorCode());
        }
    }
}
