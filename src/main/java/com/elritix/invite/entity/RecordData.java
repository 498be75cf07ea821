/*
 * Holds two integer totals and a list of ExchangeGood entries.
 */
package com.elritix.invite.entity;

import java.util.ArrayList;

public class RecordData {
    public int totalExpenditure;
    public int totalIncome;
    public ArrayList<ExchangeGood> list;
}
