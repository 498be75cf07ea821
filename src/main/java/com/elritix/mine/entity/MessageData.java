/*
 * Public-field holder pairing a MessageBean list with an int unread count.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class MessageData {
    public ArrayList<MessageBean> messageInfoList;
    public int unreadMsgCount;// 未读消息条数
}
