/*
 * Response data for both invitation requests in MyInviteActivity, which fills its page from these
 * fields.
 */
package com.elritix.invite.entity;

import java.util.ArrayList;

public class InviteDetail {
    public String myInvitationCode;
    public String invitationName;
    public String invitationAccountOrStoreName;
    public int invitationTotal;
    public int historyExchange;
    public int yesterdayNewplus;
    public int integralTotal;
    /**
     * Rendered in order as ranks; may be null, which the activity treats as an empty list.
     */
    public ArrayList<DevotePointBean> contributionRankingList;

}
