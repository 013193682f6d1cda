package com.solronia.taxifare.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One finished trip. startTime is the key that delete and update match on; the trip's map
 * snapshot is kept as PNG bytes in image.
 */
@Entity(tableName = "trip")
public class Trip {
    @PrimaryKey
    public long startTime;
    public long endTime;
    public Double startLat;
    public Double startLng;
    public Double endLat;
    public Double endLng;
    public Double distance;
    public Double duration;
    public Double waitingDuration;
    public Double movingDistance;
    public Double cost1;
    public String cur1;
    public String name1;
    public String method1;
    public String unit1;
    public Double cost2;
    public String cur2;
    public String name2;
    public String method2;
    public String unit2;
    public byte[] image;
}
