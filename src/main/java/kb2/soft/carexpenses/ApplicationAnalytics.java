package kb2.soft.carexpenses;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class ApplicationAnalytics extends Application {

    private Tracker mTracker;

    // One tracker for the whole app, made on first use.
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
