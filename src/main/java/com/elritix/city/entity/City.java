/*
 * A city's name and numeric id, filled through the setters and extended by CityBean with its
 * areas.
 */
package com.elritix.city.entity;

/**
 * A city of city.json: name and id.
 */
public class City {
    private String city;
    private int cityid;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }
}
