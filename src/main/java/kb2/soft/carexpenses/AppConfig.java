package kb2.soft.carexpenses;

/**
 * Flags of the build: pro unlocks the paid features, dev the developer ones. Both start off;
 * ActivitySettings.readPreferenceFlags reads them from the preferences.
 */
public class AppConfig {

    public static boolean pro = false;
    public static boolean dev = false;
}
