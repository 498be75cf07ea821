/*
 * Public-field data holder; MineData and MineHomeData keep lists of these.
 */
package com.elritix.mine.entity;

public class MineNav {
    public int desktopId;
    public String desktopTitle;
    public String desktopLogo;
    public double showTotalNum;
}
