package com.elritix.city.entity;

import java.util.ArrayList;

/**
 * Root of the city.json asset.
 */
public class Provices {
    private ArrayList<ProviceBean> provinces;

    public ArrayList<ProviceBean> getProvinces() {
        return provinces;
    }
}
