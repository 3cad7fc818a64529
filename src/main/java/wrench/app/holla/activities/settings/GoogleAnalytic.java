package wrench.app.holla.activities.settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import wrench.app.holla.helping_material.Common;

/**
 * The application class: Common's start-up plus one analytics tracker shared by every screen.
 */
public class GoogleAnalytic extends Common {

    /**
     * Placeholder like the GCM sender id; set the property id of the analytics account here.
     */
    private static final String TRACKING_ID = "YOUR_ANALYTICS_TRACKING_ID";

    private Tracker mTracker;

    /**
     * Created on first use, so screens that never track pay nothing.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
