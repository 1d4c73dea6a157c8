package com.draradex.core.helpers;

import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    /**
     * The same local time one calendar day later.
     */
    public static Date addDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }
}
