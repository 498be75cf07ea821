package cn.jpush.android.api;

/**
 * Stand-in for JPush for Android's cn.jpush.android.api.JPushMessage (not served): the result of a
 * tag/alias operation.
 */
public class JPushMessage {
    private final int sequence;
    private final String alias;

    public JPushMessage(int sequence, String alias) {
        this.sequence = sequence;
        this.alias = alias;
    }

    public int getSequence() {
        return sequence;
    }

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", alias=" + alias + "}";
    }
}
