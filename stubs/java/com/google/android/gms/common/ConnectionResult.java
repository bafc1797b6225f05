// Stand-in for Play services' ConnectionResult: a GoogleApiClient stand-in that could not connect.
package com.google.android.gms.common;

/**
 * Carries no error code or resolution, unlike Play services' ConnectionResult.
 */
public final class ConnectionResult {
}
