/*
 * One row of the leave-message list; its createTime becomes the cursor for the next page.
 */
package com.elritix.mine.entity;

public class HomeMsgLeave {
    public String messageContent;
    public String productImg;// 商品图片
    public String userId;
    public String userName;
    public String userPortrait;
    public String publishInfoId;
    public long createTime;
}
