package com.calbevel.facedate.util;

import android.text.format.DateUtils;

public class TimeUtils {

    /**
     * @return how long ago the time was, in words, e.g. "5 minutes ago"
     */
    public static String timeWithWords(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
