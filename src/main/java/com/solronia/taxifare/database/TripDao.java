/*
 * Writes, deletes and reads trip rows keyed on startTime; the three inserts differ only in what
 * happens when that key already exists.
 */
package com.solronia.taxifare.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TripDao {
    /**
     * Throws on a duplicate startTime.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertTrip(Trip trip);

    /**
     * On a duplicate startTime the stored row stays and the new one is dropped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertTripOrIgnore(Trip trip);

    /**
     * On a duplicate startTime the new row overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTripOrUpdate(Trip trip);

    @Delete
    void delete(Trip trip);

    @Update
    void updateTrip(Trip trip);

    @Query("SELECT * FROM trip WHERE startTime = :tripId")
    List<Trip> findTrip(long tripId);

    /**
     * Counts newest first, so index 0 is the latest trip; an index past the end gives null.
     */
    @Query("SELECT * FROM trip  order by startTime desc limit 1 offset :index")
    Trip findTripIndex(int index);

    @Query("SELECT count(1) FROM trip")
    int countTrips();
}
