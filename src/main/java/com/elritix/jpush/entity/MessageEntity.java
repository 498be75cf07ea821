/*
 * Carries one push message's counters, content, type, pop-up flag and creation time between
 * Android components through a Parcel. writeToParcel writes three strings, two ints, a long and an
 * int in a fixed order, and the Parcel constructor reads them back in that same order, so the two
 * must change together. CREATOR is what the platform calls to rebuild single instances and arrays.
 */
package com.elritix.jpush.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageEntity implements Parcelable {

    public int unreadMsgCount; //未读消息数
    public int allMsgCount; //消息总数
    public String contentType; //内容类型
    public String messageContent; //消息内容
    public int isPopUp;
    public long createTime; //创建时间
    public String messageType;

    public MessageEntity(){}

    /**
     * Reads contentType, messageContent, messageType, unreadMsgCount, isPopUp, createTime,
     * allMsgCount; if this order drifts from writeToParcel, every later value comes back shifted
     * or garbled.
     */
    protected MessageEntity(Parcel in) {
        this.contentType = in.readString();
        this.messageContent = in.readString();
        this.messageType = in.readString();
        this.unreadMsgCount = in.readInt();
        this.isPopUp = in.readInt();
        this.createTime = in.readLong();
        this.allMsgCount = in.readInt();
    }

    public MessageEntity(String contentType, String messageContent,
                         String messageType, int unreadMsgCount, int isPopUp, long createTime, int allMsgCount) {
        this.contentType = contentType;
        this.messageContent = messageContent;
        this.messageType = messageType;
        this.unreadMsgCount = unreadMsgCount;
        this.isPopUp = isPopUp;
        this.createTime = createTime;
        this.allMsgCount = allMsgCount;
    }

    /**
     * Required by Parcelable; newArray only allocates, so its slots start out null.
     */
    public static final Creator<MessageEntity> CREATOR = new Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel in) {
            return new MessageEntity(in);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contentType);
        dest.writeString(this.messageContent);
        dest.writeString(this.messageType);
        dest.writeInt(this.unreadMsgCount);
        dest.writeInt(this.isPopUp);
        dest.writeLong(this.createTime);
        dest.writeInt(this.allMsgCount);
    }
}
