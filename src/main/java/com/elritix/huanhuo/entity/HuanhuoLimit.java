/*
 * Plain data holder with a rule explanation text, a remaining-count number and a tip text.
 */
package com.elritix.huanhuo.entity;

public class HuanhuoLimit {

    public String ruleExplain;
    public int surplusNum;
    public String tip;
}
