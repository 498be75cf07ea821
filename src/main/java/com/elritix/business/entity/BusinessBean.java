/*
 * Data holder for a video post: author, video and cover links, title, category name and creation
 * time.
 */
package com.elritix.business.entity;

/**
 * 视频
 */
public class BusinessBean {
    public String headUrl;
    public String userName;
    public String videoUrl;
    public String videoCover;
    public String titleContent;
    public String classifyName;
    public long createTime;
}
