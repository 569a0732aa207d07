/*
 * Converts between an amount of fuel or energy, a distance and a consumption rate, each in a unit
 * chosen by the user. Each public calc method takes two of the three and returns the third,
 * reading the unit codes from the static fields AppSett.CONSUMPTION_UNIT, VOLUME_UNIT and
 * MILEAGE_UNIT on every call. When the three codes form one of the listed direct pairings, the
 * result comes straight from MV (distance per amount) or V100M (amount per 100 distance).
 * Otherwise the inputs are converted to litres, kilometres and L/100km, the calculation is done in
 * those units, and the result is converted back. Zero or negative inputs give 0 instead of a
 * division by zero.
 */
package kb2.soft.carexpenses.tool;

import kb2.soft.carexpenses.common.AppSett;

public class UtilFuel {

    /**
     * Amount-unit codes compared against AppSett.VOLUME_UNIT; the same integers must be used
     * wherever the setting is stored. Any code not listed here falls through to the m3 branch in
     * getVolumeL and getVolumeFromL.
     */
    private static final int UNIT_VOLUME_L = 0;
    private static final int UNIT_VOLUME_G_USA = 1;
    private static final int UNIT_VOLUME_G_UK = 2;
    private static final int UNIT_VOLUME_KWH = 3;
    private static final int UNIT_VOLUME_KG = 4;
    private static final int UNIT_VOLUME_M3 = 5;

    /**
     * Distance-unit codes for AppSett.MILEAGE_UNIT; any value other than 0 is treated as miles by
     * getMileageKm and getMileageFromKm.
     */
    private static final int UNIT_MILEAGE_KM = 0;
    private static final int UNIT_MILEAGE_MI = 1;

    /**
     * Consumption-unit codes for AppSett.CONSUMPTION_UNIT, covering 0 to 19 with no gaps. MPGE has
     * no direct pairing in the calc methods, so it always takes the conversion path through
     * L/100km.
     */
    private static final int UNIT_CONSUMPTION_L100KM = 0;
    private static final int UNIT_CONSUMPTION_KML = 1;
    private static final int UNIT_CONSUMPTION_MPG_USA = 2;
    private static final int UNIT_CONSUMPTION_MPG_UK = 3;
    private static final int UNIT_CONSUMPTION_ML = 4;
    private static final int UNIT_CONSUMPTION_KWH100KM = 5;
    private static final int UNIT_CONSUMPTION_KWH100MI = 6;
    private static final int UNIT_CONSUMPTION_KMKWH = 7;
    private static final int UNIT_CONSUMPTION_MPKWH = 8;
    private static final int UNIT_CONSUMPTION_MPGE = 9;
    private static final int UNIT_CONSUMPTION_KG100KM = 10;
    private static final int UNIT_CONSUMPTION_KG100MI = 11;
    private static final int UNIT_CONSUMPTION_M3100KM = 12;
    private static final int UNIT_CONSUMPTION_M3100MI = 13;
    /**
     * MPKG is 15 and KMKG is 14, so the order of these declarations does not match the numeric
     * codes; switches and stored settings depend on the numbers, not the order.
     */
    private static final int UNIT_CONSUMPTION_MPKG = 15;
    private static final int UNIT_CONSUMPTION_KMKG = 14;
    private static final int UNIT_CONSUMPTION_KMM3 = 16;
    private static final int UNIT_CONSUMPTION_MPM3 = 17;
    private static final int UNIT_CONSUMPTION_KPG_USA = 18;
    private static final int UNIT_CONSUMPTION_KPG_UK = 19;

    /**
     * Parameters are (volume, mileage), but MV and V100M take (mileage, volume), so each call
     * below swaps them; keep that order when adding branches.
     */
    public static float calcConsumption(float volume, float mileage) {
        // Checked before any branch, so no later division sees a zero or negative input.
        if (volume <= 0 || mileage <= 0) return 0;
        // In a direct pairing the ratio is taken from the raw inputs. For 300 mi on 10 US gal with
        // MPG_USA, this gives exactly 30. The litre/km path would give about 29.97, because 235
        // does not exactly undo the 3.785 and 1.609 factors.
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_L100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_L
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPG_UK
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_UK
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPG_USA
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_USA
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KML
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_L
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_ML
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_L
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KPG_UK
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_UK
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KPG_USA
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_USA
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getConsumption(mileage, volume);

        // Electric, kg and m3 pairings follow the same split. Per-100 units such as kWh/100km use
        // V100M, and distance-per-amount units such as km/kWh use MV.
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KWH100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KWH100MI
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return V100M.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KMKWH
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPKWH
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getConsumption(mileage, volume);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KG100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KG100MI
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return V100M.getConsumption(mileage, volume);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_M3100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_M3100MI
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return V100M.getConsumption(mileage, volume);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KMKG
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPKG
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getConsumption(mileage, volume);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KMM3
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getConsumption(mileage, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPM3
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getConsumption(mileage, volume);

        // Fallback for mixed units. For 10 US gal over 200 km shown in L/100km, 10 becomes 37.85
        // L, V100M gives 37.85 × 100 / 200 = 18.925, and L100KM returns that number unchanged.
        float tempVolume = getVolumeL(volume, AppSett.VOLUME_UNIT);
        float tempMileage = getMileageKm(mileage, AppSett.MILEAGE_UNIT);
        float tempConsumption = V100M.getConsumption(tempMileage, tempVolume);
        // The L/100km value can only be 0 here if a conversion produced it, and
        // getConsumptionFromL100KM then returns 0 without dividing.
        return getConsumptionFromL100KM(tempConsumption, AppSett.CONSUMPTION_UNIT);
    }

    /**
     * Gets the amount needed for a distance at a consumption rate. MV.getVolume and
     * V100M.getVolume both take (consumption, mileage), in the same order as the parameters here.
     */
    public static float calcVolume(float mileage, float consumption) {
        // A zero consumption would make the MV branches divide by zero and the V100M branches
        // return 0, so both cases are rejected together.
        if (consumption <= 0 || mileage <= 0) return 0;
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_L100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_L
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPG_UK
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_UK
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPG_USA
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_USA
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KML
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_L
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_ML
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_L
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KPG_UK
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_UK
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KPG_USA
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_USA
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getVolume(consumption, mileage);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KWH100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KWH100MI
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return V100M.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KMKWH
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPKWH
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getVolume(consumption, mileage);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KG100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KG100MI
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return V100M.getVolume(consumption, mileage);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_M3100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_M3100MI
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return V100M.getVolume(consumption, mileage);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KMKG
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPKG
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getVolume(consumption, mileage);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KMM3
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getVolume(consumption, mileage);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPM3
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getVolume(consumption, mileage);

        // Fallback for mixed units. For 30 MPG_USA over 100 km in litres, consumption becomes 235
        // / 30 ≈ 7.833 L/100km, V100M gives 100 × 7.833 / 100 ≈ 7.833 L, and the L branch returns
        // it unchanged.
        float tempConsumption = getConsumptionL100KM(consumption, AppSett.CONSUMPTION_UNIT);
        float tempMileage = getMileageKm(mileage, AppSett.MILEAGE_UNIT);
        float tempVolume = V100M.getVolume(tempConsumption, tempMileage);
        // Converts litres back to the chosen amount unit, so the result is in the same unit the
        // user entered fuel in.
        return getVolumeFromL(tempVolume, AppSett.VOLUME_UNIT);
    }

    /**
     * Gets the distance coverable with an amount at a consumption rate. MV.getMileage and
     * V100M.getMileage take (consumption, volume), so the arguments are swapped relative to this
     * method's parameters.
     */
    public static float calcMileage(float volume, float consumption) {
        // With either input at zero or below there is no meaningful distance, and the V100M
        // division is never reached.
        if (consumption <= 0 || volume <= 0) return 0;
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_L100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_L
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPG_UK
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_UK
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPG_USA
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_USA
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KML
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_L
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_ML
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_L
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KPG_UK
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_UK
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KPG_USA
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_G_USA
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getMileage(consumption, volume);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KWH100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KWH100MI
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return V100M.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KMKWH
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPKWH
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KWH
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getMileage(consumption, volume);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KG100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KG100MI
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return V100M.getMileage(consumption, volume);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_M3100KM
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return V100M.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_M3100MI
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return V100M.getMileage(consumption, volume);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KMKG
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPKG
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_KG
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getMileage(consumption, volume);

        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_KMM3
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_KM) return MV.getMileage(consumption, volume);
        if (AppSett.CONSUMPTION_UNIT == UNIT_CONSUMPTION_MPM3
                && AppSett.VOLUME_UNIT == UNIT_VOLUME_M3
                && AppSett.MILEAGE_UNIT == UNIT_MILEAGE_MI) return MV.getMileage(consumption, volume);

        // Fallback for mixed units. For 40 L at 8 L/100km with distance in miles, V100M gives 40 ×
        // 100 / 8 = 500 km, and getMileageFromKm turns that into 500 / 1.609 ≈ 310.75 mi.
        float tempVolume = getVolumeL(volume, AppSett.VOLUME_UNIT);
        float tempConsumption = getConsumptionL100KM(consumption, AppSett.CONSUMPTION_UNIT);
        float tempMileage = V100M.getMileage(tempConsumption, tempVolume);
        return getMileageFromKm(tempMileage, AppSett.MILEAGE_UNIT);
    }

    /**
     * Groups amount units by kind. Returns 0 for litres, both gallons and any unknown code, 1 for
     * kWh, and 2 for both kg and m3. Callers get a group index, not a unit code.
     */
    public static int defineConsumptionTypeArray(int VOLUME_UNIT) {
        switch (VOLUME_UNIT) {
            case UNIT_VOLUME_L:
                return 0;
            case UNIT_VOLUME_G_USA:
                return 0;
            case UNIT_VOLUME_G_UK:
                return 0;
            case UNIT_VOLUME_KWH:
                return 1;
            case UNIT_VOLUME_KG:
                return 2;
            case UNIT_VOLUME_M3:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Turns L/100km into the target unit. Distance-per-amount units divide a constant by the
     * input, and per-100-distance units multiply by a factor. For 8 L/100km, KML gives 100 / 8 =
     * 12.5, MPG_USA gives 235 / 8 = 29.375, and KWH100KM gives 8 × 8.98 = 71.84.
     */
    private static float getConsumptionFromL100KM(float L100KMconsumption, int CONSUMPTION_UNIT) {
        // Guards the reciprocal branches below against dividing by zero.
        if (L100KMconsumption <= 0) return 0;
        switch (CONSUMPTION_UNIT) {
            case UNIT_CONSUMPTION_L100KM:
                return L100KMconsumption;
            case UNIT_CONSUMPTION_KML:
                return 100 / L100KMconsumption;
            case UNIT_CONSUMPTION_MPG_USA:
                return 235 / L100KMconsumption;
            case UNIT_CONSUMPTION_MPG_UK:
                return 282 / L100KMconsumption;
            case UNIT_CONSUMPTION_ML:
                return 62.150406f / L100KMconsumption;
            case UNIT_CONSUMPTION_KWH100KM:
                return L100KMconsumption * 8.98f;
            case UNIT_CONSUMPTION_KWH100MI:
                // The factor equals 8.98 × 1.609, the amount factor times the km-per-mile factor,
                // which matches the two divisions in the reverse method.
                return L100KMconsumption * 14.448819f;
            case UNIT_CONSUMPTION_KMKWH:
                return 11.13f / L100KMconsumption;
            case UNIT_CONSUMPTION_MPKWH:
                return 6.9173403f / L100KMconsumption;
            case UNIT_CONSUMPTION_KPG_USA:
                return 378.115f / L100KMconsumption;
            case UNIT_CONSUMPTION_KPG_UK:
                return 453.758f / L100KMconsumption;
            case UNIT_CONSUMPTION_MPGE:
                // 33.7 kWh per US gallon over kWh per mile: 3370 / 14.448819 ≈ 233.23706.
                return 233.23706f / L100KMconsumption;
            case UNIT_CONSUMPTION_KG100KM:
                return L100KMconsumption * 0.415f;
            case UNIT_CONSUMPTION_KG100MI:
                return L100KMconsumption * 0.667735f;
            case UNIT_CONSUMPTION_M3100KM:
                return L100KMconsumption * 0.7168f;
            case UNIT_CONSUMPTION_M3100MI:
                return L100KMconsumption * 1.1533312f;
            case UNIT_CONSUMPTION_KMKG:
                return 241f / L100KMconsumption;
            case UNIT_CONSUMPTION_MPKG:
                return 149.78247f / L100KMconsumption;
            case UNIT_CONSUMPTION_KMM3:
                return 139.5f / L100KMconsumption;
            case UNIT_CONSUMPTION_MPM3:
            // Any consumption code not matched above, including an unknown one, is converted as
            // MPM3.
            default:
                return 86.699814f / L100KMconsumption;
        }
    }

    /**
     * Inverse of getConsumptionFromL100KM. A reciprocal form such as 100 / x undoes itself, so
     * those branches reuse the same constants, while the per-100 branches divide instead of
     * multiplying. For 12.5 km/L, KML gives 100 / 12.5 = 8 L/100km again.
     */
    private static float getConsumptionL100KM(float AddedUnitConsumption, int CONSUMPTION_UNIT) {
        if (AddedUnitConsumption <= 0) return 0;
        switch (CONSUMPTION_UNIT) {
            case UNIT_CONSUMPTION_L100KM:
                return AddedUnitConsumption;
            case UNIT_CONSUMPTION_KML:
                return 100 / AddedUnitConsumption;
            case UNIT_CONSUMPTION_MPG_USA:
                return 235 / AddedUnitConsumption;
            case UNIT_CONSUMPTION_MPG_UK:
                return 282 / AddedUnitConsumption;
            case UNIT_CONSUMPTION_ML:
                return 62.150406f / AddedUnitConsumption;
            case UNIT_CONSUMPTION_KWH100KM:
                return AddedUnitConsumption / 8.98f;
            case UNIT_CONSUMPTION_KWH100MI:
                // Dividing by 8.98 and then by 1.609 reverses the single 14.448819 multiplication
                // in getConsumptionFromL100KM. The same pattern holds for the kg and m3
                // per-100-mile branches.
                return AddedUnitConsumption / 8.98f / 1.609f;
            case UNIT_CONSUMPTION_KMKWH:
                return 11.13f / AddedUnitConsumption;
            case UNIT_CONSUMPTION_MPKWH:
                return 6.9173403f / AddedUnitConsumption;
            case UNIT_CONSUMPTION_KPG_USA:
                return 378.115f / AddedUnitConsumption;
            case UNIT_CONSUMPTION_KPG_UK:
                return 453.758f / AddedUnitConsumption;
            case UNIT_CONSUMPTION_MPGE:
                return 233.23706f / AddedUnitConsumption;
            case UNIT_CONSUMPTION_KG100KM:
                return AddedUnitConsumption / 0.415f;
            case UNIT_CONSUMPTION_KG100MI:
                return AddedUnitConsumption / 0.415f / 1.609f;
            case UNIT_CONSUMPTION_M3100KM:
                return AddedUnitConsumption / 0.7168f;
            case UNIT_CONSUMPTION_M3100MI:
                return AddedUnitConsumption / 0.7168f / 1.609f;
            case UNIT_CONSUMPTION_KMKG:
                return 241f / AddedUnitConsumption;
            case UNIT_CONSUMPTION_MPKG:
                return 149.78247f / AddedUnitConsumption;
            case UNIT_CONSUMPTION_KMM3:
                return 139.5f / AddedUnitConsumption;
            case UNIT_CONSUMPTION_MPM3:
            // As in getConsumptionFromL100KM, an unknown code is read as MPM3, so both directions
            // agree on the fallback.
            default:
                return 86.699814f / AddedUnitConsumption;
        }
    }

    /**
     * Converts kilometres to the chosen distance unit. For 500 km in miles, 500 / 1.609 ≈ 310.75;
     * any code other than KM is treated as miles.
     */
    private static float getMileageFromKm(float KmMileage, int MILEAGE_UNIT) {
        if (KmMileage <= 0) return 0;
        switch (MILEAGE_UNIT) {
            case UNIT_MILEAGE_KM:
                return KmMileage;
            case UNIT_MILEAGE_MI:
            default:
                return KmMileage / 1.609f;
        }
    }

    /**
     * Converts an entered distance to kilometres, the reverse of getMileageFromKm. For 100 mi, 100
     * × 1.609 = 160.9 km.
     */
    private static float getMileageKm(float AddedUnitMileage, int MILEAGE_UNIT) {
        if (AddedUnitMileage <= 0) return 0;
        switch (MILEAGE_UNIT) {
            case UNIT_MILEAGE_KM:
                return AddedUnitMileage;
            case UNIT_MILEAGE_MI:
            default:
                return AddedUnitMileage * 1.609f;
        }
    }

    /**
     * Converts litres to the chosen amount unit, using the same factors as getVolumeL in the
     * opposite direction. For 37.85 L in US gallons, 37.85 / 3.785 = 10.
     */
    private static float getVolumeFromL(float Volume, int VOLUME_UNIT) {
        if (Volume <= 0) return 0;
        switch (VOLUME_UNIT) {
            case UNIT_VOLUME_L:
                return Volume;
            case UNIT_VOLUME_G_USA:
                return Volume / 3.785f;
            case UNIT_VOLUME_G_UK:
                return Volume / 4.546f;
            case UNIT_VOLUME_KWH:
                return Volume * 8.98f;
            case UNIT_VOLUME_KG:
                return Volume * 0.415f;
            case UNIT_VOLUME_M3:
            default:
                // Undoes the m3 branch of getVolumeL: 1 L is 0.7168 m3, as in the consumption
                // units.
                return Volume * 0.7168f;
        }
    }

    /**
     * Converts an entered amount to litres. For 89.8 kWh, 89.8 / 8.98 = 10 L, and for 10 UK gal,
     * 10 × 4.546 = 45.46 L. An unknown code is treated as m3.
     */
    private static float getVolumeL(float AddedUnitVolume, int VOLUME_UNIT) {
        if (AddedUnitVolume <= 0) return 0;
        switch (VOLUME_UNIT) {
            case UNIT_VOLUME_L:
                return AddedUnitVolume;
            case UNIT_VOLUME_G_USA:
                return AddedUnitVolume * 3.785f;
            case UNIT_VOLUME_G_UK:
                return AddedUnitVolume * 4.546f;
            case UNIT_VOLUME_KWH:
                return AddedUnitVolume / 8.98f;
            case UNIT_VOLUME_KG:
                return AddedUnitVolume / 0.415f;
            case UNIT_VOLUME_M3:
            default:
                return AddedUnitVolume / 0.7168f;
        }
    }


    // region MILEAGE/VOLUME
    private static class MV
    {
        // GET MILEAGE
        private static float getMileage(float consumption, float volume) {
            // Distance-per-amount rate times amount. For 12.5 km/L and 40 L, the result is 500 km.
            return consumption * volume;
        }
        // GET VOLUME
        private static float getVolume(float consumption, float mileage) {
            // The guard repeats the callers' check, so the method gives 0 even when called on its
            // own. For 500 km at 12.5 km/L, the result is 40 L.
            return consumption > 0 ? mileage / consumption : 0;
        }
        // GET CONSUMPTION
        private static float getConsumption(float mileage, float volume) {
            // Distance per unit of amount. For 500 km on 40 L, the result is 12.5 km/L.
            return volume > 0 ? mileage / volume : 0;
        }
    }
    // endregion

    // region VOLUME/MILEAGE
    private static class V100M
    {
        // GET MILEAGE
        private static float getMileage(float consumption, float volume) {
            // Amount per 100 distance turned into distance. For 40 L at 8 L/100km, 40 × 100 / 8 =
            // 500 km.
            return consumption > 0 ? volume * 100 / consumption : 0;
        }
        // GET VOLUME
        private static float getVolume(float consumption, float mileage) {
            // Needs no guard because it only multiplies. For 500 km at 8 L/100km, 500 × 8 / 100 =
            // 40 L.
            return mileage * consumption / 100;
        }
        // GET CONSUMPTION
        private static float getConsumption(float mileage, float volume) {
            // Amount per 100 distance. For 40 L over 500 km, 40 × 100 / 500 = 8 L/100km.
            return mileage > 0 ? volume * 100 / mileage : 0;
        }
    }
    // endregion
}
