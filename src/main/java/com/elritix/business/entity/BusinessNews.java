/*
 * Feed post shown by the share fragment, where imgs holds comma-separated image URLs.
 */
package com.elritix.business.entity;

public class BusinessNews {
    public String imgs;
    public int isTop;
    public String headUrl;
    public String content;
    public String userName;
    public long createTime;
}
