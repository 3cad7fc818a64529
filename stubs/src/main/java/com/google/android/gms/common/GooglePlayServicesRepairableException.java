// Stand-in for Play services' GooglePlayServicesRepairableException: Play services is present but
// needs an update or repair by the user.
package com.google.android.gms.common;

/**
 * Unlike Play services, this holds no status code or repair intent.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
