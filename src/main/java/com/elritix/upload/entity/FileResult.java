/*
 * Plain public-field holder of file id, user id, domain and path strings.
 */
package com.elritix.upload.entity;

public class FileResult {

    public String fileId;
    public String userId;
    public String domain;
    public String path;
}
