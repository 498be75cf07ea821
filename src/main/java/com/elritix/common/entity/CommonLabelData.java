/*
 * Wraps a list of CommonLabel entries in the dataDictionaryList field.
 */
package com.elritix.common.entity;

import java.util.ArrayList;

/**
 * 通用标签数据
 */
public class CommonLabelData {
    public ArrayList<CommonLabel> dataDictionaryList;
}
