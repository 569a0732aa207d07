package kb2.soft.carexpenses.tool;

import java.util.Calendar;

/** The older names of helpers that ExportImportDB and DialogPopupNotify call. */
public class BK {

    /** The day as int yyyyMMdd, e.g. 20240315, for the names of backup folders. */
    public static int getDate(Calendar cal) {
        return UtilCalendar.getDate(cal);
    }

    /** Puts pad before s until it has len characters: "7", 2, "0" gives "07". */
    public static String CorrectLengthBefore(String s, int len, String pad) {
        while (s.length() < len) {
            s = pad + s;
        }
        return s;
    }

    /** A yyyyMMdd date as text, as UtilString.DateFormat gives it. */
    public static String DateFormat(int date, int format, String separator) {
        return UtilString.DateFormat(date, format, separator);
    }
}
