/*
 * Shipping result: the carrier name, the tracking number and its list of progress entries.
 */
package com.elritix.order.entity;

import java.util.ArrayList;

public class OrderExpressData {
    public String expressCompany;
    public String expressNo;
    public ArrayList<OrderExpressBean> expressInfos;
}
