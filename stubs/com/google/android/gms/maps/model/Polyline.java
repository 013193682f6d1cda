// Stand-in for Google Play services' polyline on a map (see maps.SupportMapFragment).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private float width;
    private int color;

    public Polyline(List<LatLng> points) {
        this.points = points;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
