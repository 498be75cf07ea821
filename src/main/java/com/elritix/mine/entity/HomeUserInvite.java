/*
 * Public-field holder for one entry of HomeInvite.inviteUserInfos.
 */
package com.elritix.mine.entity;

public class HomeUserInvite {
    public String sysAppUserId;
    public String userName;
    public String userPortrait;
}
