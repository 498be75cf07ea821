package com.elritix.util;

import java.text.DecimalFormat;

public class NumberFormatUtils {

    /**
     * 格式化数字
     * 
     * @param number 数字对象
     * @param format 格式化公式
     * @return String 内容
     */
    public static String format(double number, String format) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(number);
    }

    /**
     * 格式化距离
     * 
     * @param number 距离 （小于1KM，使用米 大于等于1KM，使用千米）
     * @return String 内容
     */
    public static String formatDistance(double number) {
        String format;
        if (number >= 1000) {
            number = number / 1000;
            format = "#0.00km";
        } else {
            format = "#0.00m";
        }
        return format(number, format);
    }

    /**
     * 格式化价格
     * 
     * @param number 数字对象
     * @return String 保留两位小数
     */
    public static String formatPrice(double number) {
        return format(number, "#0.00");
    }
    
    /**
     * 保留1位小数 
     * 
     * @param number
     * @return
     */
    public static String formatOneDecimal(double number) {
        return format(number, "#0.0");
    }
}
