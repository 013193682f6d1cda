/*
 * Pairs a map coordinate with the time it was recorded; both fields are public and can be
 * reassigned.
 */
package com.solronia.taxifare;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class Point {
    public LatLng latLng;
    public Date date;

    public Point (LatLng latLng,Date date){
        this.latLng=latLng;
        this.date=date;
    }
}
