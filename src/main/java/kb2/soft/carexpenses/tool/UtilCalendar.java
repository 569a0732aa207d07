package kb2.soft.carexpenses.tool;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Dates are stored as int yyyyMMdd, e.g. 20240315 for 15 March 2024.
 */
public class UtilCalendar {

    /** The day at midnight, local time. */
    public static Calendar getDate(int date) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return cal;
    }

    public static int getDate(Calendar cal) {
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    /** Whole days from from to to, the time of day left out: positive when to is later. */
    public static int CalcDayDiff(Calendar from, Calendar to) {
        return (int) (getDayNumber(to) - getDayNumber(from));
    }

    public static int CalcDayDiff(int from, int to) {
        return CalcDayDiff(getDate(from), getDate(to));
    }

    /** Whole days from from to today. */
    public static int CalcLastDayDiff(Calendar from) {
        return CalcDayDiff(from, Calendar.getInstance());
    }

    private static long getDayNumber(Calendar cal) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L;
    }
}
