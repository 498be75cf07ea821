package cn.jpush.android.api;

/**
 * Stand-in for JPush for Android's cn.jpush.android.api.NotificationMessage (not served): a
 * notification shown in the status bar.
 */
public class NotificationMessage {
}
