/*
 * Public-field data holder pairing a hot line and one ProductInfo with two lists of
 * JicunRecordBean entries.
 */
package com.elritix.jicun.entity;

import java.util.ArrayList;

public class JicunRecord {

    public String hotLine;
    public ProductInfo registerProductInfo;
    public ArrayList<JicunRecordBean> registerRecordDetails;
    public ArrayList<JicunRecordBean> registerRecordDetailDTOS;

}
