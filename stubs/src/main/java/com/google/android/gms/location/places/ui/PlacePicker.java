// Stand-in for Play services' PlacePicker. IntentBuilder.build() makes the picker intent (action
// com.google.android.gms.location.places.ui.PICK_PLACE) and throws
// GooglePlayServicesNotAvailableException when no activity on the device answers it;
// getPlace() reads the picked place from the result intent's string extra `place_name`.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlacePicker {

    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final String EXTRA_PLACE_NAME = "place_name";
    /** ConnectionResult.SERVICE_MISSING. */
    private static final int SERVICE_MISSING = 1;

    public static class IntentBuilder {

        private final Intent intent = new Intent(ACTION_PICK_PLACE);

        public IntentBuilder() {
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Only whether an activity answers the intent is checked, so the repairable exception
            // is never thrown here, unlike Play services, which throws it when an update is
            // needed.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
            }
            return new Intent(intent);
        }
    }

    /**
     * The place picked, or null if the result intent holds none.
     */
    public static Place getPlace(Intent intent, Context context) {
        final String name = intent == null ? null : intent.getStringExtra(EXTRA_PLACE_NAME);
        if (name == null) {
            return null;
        }
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }
        };
    }
}
