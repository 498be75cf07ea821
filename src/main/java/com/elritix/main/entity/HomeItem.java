/*
 * Public-field data holder with no behavior; it nests other instances through a list of its own
 * type.
 */
package com.elritix.main.entity;

import java.util.ArrayList;

public class HomeItem {

    public int activityCategory;
    public String subtitle;
    public String activitySkipId;
    public String activitySkipUrl;
    public String activityImgUrl;
    public int activitySkipType;
    public ArrayList<HomeItemChild> activityDetailList;
    public String activityId;
    /**
     * Same type as the enclosing class, so items can form a tree of any depth.
     */
    public ArrayList<HomeItem> activityPhotoList;
    public long activityBeginTime;
    public long activityEndTime;
    public int activityIsValid;
    public String activityName;
    public int activityType;
}
