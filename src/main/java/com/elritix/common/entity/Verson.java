/*
 * Holds version information for Android and iOS: download links, mandatory-update values, version
 * names or numbers, and a shared description and id.
 */
package com.elritix.common.entity;

public class Verson {

    public String androidDownloadLink;
    public int androidMandatoryUpdate;
    public String androidVersionsName;
    public int androidVersionsNumber;
    public String iosDownloadLink;
    public int iosMandatoryUpdate;
    public String iosVersionsNumber;

    public String versionsDescribe;
    public long versionsId;

}
