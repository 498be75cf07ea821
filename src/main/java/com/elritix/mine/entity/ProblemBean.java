/*
 * Public-field holder of four strings; ProblemType keeps lists of these.
 */
package com.elritix.mine.entity;

public class ProblemBean {
    public String questionsId;
    public String questionsTitle;
    public String answerContent;
    public String questionsTypeName;
}
