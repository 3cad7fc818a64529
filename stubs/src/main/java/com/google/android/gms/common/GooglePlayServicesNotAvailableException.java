// Stand-in for Play services' GooglePlayServicesNotAvailableException: Play services (here, an
// app answering the request) is missing on the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * Unlike Play services, the error code is not kept in an errorCode field; it only goes into
     * the message.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available (error " + errorCode + ")");
    }
}
