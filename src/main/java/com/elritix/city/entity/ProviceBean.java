package com.elritix.city.entity;

import java.util.ArrayList;

/**
 * A province of city.json with its cities.
 */
public class ProviceBean extends Provice {
    private ArrayList<CityBean> cities;

    public ArrayList<CityBean> getCities() {
        return cities;
    }
}
