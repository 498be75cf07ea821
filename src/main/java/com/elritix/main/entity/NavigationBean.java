/*
 * Plain data holder with three public fields and no behavior.
 */
package com.elritix.main.entity;

public class NavigationBean {

    public int desktopId;
    public String desktopLogo;
    public String desktopTitle;

}
