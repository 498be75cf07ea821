/*
 * Plain data holder with public mutable fields and no behavior.
 */
package com.elritix.main.entity;

public class HomeAd {

    public int isJump;
    public String coverImg;
    public String jumpUrl;
    public String noticeId;
}
