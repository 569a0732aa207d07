// Stand-in for the store's in-app billing, which no registry serves here: every purchase answers
// unpaid, so nothing unlocks the pro version.
package billing;

import android.app.Activity;

public class Billing {

    /** Asks for the purchase of the pro version; returns whether it was paid: never. */
    public static boolean purchase(Activity activity) {
        return false;
    }
}
