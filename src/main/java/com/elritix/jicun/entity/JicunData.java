/*
 * Public-field data holder grouping store details, a pick-up code and a list of JicunBean entries.
 */
package com.elritix.jicun.entity;

import java.util.ArrayList;

public class JicunData {
    public String storeName;
    public String storeId;
    public String hotLine;
    public String pickUpCode;
    public ArrayList<JicunBean> registerProductInfoList;
}
