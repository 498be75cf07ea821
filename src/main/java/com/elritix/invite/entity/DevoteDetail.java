/*
 * Holds one user's contribution account, two integer totals and a list of DevoteDetailItem
 * entries.
 */
package com.elritix.invite.entity;

import java.util.ArrayList;

public class DevoteDetail {
    public String contributionUserAccount;
    public int contributionTotal;
    public int todayContribution;
    public ArrayList<DevoteDetailItem> consumeList;

}
