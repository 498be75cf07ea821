/*
 * Plain holder for one DevoteDetail.consumeList entry: time, amount and integral value.
 */
package com.elritix.invite.entity;

public class DevoteDetailItem {
    public long consumeTime;
    public double consumeAmountBig;
    public int replyIntegral;
}
