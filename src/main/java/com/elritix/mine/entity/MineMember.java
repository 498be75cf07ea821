/*
 * Public-field holder of two strings, nested in MineData as gradeInfo.
 */
package com.elritix.mine.entity;

public class MineMember {
    public String leaguerImg;
    public String leaguerName;
}
