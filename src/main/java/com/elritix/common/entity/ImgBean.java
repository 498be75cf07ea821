/*
 * Carries one image item's type, local URI string and uploaded URL, and implements Parcelable so
 * that instances can be passed between Android components.
 */
package com.elritix.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgBean implements Parcelable {
    public int filetype;
    public String uriString; //路径
    public String uploadUrl; //url

    public ImgBean() {

    }

    /**
     * Reads the fields in the same order that writeToParcel writes them (filetype, uriString,
     * uploadUrl). Changing the order on only one side misaligns every later field.
     */
    protected ImgBean(Parcel in) {
        filetype = in.readInt();
        uriString = in.readString();
        uploadUrl = in.readString();
    }

    public static final Creator<ImgBean> CREATOR = new Creator<ImgBean>() {
        @Override
        public ImgBean createFromParcel(Parcel in) {
            return new ImgBean(in);
        }

        @Override
        public ImgBean[] newArray(int size) {
            return new ImgBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filetype);
        dest.writeString(uriString);
        dest.writeString(uploadUrl);
    }
}
