/*
 * Plain data holder for a sub-category, carrying its parent's id and name.
 */
package com.elritix.huanhuo.entity;

public class CategoryChild {

    public int pid;
    public int id;
    public String pidName;
    public String ctyName;
}
