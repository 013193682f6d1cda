// Stand-in for Google Play services' fused location client (see LocationServices): fixes come
// from Android's LocationManager GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last fix comes only from the GPS provider, unlike Google Play services, which fuses
     * several sources. The result can be null in either case.
     */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    /** Delivers each GPS fix to the callback on the given looper. */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location ->
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        listeners.put(callback, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, listener, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
