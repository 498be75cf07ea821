/*
 * Public-field holder of three contact strings plus a StoreOpenBean list.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class StoreOpenData {
    public String contactName;
    public String contactPhone;
    public String contactExplain;
    public ArrayList<StoreOpenBean> openStoreRights;
}
