package kb2.soft.carexpenses.tool;

/**
 * Mileage estimates for expenses entered without one.
 */
public class UtilExp {

    /**
     * The mileage on date, taken on the straight line between (date1, mil1) and (date2, mil2) by
     * calendar days: 1000 on the 1st and 1300 on the 31st give 1150 on the 16th. Equal dates give
     * mil1.
     */
    public static int getMiddleMileage(int mil1, int date1, int mil2, int date2, int date) {
        int days = UtilCalendar.CalcDayDiff(date1, date2);
        if (days == 0) return mil1;
        return Math.round(mil1 + (float) (mil2 - mil1) * UtilCalendar.CalcDayDiff(date1, date) / days);
    }
}
