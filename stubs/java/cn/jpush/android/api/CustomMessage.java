package cn.jpush.android.api;

/**
 * Stand-in for JPush for Android's cn.jpush.android.api.CustomMessage (not served): a custom
 * (in-app) message.
 */
public class CustomMessage {
    public String message;
    public String contentType;

    @Override
    public String toString() {
        return "CustomMessage{message=" + message + ", contentType=" + contentType + "}";
    }
}
