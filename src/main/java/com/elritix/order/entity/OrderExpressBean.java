/*
 * One shipping progress entry: a long timestamp and its description text.
 */
package com.elritix.order.entity;

public class OrderExpressBean {
    public long time;
    public String processInfo;
}
