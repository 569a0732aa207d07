package kb2.soft.carexpenses.common;

import android.Manifest;

import kb2.soft.carexpenses.R;

/**
 * Fixed values the screens and items share.
 */
public class AppConst {

    /** Indexed by AppSett.theme. */
    public static final int[] theme_id = {R.style.AppTheme, R.style.AppTheme_Dark};

    /** The colours a note or reminder may take, indexed by its COLOR. */
    public static final int[] color_list = {
            0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFFE53935, 0xFF8E24AA,
            0xFF00ACC1, 0xFFFDD835, 0xFF6D4C41, 0xFF757575, 0xFFD81B60};
    public static final int color_selection = 0xFF1E88E5;
    /** The first tank's fuel and the second's. */
    public static final int color_fuel_0 = 0xFF43A047;
    public static final int color_fuel_1 = 0xFFFB8C00;

    /** The permissions an image needs before it is opened from its stored file. */
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
