/*
 * Returns the upper-cased first character of a name when it is a Latin letter, and "定位" for empty
 * input or any other first character.
 */
package com.elritix.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class LetterUtils {

    /**
     * 获取首字母
     * 
     * @param name  字符串
     * @return String 首字符为字母时返回其大写形式，否则返回"定位"
     */
    public static String firstLetter(String name) {
        String result = "";
        if (TextUtils.isEmpty(name)) {
            return "定位";
        }
        // Only the first character is tested: "beijing" gives "B", while "上海" and "0abc" both give
        // "定位".
        String first = name.substring(0, 1); //获取首字符
        Pattern pattern = Pattern.compile("^[A-Za-z]+$"); //正则判断
        if (pattern.matcher(first).matches()) {
            result = first.toUpperCase();
        } else {
            if ("0".equals(first)) {
                return "定位";
            }
            result = "定位";
        }
        return result;
    }
}
