package com.solronia.taxifare.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One location fix of a trip, tied to its trip by startTime. id keeps the order of storing.
 */
@Entity
public class TripLocation {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long startTime;
    public double latitude;
    public double longitude;
    public long time;
    public double duration;
    public double distance;
}
