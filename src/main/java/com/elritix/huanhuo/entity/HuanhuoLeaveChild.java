/*
 * Plain data holder for a reply under a top-level comment, recording the parent comment id and the
 * user being replied to.
 */
package com.elritix.huanhuo.entity;

public class HuanhuoLeaveChild {

    public String leaveUserPortrait;
    public String leaveContent;
    public long leaveTime;
    public String leaveId;
    public String leaveName;
    public String publishInfoId;
    public int userType;
    public String superiorId;
    public String replyId;
    public String replyName;
}
