/*
 * Holds one delivery address record (receiver, contact, district, availability and status flags,
 * and coordinates) and lets Android pass it between components as a Parcel. A Parcel stores values
 * by position, so the protected constructor and writeToParcel must handle the fields in exactly
 * the same order. CREATOR is the hook the framework uses to rebuild an instance from that stream.
 */
package com.elritix.address.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressBean implements Parcelable {

    public double latitude;

    public double longitude;

    public String receiverAddress;
    public int deliveryType;
    public int isAvailable;
    public String receiverAddressId;
    public String receiverName;
    public String receiverPhone;
    public int receiverStatus;
    public String receiverDistrict;


    protected AddressBean(Parcel in) {
        receiverAddress = in.readString();
        deliveryType = in.readInt();
        isAvailable = in.readInt();
        receiverAddressId = in.readString();
        receiverName = in.readString();
        receiverPhone = in.readString();
        receiverStatus = in.readInt();
        receiverDistrict = in.readString();
        // Longitude is read before latitude to mirror writeToParcel, even though the fields are
        // declared the other way round. Swapping the order on either side alone would silently
        // exchange the two coordinates.
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiverAddress);
        dest.writeInt(deliveryType);
        dest.writeInt(isAvailable);
        dest.writeString(receiverAddressId);
        dest.writeString(receiverName);
        dest.writeString(receiverPhone);
        dest.writeInt(receiverStatus);
        dest.writeString(receiverDistrict);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel in) {
            return new AddressBean(in);
        }

        @Override
        public AddressBean[] newArray(int size) {
            return new AddressBean[size];
        }
    };
}
