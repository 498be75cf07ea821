package com.elritix.city.entity;

import java.util.ArrayList;

/**
 * A city of city.json with its areas.
 */
public class CityBean extends City {
    private ArrayList<AreaBean> areas;

    public ArrayList<AreaBean> getAreas() {
        return areas;
    }
}
