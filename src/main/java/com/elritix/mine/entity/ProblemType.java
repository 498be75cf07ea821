/*
 * Public-field holder that groups ProblemBean entries under a type id and name.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class ProblemType {
    public String questionsTypeId;
    public String questionsTypeName;
    public ArrayList<ProblemBean> frequentlyEntityList;
}
