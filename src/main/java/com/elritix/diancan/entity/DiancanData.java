/*
 * Plain holder pairing a list of MenuBean dinner products with a list of ClassifyBean categories.
 */
package com.elritix.diancan.entity;

import com.elritix.shop.entity.ClassifyBean;

import java.util.ArrayList;

public class DiancanData {
      public ArrayList<MenuBean> dinnerProducts;
      public ArrayList<ClassifyBean> categoryList;
}
