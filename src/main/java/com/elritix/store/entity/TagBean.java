/*
 * Pairs an int evaluateStore value with an int count.
 */
package com.elritix.store.entity;

public class TagBean {
    public int evaluateStore;
    public int count;
}
