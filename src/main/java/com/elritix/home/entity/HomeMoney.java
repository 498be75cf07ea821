/*
 * Pairs a merchant id with its account balance, held as a double.
 */
package com.elritix.home.entity;

public class HomeMoney {
    public String merId;
    public double accountMoney;
}
