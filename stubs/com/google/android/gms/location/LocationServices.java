// Stand-in for Google Play services' location entry point. The fused location provider is a
// device service reached only through the Google Play services app, which this host lacks: this
// client hands on to Android's LocationManager instead.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
