/*
 * One review record: reviewer fields, an int evaluateStore value, content text, an image string
 * and a long time.
 */
package com.elritix.store.entity;

public class EvaluateBean {
    public String userId;
    public String userPortrait;
    public String userName;
    public int evaluateStore;
    public String evaluateContent;
    public String evaluateImgs;
    public long evaluateTime;
}
