package com.fennotix.common.util;

import java.util.Calendar;

/**
 * Date texts for the main screen's head.
 */
public class DateUtil {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private DateUtil() {
    }

    /**
     * Today's weekday, such as 星期三 on a Wednesday.
     */
    public static String getWeekOfDate() {
        return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
