/*
 * Date parsing, formatting and calendar arithmetic in the device's default time zone and locale.
 * Formatting goes through createFormatHolder, which builds a new ThreadLocal per call, so each
 * format call makes its own SimpleDateFormat and none is shared between threads.
 * formatRelativeTime turns a timestamp into minutes-ago or hours-ago text when it falls on the
 * current day and otherwise formats it with the given pattern. monthsBetween reuses formatMillis
 * and parseDate to cut both times down to their month.
 */
package com.elritix.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Returns null when the text does not fit the pattern, after printing the stack trace; callers
     * must handle that null.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String source, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatMillis(long millis, String format) {
        return formatDate(new Date(millis), format);
    }

    public static String formatDate(Date date, String format) {
        // A null date gives the literal "Unknown" instead of an exception.
        if (date == null) {
            return "Unknown";
        }
        // The holder is new on each call, so get() always runs initialValue and builds a fresh
        // formatter.
        SimpleDateFormat df = createFormatHolder(format).get();
        return df.format(date);
    }

    public static String formatRelativeDate(long millis) {
        // Relative text for the current day, otherwise year-month-day.
        return formatRelativeTime(millis, "yyyy-MM-dd");
    }

    /**
     * Same local day: whole hours since the time, or whole minutes when under an hour, with
     * minutes raised to at least 1; at 14:30, a time of 12:10 gives "2小时前" and one ten seconds ago
     * gives "1分钟前".
     */
    public static String formatRelativeTime(long millis, String format) {
        Date date = new Date(millis);
        Calendar currentCal = Calendar.getInstance();
        String currentShortStr = createFormatHolder("yyyy-MM-dd").get().format(currentCal.getTime());
        String dateShortStr = createFormatHolder("yyyy-MM-dd").get().format(date);
        if (currentShortStr.equals(dateShortStr)) {// 今天
            long hourLong = (currentCal.getTimeInMillis() - date.getTime()) / (1000 * 60 * 60);
            if (hourLong == 0) {// 一小时之内
                long minute = (currentCal.getTimeInMillis() - date.getTime()) / (1000 * 60);
                minute = Math.max(minute, 1);
                return minute + "分钟前";
            } else {
                return hourLong + "小时前";
            }
        } else {
            // Dividing millis by 86400000 counts UTC days, not local ones, so in UTC+8 a time at
            // 23:00 local and "now" at 07:00 local the next morning share a UTC day, gap is 0 and
            // the result is "8小时前".
            long currentLong = currentCal.getTimeInMillis() / (1000 * 60 * 60 * 24);
            long dateLong = date.getTime() / (1000 * 60 * 60 * 24);
            int gap = (int) (currentLong - dateLong);// 相隔天数
            if (gap == 0) {
                long hourLong = (currentCal.getTimeInMillis() - date.getTime()) / (1000 * 60 * 60);
                if (hourLong == 0) {// 一小时之内
                    long minute = (currentCal.getTimeInMillis() - date.getTime()) / (1000 * 60);
                    minute = Math.max(minute, 1);
                    return minute + "分钟前";
                } else {
                    return hourLong + "小时前";
                }
            } else {
                // Two or more UTC days apart, the time is shown in the caller's pattern.
                SimpleDateFormat df = createFormatHolder(format).get();
                return df.format(date);
            }
        }
    }

    /**
     * initialValue runs on the first get() of each new holder; a null format falls back to
     * SimpleDateFormat's default locale pattern.
     */
    private final static ThreadLocal<SimpleDateFormat> createFormatHolder(final String format) {
        ThreadLocal<SimpleDateFormat> holder = new ThreadLocal<SimpleDateFormat>() {
            protected SimpleDateFormat initialValue() {
                SimpleDateFormat sdf = null;
                if (format != null) {
                    sdf = new SimpleDateFormat(format);
                } else {
                    sdf = new SimpleDateFormat();
                }
                return sdf;
            }
        };
        return holder;
    }

    /**
     * Month is 1 to 12 and any other value returns 0; the caller supplies the leap flag, for
     * example from isLeapYear.
     */
    public static int daysInMonth(boolean leapYear, int month) {
        int days = 0;
        switch (month) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
            days = 31;
            break;
        case 4:
        case 6:
        case 9:
        case 11:
            days = 30;
            break;
        case 2:
            days = leapYear ? 29 : 28;
            break;
        }
        return days;
    }

    /**
     * @param year the year
     * @param month 1-12
     * @return 0 (sunday) - 6 (saturday)
     */
    public static int firstDayOfWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months run from 0, hence month - 1; DAY_OF_WEEK runs from 1 (Sunday) to 7, and
        // subtracting 1 gives the documented 0 to 6.
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static boolean isLeapYear(int year) {
        // A century year is leap only when divisible by 400, so 1900 is not a leap year and 2000
        // is.
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }

    public static int monthsBetween(long start, long end) {
        // Formatting to yyyy-MM and parsing back drops the day and time; a time in November of one
        // year and one in February of the next give (Y+1)*12+1 - (Y*12+10) = 3, in either argument
        // order because of Math.abs.
        String startStr = formatMillis(start, "yyyy-MM");
        String endStr = formatMillis(end, "yyyy-MM");
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.setTime(parseDate(startStr, "yyyy-MM"));
        endCal.setTime(parseDate(endStr, "yyyy-MM"));
        long startL = (startCal.get(Calendar.YEAR) * 12) + startCal.get(Calendar.MONTH);
        long endL = (endCal.get(Calendar.YEAR) * 12) + endCal.get(Calendar.MONTH);
        return Math.abs((int) (endL - startL));
    }

    /**
     * Returns 0 on a parse failure, the same value as the epoch itself, so callers cannot tell the
     * two apart.
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseMillis(String source, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        long time = 0;
        try {
            date = sdf.parse(source);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

}
