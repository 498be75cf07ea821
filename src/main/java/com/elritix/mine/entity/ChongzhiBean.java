/*
 * Public-field data holder with no behavior; ChongzhiHome keeps a list of these in ruleListDTOS.
 */
package com.elritix.mine.entity;

public class ChongzhiBean {
    public String id;
    public int isTerritory;
    public String gradeExplain;
    public int gradeId;
    public String gradeImg;
    public double gradeMoney;
    public String gradeName;
    public int gradeSort;
}
