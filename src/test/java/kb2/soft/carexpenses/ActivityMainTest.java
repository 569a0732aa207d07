/*
 * Starts ActivityMain with Robolectric and checks that its toolbar title equals the app_name
 * string.
 */
package kb2.soft.carexpenses;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void startsWithItsToolbarTitle() {
        // setup() carries the activity through create, start and resume, so the toolbar title is
        // already set.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
    }
}
