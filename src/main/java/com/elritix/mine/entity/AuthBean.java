/*
 * Public-field data holder with no behavior: two strings and a long endTime.
 */
package com.elritix.mine.entity;

public class AuthBean {
    public String name;
    public String paperId;
    public long endTime;
}
