/*
 * Public-field data holder; MessageData and HomeMsgData keep lists of these.
 */
package com.elritix.mine.entity;

public class MessageBean {
    public String messageId;
    public String messageType;
    public String messageContent;
    public long createTime;
    public int messageCheck;
}
