/*
 * Public-field holder pairing a ChongzhiBean list with text fields and a long expireTime.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class ChongzhiHome {
    public ArrayList<ChongzhiBean> ruleListDTOS;
    public String ruleExplain;
    public String gradeName;
    public long expireTime;
}
