/*
 * A province's name and numeric id, set through the setters; ProviceBean extends it with the list
 * of its cities.
 */
package com.elritix.city.entity;

/**
 * A province of city.json: name and id.
 */
public class Provice {
    private String province;
    private int provinceid;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getProvinceid() {
        return provinceid;
    }

    public void setProvinceid(int provinceid) {
        this.provinceid = provinceid;
    }
}
