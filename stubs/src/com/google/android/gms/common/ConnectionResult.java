// Stand-in for Google Play services' ConnectionResult (not served by any registry): the status code that
// GooglePlayServicesUtil answers with.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
