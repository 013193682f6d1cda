/*
 * Appends location fixes and reads back one trip's fixes, matched by startTime, in insertion order
 * by id.
 */
package com.solronia.taxifare.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TripLocationDao {
    @Insert
    void insertTripLocation(TripLocation tripLocation);

    @Query("SELECT * FROM TripLocation WHERE startTime = :startTime ORDER BY id")
    List<TripLocation> getTripLocations(long startTime);
}
