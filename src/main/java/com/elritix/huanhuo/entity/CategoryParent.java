/*
 * Plain data holder for a top-level category and its list of sub-categories.
 */
package com.elritix.huanhuo.entity;

import java.util.ArrayList;

public class CategoryParent {

    public int id;
    public String ctyName;
    public ArrayList<CategoryChild> exchangeCategorys;
}
