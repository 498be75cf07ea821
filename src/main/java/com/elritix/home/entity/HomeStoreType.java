/*
 * Holds a name and value pair as two strings, with no validation.
 */
package com.elritix.home.entity;

public class HomeStoreType {

    public String dictName;
    public String dictValue;
}
