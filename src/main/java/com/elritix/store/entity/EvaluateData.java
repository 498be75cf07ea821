/*
 * Pairs a list of TagBean counts with a list of EvaluateBean reviews.
 */
package com.elritix.store.entity;

import java.util.ArrayList;

public class EvaluateData {
    public ArrayList<TagBean> evalutionStoreCounts;
    public ArrayList<EvaluateBean> evaluationStoreLists;
}
