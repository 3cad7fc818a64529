package wrench.app.holla.helping_material;

import android.content.Context;

import wrench.app.holla.fragments.registration.FragmentVerificationCode;

/**
 * Tells whether the device has a connected network, by FragmentVerificationCode's own check.
 * Callers use it both statically and through an instance.
 */
public class NetworkStatus {

    /**
     * A thin delegate: any change to FragmentVerificationCode's check changes every caller of this
     * one too.
     */
    public static boolean isNetworkStatusAvialable(Context context) {
        return FragmentVerificationCode.isNetworkStatusAvialable(context);
    }
}
