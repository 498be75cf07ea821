/*
 * Response payload that MessageLeaveListActivity casts from JsonInfo.getData(), reading its leave
 * list and unreadMsgCount.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class HomeMsgData {
    public ArrayList<MessageBean> sysAppMessageInfos;// 系统消息列表
    public ArrayList<HomeMsgLeave> sysAppPublishLeaveInfos;// 留言数据列表
    public int unreadMsgCount;// 未读消息数量
}
