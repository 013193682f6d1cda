// Stand-in for Google Play services' map UI settings (see SupportMapFragment).
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
