/*
 * Holds one product's detail fields and implements Parcelable so the object can travel in an
 * Intent or Bundle. The Parcel constructor and writeToParcel mirror each other field for field,
 * and CREATOR is the hook Android calls to rebuild an instance.
 */
package com.elritix.jifen.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class JifenDetail implements Parcelable {

    public int integralNum;
    public String deliveryType;
    public int isCollect;
    public double minSendFee;
    public String productBrandId;
    public String productCategoryId;
    public String productCoverImg;
    public String productDetail;
    public String productId;
    public String productImgs;
    public int productLimitNumber;
    public String productName;
    public String productNetWt;
    public String productPackage;
    public String productPlaceOrigin;
    public double productPrice;
    public int productSystemPrice;
    public String productWeight;
    public int saledNumber;
    public double sendGoodsFee;
    public int duihuanNum;
    public String activityId;
    public int saleProductNumber;
    public int isValidity;

    /**
     * Reads all 24 fields in exactly the order writeToParcel writes them, because a Parcel stores
     * values without names: adding or moving a field in only one of the two methods shifts every
     * later read, so a readInt could consume data that writeString produced. Being protected, this
     * is the only constructor, so code outside the package and subclasses gets instances through
     * CREATOR.
     */
    protected JifenDetail(Parcel in) {
        integralNum = in.readInt();
        deliveryType = in.readString();
        isCollect = in.readInt();
        minSendFee = in.readDouble();
        productBrandId = in.readString();
        productCategoryId = in.readString();
        productCoverImg = in.readString();
        productDetail = in.readString();
        productId = in.readString();
        productImgs = in.readString();
        productLimitNumber = in.readInt();
        productName = in.readString();
        productNetWt = in.readString();
        productPackage = in.readString();
        productPlaceOrigin = in.readString();
        productPrice = in.readDouble();
        productSystemPrice = in.readInt();
        productWeight = in.readString();
        saledNumber = in.readInt();
        sendGoodsFee = in.readDouble();
        duihuanNum = in.readInt();
        activityId = in.readString();
        saleProductNumber = in.readInt();
        isValidity = in.readInt();
    }

    /**
     * Android's unparceling code finds this public static final field by the name CREATOR;
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<JifenDetail> CREATOR = new Creator<JifenDetail>() {
        @Override
        public JifenDetail createFromParcel(Parcel in) {
            return new JifenDetail(in);
        }

        @Override
        public JifenDetail[] newArray(int size) {
            return new JifenDetail[size];
        }
    };

    /**
     * Zero because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ints, doubles and possibly null strings in the same order the constructor reads them;
     * flags is never consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(integralNum);
        dest.writeString(deliveryType);
        dest.writeInt(isCollect);
        dest.writeDouble(minSendFee);
        dest.writeString(productBrandId);
        dest.writeString(productCategoryId);
        dest.writeString(productCoverImg);
        dest.writeString(productDetail);
        dest.writeString(productId);
        dest.writeString(productImgs);
        dest.writeInt(productLimitNumber);
        dest.writeString(productName);
        dest.writeString(productNetWt);
        dest.writeString(productPackage);
        dest.writeString(productPlaceOrigin);
        dest.writeDouble(productPrice);
        dest.writeInt(productSystemPrice);
        dest.writeString(productWeight);
        dest.writeInt(saledNumber);
        dest.writeDouble(sendGoodsFee);
        dest.writeInt(duihuanNum);
        dest.writeString(activityId);
        dest.writeInt(saleProductNumber);
        dest.writeInt(isValidity);
    }
}
