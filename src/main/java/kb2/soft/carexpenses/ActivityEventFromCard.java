/*
 * Shows the events list for the card held in the shared AddData.cardEvents, or every event when no
 * card is set. onCreate applies the saved theme, sets a toolbar titled with the card caption and
 * an up arrow, and on first creation adds a FragmentEvents whose arguments carry the card's
 * parameter and start date. The up arrow closes the screen, and each resume reports a screen view
 * to the analytics tracker.
 */
package kb2.soft.carexpenses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.fragments.FragmentEvents;
import kb2.soft.carexpenses.obj.menu.Place;

public class ActivityEventFromCard extends AppCompatActivity {

    /**
     * Assigned in onCreate and used in onResume, which the lifecycle always runs after onCreate.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it; AppSett.theme must be a valid index into AppConst.theme_id.
        setTheme(AppConst.theme_id[AppSett.theme]);
        super.onCreate(savedInstanceState);

        // The cast needs the application object to be an ApplicationAnalytics, or it throws
        // ClassCastException.
        ApplicationAnalytics application = (ApplicationAnalytics) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.fragment_toolbar_parent);
        Toolbar toolBar = findViewById(R.id.toolbar);
        // If the layout has no toolbar, the screen still opens, only without a title or up arrow.
        if (toolBar != null) {
            setSupportActionBar(toolBar);
            if (getSupportActionBar() != null) {
                // This uses the same null test as the arguments below, so the title and the list
                // always agree on whether a card is in use.
                if (AddData.cardEvents != null) {
                    getSupportActionBar().setTitle(AddData.cardEvents.getCaption(this));
                } else {
                    getSupportActionBar().setTitle(R.string.events);
                }
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_revers);
            }
        }
        // A saved state means the activity is being recreated (for example after rotation), and
        // the fragment manager has already restored the fragment; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragTransaction = fm.beginTransaction();
            // Keys must match those FragmentEvents reads. The card parameter and start date come
            // from the selected card; without one, all events are shown.
            Bundle bundle = new Bundle();
            bundle.putBoolean("shouldYouCreateAChildFragment", true);
            bundle.putInt("place", Place.F_SUB_EVENTS_AT_HOME.getValue());
            // This flag tells the fragment whether the two card keys below are present, since they
            // are left out when there is no card.
            bundle.putBoolean("withCard", AddData.cardEvents != null);
            if (AddData.cardEvents != null) bundle.putInt("cardParam", AddData.cardEvents.getParam());
            if (AddData.cardEvents != null) bundle.putInt("cardDayCount", AddData.cardEvents.getStartDate());
            Fragment fragment = FragmentEvents.newInstance(bundle);
            fragTransaction.add(R.id.frame_container, fragment);
            fragTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // Only the up or home item is handled: it finishes this activity and returns true, and
        // every other item returns false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        }

        return result;
    }

    @Override
    public void onResume() {
        // The name is set before send so the hit is counted for this screen; the hit repeats on
        // every resume, including returns from other screens.
        mTracker.setScreenName("ActivityEventFromCard");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
