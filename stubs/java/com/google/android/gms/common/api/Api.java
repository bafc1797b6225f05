// Stand-in for Play services' Api: names a service that a GoogleApiClient stand-in is built with.
package com.google.android.gms.common.api;

/**
 * Not generic and holds nothing, unlike Play services' Api<O>.
 */
public final class Api {
}
