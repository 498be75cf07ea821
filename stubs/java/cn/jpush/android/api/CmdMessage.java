package cn.jpush.android.api;

/**
 * Stand-in for JPush for Android's cn.jpush.android.api.CmdMessage (not served): an SDK command
 * result.
 */
public class CmdMessage {
}
