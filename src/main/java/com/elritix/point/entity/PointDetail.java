/*
 * Holds one points product's details and lets Android move it between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same fields in the same order and with the
 * same types, and CREATOR is what the framework uses to rebuild instances.
 */
package com.elritix.point.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PointDetail implements Parcelable {
    public String productCoverImg;//商品前面图片
    public int limitNum;//限制兑换个数
    public int limitPersonNum;//个人限购
    public int limitTotalNum;
    public int merIntegralId;
    public String productDetail;//商品介绍
    public String productId;//商品ID 兑换商品时上传
    public String productImgs;//商品介绍图片
    public int productIntegralPrice;//商品价格
    public String productName;//商品名称
    public String productPackage;//商品规格
    public double productPrice;//商品原价
    public int saleProductNum;//商品剩余
    public int sellNum;//已兑换
    public int totalPersonNum;//活动总兑换次数
    public int useIntegral;//已使用分数
    public String deliveryType;//配送方式
    public double sendGoodsFee;//配送费
    public int isValidity;//是否在当前时间内有效
    /**
     * Multiplied by productIntegralPrice to get the points deducted, and passed as the quantity
     * argument of the order submission.
     */
    public int duihuanNum;

    /**
     * Returns 0 because the parcel holds only strings and primitives, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format; any field added here must be read at the same position
     * in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productCoverImg);
        dest.writeInt(this.limitNum);
        dest.writeInt(this.limitPersonNum);
        dest.writeInt(this.limitTotalNum);
        dest.writeInt(this.merIntegralId);
        dest.writeString(this.productDetail);
        dest.writeString(this.productId);
        dest.writeString(this.productImgs);
        dest.writeInt(this.productIntegralPrice);
        dest.writeString(this.productName);
        dest.writeString(this.productPackage);
        dest.writeDouble(this.productPrice);
        dest.writeInt(this.saleProductNum);
        dest.writeInt(this.sellNum);
        dest.writeInt(this.totalPersonNum);
        dest.writeInt(this.useIntegral);
        dest.writeString(this.deliveryType);
        dest.writeDouble(this.sendGoodsFee);
        dest.writeInt(this.isValidity);
        dest.writeInt(this.duihuanNum);
    }

    /**
     * Reads must mirror writeToParcel exactly; a mismatch shifts every later field and puts wrong
     * values into them.
     */
    protected PointDetail(Parcel in) {
        this.productCoverImg = in.readString();
        this.limitNum = in.readInt();
        this.limitPersonNum = in.readInt();
        this.limitTotalNum = in.readInt();
        this.merIntegralId = in.readInt();
        this.productDetail = in.readString();
        this.productId = in.readString();
        this.productImgs = in.readString();
        this.productIntegralPrice = in.readInt();
        this.productName = in.readString();
        this.productPackage = in.readString();
        this.productPrice = in.readDouble();
        this.saleProductNum = in.readInt();
        this.sellNum = in.readInt();
        this.totalPersonNum = in.readInt();
        this.useIntegral = in.readInt();
        this.deliveryType = in.readString();
        this.sendGoodsFee = in.readDouble();
        this.isValidity = in.readInt();
        this.duihuanNum = in.readInt();
    }

    /**
     * createFromParcel delegates to the protected constructor, and newArray allocates the typed
     * array the framework fills.
     */
    public static final Parcelable.Creator<PointDetail> CREATOR = new Parcelable.Creator<PointDetail>() {
        @Override
        public PointDetail createFromParcel(Parcel source) {
            return new PointDetail(source);
        }

        @Override
        public PointDetail[] newArray(int size) {
            return new PointDetail[size];
        }
    };
}
