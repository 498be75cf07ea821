/*
 * One ranking row; MyInviteActivity shows the account and both numbers, and passes the id on
 * click.
 */
package com.elritix.invite.entity;

public class DevotePointBean {
    public String userAccount;
    public int contributionTotal;
    public int lasterDevote;
    public String recommendationUserId;
}
