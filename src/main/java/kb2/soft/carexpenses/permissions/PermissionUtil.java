package kb2.soft.carexpenses.permissions;

import android.content.pm.PackageManager;

public class PermissionUtil {

    /** True when the request returned results and every permission in it was granted. */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
