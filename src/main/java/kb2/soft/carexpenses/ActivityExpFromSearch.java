/*
 * Shows search results as an expense list inside a toolbar screen. onCreate applies the saved
 * theme, titles the toolbar with the search-results string and adds an up arrow. On first creation
 * only, it adds a FragmentItems built for the search-expenses place into the frame container. The
 * up arrow finishes the activity, and each resume sends a screen view to the analytics tracker.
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

import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.fragments.FragmentItems;
import kb2.soft.carexpenses.obj.menu.Place;

public class ActivityExpFromSearch extends AppCompatActivity  {

    /**
     * Set in onCreate before any onResume, which reads it to report screen views.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate so the chosen theme applies to the inflated layout.
        setTheme(AppConst.theme_id[AppSett.theme]);
        super.onCreate(savedInstanceState);

        // The cast relies on the application object being an ApplicationAnalytics.
        ApplicationAnalytics application = (ApplicationAnalytics) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.fragment_toolbar_parent);

        Toolbar toolBar = findViewById(R.id.toolbar);
        // If the toolbar or action bar is missing, the title and up arrow are skipped instead of
        // failing.
        if (toolBar != null) {
            setSupportActionBar(toolBar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.search_results);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_revers);
            }
        }

        // On recreation the fragment manager restores the existing fragment, so adding is limited
        // to the first creation to avoid duplicates.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragTransaction = fm.beginTransaction();
            // FragmentItems does not read this flag; its setArguments carries the place from
            // getInstance over. Arguments are attached before the transaction adds the fragment.
            Bundle bundle = new Bundle();
            bundle.putBoolean("shouldYouCreateAChildFragment", true);
            Fragment fragment = FragmentItems.getInstance(Place.F_SUB_EXPENSES_AT_SEARCH.getValue());
            fragment.setArguments(bundle);
            fragTransaction.add(R.id.frame_container, fragment);
            fragTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // Returning true consumes the up click after closing this screen; any other item returns
        // false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        }

        return result;
    }

    @Override
    public void onResume() {
        // The screen name goes on the shared tracker first, so the hit sent next is tagged with
        // it; this runs on every resume.
        mTracker.setScreenName("ActivityExpFromSearch");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
