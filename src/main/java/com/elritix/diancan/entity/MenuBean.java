/*
 * Menu item that can be copied with clone and carried across Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same ten fields in the same order and
 * with the same types, or every later value is read into the wrong field.
 */
package com.elritix.diancan.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuBean implements Cloneable, Parcelable {
	public int isHot;
	public String productCategoryId;
	public String productCoverImg;
	public String productId;
	public String productName;
	public String productPackage;
	public double productPrice;
	public double productSystemPrice;
	public int saleType;
	public int productNum;

	public MenuBean() {
	}

	@Override
	public MenuBean clone() {
		try {
			// Object.clone makes a field-by-field copy; every field is a primitive or an immutable
			// String, so changing the copy never touches the original.
			return (MenuBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Reached only if Object.clone throws, which it does not for a class implementing
		// Cloneable.
		return null;
	}

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isHot);
		dest.writeString(productCategoryId);
		dest.writeString(productCoverImg);
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(productPackage);
		dest.writeDouble(productPrice);
		dest.writeDouble(productSystemPrice);
		dest.writeInt(saleType);
		dest.writeInt(productNum);
	}

	/**
	 * Reads in exactly the order writeToParcel wrote, so a new field must go at the same position
	 * in both methods.
	 */
	protected MenuBean(Parcel in) {
		isHot = in.readInt();
		productCategoryId = in.readString();
		productCoverImg = in.readString();
		productId = in.readString();
		productName = in.readString();
		productPackage = in.readString();
		productPrice = in.readDouble();
		productSystemPrice = in.readDouble();
		saleType = in.readInt();
		productNum = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild MenuBean instances and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<MenuBean> CREATOR = new Parcelable.Creator<MenuBean>() {
		@Override
		public MenuBean createFromParcel(Parcel in) {
			return new MenuBean(in);
		}

		@Override
		public MenuBean[] newArray(int size) {
			return new MenuBean[size];
		}
	};
}
