/*
 * A category, pairing an id with its display name.
 */
package com.elritix.business.entity;

public class BusinessType {
    public String id;
    public String classifyName;
}
