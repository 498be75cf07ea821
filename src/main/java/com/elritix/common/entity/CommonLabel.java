/*
 * Holds one data entry; toString returns dataValue, so the entry displays as that text.
 */
package com.elritix.common.entity;

public class CommonLabel {

    public int dataCord;
    public int dataDictionaryId; //id
    public String dataValue;     //数据内容


    @Override
    public String toString(){
        return dataValue;
    }

}
