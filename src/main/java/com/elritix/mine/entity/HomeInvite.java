/*
 * Public-field data holder with no behavior; inviteUserInfos holds HomeUserInvite entries, and
 * inviteCount is an int kept apart from that list.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class HomeInvite {
    public ArrayList<HomeUserInvite> inviteUserInfos;
    public String inviteMsg;
    public String ruleExplain;
    public String referralLink;// 邀请链接
    public String invitationQrCode;// 邀请码二维码
    public String invitationCode;// 邀请码
    public String userInvitedMe;// 邀请我的人
    public int inviteCount;
}
