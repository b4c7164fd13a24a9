/*
 * Static helpers for epoch timestamps that accept either seconds or milliseconds: any value below
 * 1000000000000 is taken as seconds and multiplied by 1000, so 1500000000 and 1500000000000 give
 * the same instant.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Zeroes the hour, minute and second of both instants in the default time zone and returns
     * before minus after in milliseconds, so the result is positive when before falls on a later
     * day. A null argument throws NullPointerException on unboxing.
     */
    public static long dayDifferenceMillis(Long before, Long after) {
        Date d1 = new Date();
        Date d2 = new Date();
        if (before < 1000000000000L) {
            before = before * 1000;
        }
        if (after < 1000000000000L) {
            after = after * 1000;
        }
        d1.setTime(before);
        d1.setHours(0);
        d1.setMinutes(0);
        d1.setSeconds(0);
        d2.setTime(after);
        d2.setHours(0);
        d2.setMinutes(0);
        d2.setSeconds(0);
        return (d1.getTime() - d2.getTime());
    }

    public static String formatMonthDayTime(Long ms) {
        Date d1 = new Date();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
        if (ms < 1000000000000L) {
            ms = ms * 1000;
        }
        d1.setTime(ms);
        return df.format(d1);
    }
    public static String formatDateTime(Long ms) {
        Date d1 = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (ms < 1000000000000L) {
            ms = ms * 1000;
        }
        d1.setTime(ms);
        return df.format(d1);
    }

    public static String formatDate(Long ms) {
        Date d1 = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        if (ms < 1000000000000L) {
            ms = ms * 1000;
        }
        d1.setTime(ms);
        return df.format(d1);
    }


}
