/*
 * Pairs the category list with the video post list; both fields start out null.
 */
package com.elritix.business.entity;

import java.util.ArrayList;

public class BusinessData {
    public ArrayList<BusinessType> businessTypes;
    public ArrayList<BusinessBean> businessBeanList;
}
