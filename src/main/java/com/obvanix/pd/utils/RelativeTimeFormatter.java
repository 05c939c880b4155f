/*
 * Turns a millisecond timestamp into a relative label, such as just now, minutes or hours ago,
 * yesterday or a few days ago, when it falls in the current year. Older dates show month-day, and
 * other years show the full date.
 */
package com.obvanix.pd.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeTimeFormatter {

    private static final Long secondsPerMinute = 60L;
    private static final Long secondsPerHour = secondsPerMinute * 60;
    private static final Long secondsPerDay = secondsPerHour * 24;


    private static String formatMonthDay(Date d){
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat formater = new SimpleDateFormat("MM-dd");
        return formater.format(d);
    }

    private static String formatFullDate(Date d){
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
        return formater.format(d);
    }

    public static String formatRelativeTime(Date currentTime, long time) {
        StringBuffer timeStr = new StringBuffer("");
        try {
            Date date = new Date(time);

            // Only the calendar years are compared, so a timestamp from the previous year shows
            // the full date even if it is only minutes old.
            if (date.getYear() == currentTime.getYear()) {
                // lt is the elapsed time in whole seconds; a future timestamp makes it negative
                // and falls into the first branch.
                long lt = (currentTime.getTime() - date.getTime()) / 1000;
                if (lt < secondsPerMinute) { //小于一分钟
                    timeStr.append("刚刚");
                } else if (lt < secondsPerHour) { // 小于一小时
                    // 90 seconds gives 90 / 60 = 1 minute, and 7200 seconds gives 7200 / 3600 = 2
                    // hours.
                    timeStr.append(lt/secondsPerMinute).append("分钟前");
                } else if (lt< secondsPerDay) { // 小于一天
                    timeStr.append(lt/secondsPerHour).append("小时前");
                } else if (lt< secondsPerDay * 2) { //小于两天
                    timeStr.append("昨天");
                } else if (lt< secondsPerDay * 3) {
                    timeStr.append("1天前");
                } else if (lt < secondsPerDay * 4) {
                    timeStr.append("2天前");
                } else if (lt< secondsPerDay * 5) {
                    timeStr.append("3天前");
                } else {
                    timeStr.append(formatMonthDay(date));
                }
            } else {
                timeStr.append(formatFullDate(date));
            }
        } catch (Exception e) {
            // Any exception, such as a null currentTime, leaves the buffer empty, so "" is
            // returned.
            e.printStackTrace();
        }
        return timeStr.toString();
    }
}
