/*
 * Public-field data holder with no behavior; deskyopList holds MineNav entries and gradeInfo a
 * nested MineMember, beside int counters and flags.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class MineData {
    public int unreadMsgCount;

    public int leaguerSign;
    public int isSigned;
    public ArrayList<MineNav> deskyopList;
    public String merPhone;
    public String merDesc;
    public int pendPaymentOrderNum;
    public int processOrderNum;

    public MineMember gradeInfo;
}
