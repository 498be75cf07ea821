/*
 * One message-centre row; remark is loaded as its icon, and a createTime of 0 means the category
 * is empty.
 */
package com.elritix.mine.entity;

public class MessageType {
    public String messageType;
    public int unreadMsgCount;
    public String messageTypeName;
    public String messageContent;
    public String remark;
    public long createTime;
}
