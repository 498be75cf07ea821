/*
 * Holds one top-level comment on a listing, with its author, text, time and nested replies, and
 * can be passed between Android components as a Parcel.
 */
package com.elritix.huanhuo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HuanhuoLeave implements Parcelable {

    public String id;
    public String leaveUserPortrait;
    public String leaveContent;
    public long leaveTime;
    public String leaveId;
    public String leaveName;
    public int num;
    public String publishInfoId;
    public int userType;
    public ArrayList<HuanhuoLeaveChild> publishSecondLeaveInfos;

    /**
     * Reads fields in exactly the order writeToParcel writes them, with leaveTime after leaveName
     * rather than in declaration order; changing one side without the other shifts every later
     * field.
     */
    protected HuanhuoLeave(Parcel in) {
        id = in.readString();
        leaveUserPortrait = in.readString();
        leaveContent = in.readString();
        leaveId = in.readString();
        leaveName = in.readString();
        leaveTime = in.readLong();
        num = in.readInt();
        publishInfoId = in.readString();
        userType = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(leaveUserPortrait);
        dest.writeString(leaveContent);
        dest.writeString(leaveId);
        dest.writeString(leaveName);
        dest.writeLong(leaveTime);
        dest.writeInt(num);
        dest.writeString(publishInfoId);
        dest.writeInt(userType);
    }

    /**
     * The static CREATOR field is what the Parcelable contract uses to rebuild single instances
     * and arrays.
     */
    public static final Creator<HuanhuoLeave> CREATOR = new Creator<HuanhuoLeave>() {
        @Override
        public HuanhuoLeave createFromParcel(Parcel in) {
            return new HuanhuoLeave(in);
        }

        @Override
        public HuanhuoLeave[] newArray(int size) {
            return new HuanhuoLeave[size];
        }
    };
}
