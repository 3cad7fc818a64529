// Stand-in for Play services' Place: a place chosen in the place picker (only its name is read).
package com.google.android.gms.location.places;

/**
 * Only getName is declared here; Play services' Place also gives the id, address and location.
 */
public interface Place {

    CharSequence getName();
}
