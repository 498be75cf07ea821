package com.elritix.groupbuy.entity;

import com.elritix.address.entity.AddressBean;
import com.elritix.shop.entity.ShopAddress;

/**
 * 拼团提交数据
 */
public class GroupbuySubmitData {
    /** 配送提示 */
    public String tip;
    /** 拼团ID */
    public String tgId;
    /** 拼团商品ID */
    public String productId;
    /** 商品名称 */
    public String productName;
    /** 商品封面图片 */
    public String productCoverImg;
    /** 商品包装 */
    public String productPackage;
    /** 门店信息 */
    public ShopAddress storeInfo;
    /** 用户配送地址信息 */
    public AddressBean receiverInfo;
    /** 商品原价 */
    public double productPrice;
    /** 商品拼团价 */
    public double productSystemPrice;
    /** 订单编号 */
    public String orderNo;
}
