/*
 * Public-field data holder with no behavior: three string fields.
 */
package com.elritix.mine.entity;

public class MemberLevel {
    public String memberLevelImg;
    public String memberImgUrl;
    public String leaguerName;
}
