/*
 * Plain public-field holder of a user name, portrait string and double total.
 */
package com.elritix.tixian.entity;

public class TidianBean {

    public String userName;
    public String userPortrait;
    public double accountTotal;
}
