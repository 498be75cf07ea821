/*
 * Plain data holder for one order's full record. Besides the summary fields also found in
 * OrderBean, it carries the fee breakdown, payment, coupon, refund, cancellation, receiver and
 * timing details as public fields, and lists the order's products as OrderGoodBean entries in
 * productInfoList. It has no logic, so every field keeps the Java default (null, 0 or 0.0) until a
 * value is assigned.
 */
package com.elritix.order.entity;

import java.util.ArrayList;

public class OrderDetail{
    public String orderId;
    public String orderNo;
    public int orderType;
    public int orderConductStatus;
    public long createTime;    //创建时间
    public long systemTime;    //系统时间
    public double totalFee;   //实付金额
    public int expressType;   //物流类型
    public String  expressNo;

    public double productDiscountFee;    //优惠金额
    public String payTransNo;    //支付编号
    public int  deliveryType;    //配送方式
    public double distributionFee;    //配送费
    public double productTotalFee;    //总金额
    public String merPhone;
    public long payTime;   //支付时间
    public String couponName;   //优惠券名称
    public int couponType;
    public String refundType; //退款类型
    public String refundExplain; //退款说明
    public long refundTime; //退款时间
    public String cancelType;
    public String   receiverUserName;
    public String  recerverPhone;
    public String receiverAddress;
    public double faceValue;
    public double limitValue;
    public int integralNumPay;  //乐享值支付金额
    public long endTime;
    public ArrayList<OrderGoodBean> productInfoList;
    public long receivedGoodsTime;
    public long tgSuccessTime;
}
