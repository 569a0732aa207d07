package kb2.soft.carexpenses.tool;

import java.util.Calendar;
import java.util.Locale;

public class UtilString {

    /** Export cells are followed by this separator; the last cell of a line is not. */
    private static final String FIELD_SEPARATOR = " \t";

    /** One export cell: the column name in a header line, else the value. */
    public static String getField(String name, int value, boolean header) {
        return getFieldLast(name, value, header) + FIELD_SEPARATOR;
    }

    public static String getField(String name, long value, boolean header) {
        return (header ? name : String.valueOf(value)) + FIELD_SEPARATOR;
    }

    public static String getField(String name, float value, boolean header) {
        return getFieldLast(name, value, header) + FIELD_SEPARATOR;
    }

    public static String getField(String name, String value, boolean header) {
        return (header ? name : value) + FIELD_SEPARATOR;
    }

    public static String getFieldLast(String name, int value, boolean header) {
        return header ? name : String.valueOf(value);
    }

    public static String getFieldLast(String name, float value, boolean header) {
        return header ? name : String.valueOf(value);
    }

    /** Turns the file's decimal separator into the "." that Float.parseFloat reads. */
    public static String replaceSeparator(String value, String separator) {
        return value.replace(separator, ".");
    }

    /**
     * Formats by AppSett.date_format: 0 dd mm yyyy, 1 mm dd yyyy, 2 yyyy mm dd, 3 dd mm yy, joined
     * by separator. Example: 15 March 2024, format 0 and "." give "15.03.2024".
     */
    public static String DateFormat(Calendar cal, int format, String separator) {
        String d = String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH));
        String m = String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1);
        String y = String.format(Locale.US, "%04d", cal.get(Calendar.YEAR));
        switch (format) {
            case 1:
                return m + separator + d + separator + y;
            case 2:
                return y + separator + m + separator + d;
            case 3:
                return d + separator + m + separator + y.substring(2);
            default:
                return d + separator + m + separator + y;
        }
    }

    public static String DateFormat(int date, int format, String separator) {
        return DateFormat(UtilCalendar.getDate(date), format, separator);
    }

    /**
     * Rounds to decimals places and groups the thousands. Example: 1234567.891 with 2, "," and
     * " " gives "1 234 567,89".
     */
    public static String FloatFormatString(float value, int decimals, String separator, String thousands) {
        String s = String.format(Locale.US, "%." + decimals + "f", value);
        String sign = s.startsWith("-") ? "-" : "";
        if (sign.length() > 0) s = s.substring(1);
        int dot = s.indexOf('.');
        String whole = dot < 0 ? s : s.substring(0, dot);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0) sb.append(thousands);
            sb.append(whole.charAt(i));
        }
        return sign + sb + (dot < 0 ? "" : separator + s.substring(dot + 1));
    }

    /** The entered text trimmed, or fallback when nothing is left. */
    public static String ParseString(String text, String fallback) {
        String value = text.trim();
        return value.length() > 0 ? value : fallback;
    }

    public static String ParseString(String text) {
        return ParseString(text, "");
    }

    /** The entered whole number, or 0 when the text holds none. */
    public static int ParseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The entered whole number, or fallback when the text holds none. */
    public static int ParseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The entered decimal number, or fallback when the text holds none. */
    public static float ParseFloat(String text, float fallback) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Drops the trailing zeros of a decimal, and the point when nothing follows: "12.50" gives "12.5", "12.0" gives "12". */
    public static String CleanDigit(String value) {
        if (value.contains(".")) {
            value = value.replaceAll("0+$", "");
            if (value.endsWith(".")) value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /** Reads a list written as "a; b; c", e.g. "3; 5" gives {3, 5}. */
    public static int[] ParserLineIntValues(String line) {
        String[] parts = line.split(";");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Integer.parseInt(parts[i].trim());
        return values;
    }

    public static float[] ParserLineFloatValues(String line, String separator) {
        String[] parts = line.split(";");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(replaceSeparator(parts[i].trim(), separator));
        return values;
    }
}
