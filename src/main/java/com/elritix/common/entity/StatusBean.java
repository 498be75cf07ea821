/*
 * Holds an integer status together with a message string.
 */
package com.elritix.common.entity;

public class StatusBean {

    public int status;
    public String message;

}
