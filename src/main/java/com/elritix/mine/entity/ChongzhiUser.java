/*
 * Public-field data holder with no behavior: an id plus three contact strings.
 */
package com.elritix.mine.entity;

public class ChongzhiUser {
    public String id;

    public String contactName;

    public String contactPhone;

    public String contactExpain;

}
