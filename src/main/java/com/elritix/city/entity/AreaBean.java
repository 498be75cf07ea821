package com.elritix.city.entity;

/**
 * An area (district) of a city in city.json.
 */
public class AreaBean {
    private int areaid;
    private String area;

    public AreaBean(int areaid, String area) {
        this.areaid = areaid;
        this.area = area;
    }

    public int getAreaid() {
        return areaid;
    }

    public String getArea() {
        return area;
    }
}
