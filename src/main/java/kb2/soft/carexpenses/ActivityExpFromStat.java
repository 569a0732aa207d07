/*
 * Lists the expenses behind a statistics entry, titled from the shared AddData.PAT. onCreate
 * applies the saved theme and sets a toolbar with PAT's name, its comment as subtitle when
 * present, and an up arrow. On first creation it adds a FragmentItems for the statistics place.
 * The up arrow finishes the activity, and each resume sends an analytics screen view.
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
import kb2.soft.carexpenses.fragments.FragmentItems;
import kb2.soft.carexpenses.obj.menu.Place;

public class ActivityExpFromStat extends AppCompatActivity {

    /**
     * Filled in onCreate from the application's default tracker and used in onResume.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated later take its
        // styling.
        setTheme(AppConst.theme_id[AppSett.theme]);
        super.onCreate(savedInstanceState);

        ApplicationAnalytics application = (ApplicationAnalytics) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.fragment_toolbar_parent);
        Toolbar toolBar = findViewById(R.id.toolbar);
        if (toolBar != null) {
            setSupportActionBar(toolBar);
            if (getSupportActionBar() != null) {
                // The title and subtitle come from AddData.PAT, which must already be set when
                // this screen opens.
                getSupportActionBar().setTitle(AddData.PAT.NAME);
                // An empty comment leaves the toolbar without a subtitle line instead of showing a
                // blank one.
                if (AddData.PAT.COMMENT.length() > 0) getSupportActionBar().setSubtitle(AddData.PAT.COMMENT);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_revers);
            }
        }
        // A non-null saved state means the fragment was restored along with the activity, so the
        // fragment is added only on first creation.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragTransaction = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("shouldYouCreateAChildFragment", true);
            // The statistics place value makes getInstance create the list variant for this
            // screen; the arguments are then attached before the add commits.
            Fragment fragment = FragmentItems.getInstance(Place.F_SUB_EXPENSES_AT_STAT.getValue());
            fragment.setArguments(bundle);
            fragTransaction.add(R.id.frame_container, fragment);
            fragTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // Only the up or home item is handled, by finishing the activity; anything else returns
        // false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        }

        return result;
    }

    @Override
    public void onResume() {
        // Because this runs in every onResume, each return to the screen records another view.
        mTracker.setScreenName("ActivityExpFromStat");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
