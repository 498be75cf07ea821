/*
 * One leaderboard entry: cumulative points, phone number, rank and portrait.
 */
package com.elritix.point.entity;

public class PointRanking {
    public int cumulativeIntegral;//分数
    public String phoneNum;//手机号
    public int rank;//排行
    public String sysAppUserId;//appuserid
    public String userPortrait;
}
