/*
 * One city as read back from the table; the two-argument constructor leaves pinyin null, and the
 * three-argument one chains to it and then sets pinyin.
 */
package com.elritix.city.entity;

/**
 * A row of the city table of CityDbHelper.
 */
public class CityDb {
    private String name;
    private String pinyin;
    private String cityCode;

    public CityDb(String name, String cityCode) {
        this.name = name;
        this.cityCode = cityCode;
    }

    public CityDb(String name, String pinyin, String cityCode) {
        this(name, cityCode);
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getCityCode() {
        return cityCode;
    }
}
