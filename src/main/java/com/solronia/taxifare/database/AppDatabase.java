package com.solronia.taxifare.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The app's "taxifare" database. The trip DAO is the committed TripDao_Impl, so Room's processor
 * only writes the database and the TripLocation DAO.
 */
@Database(entities = {Trip.class, TripLocation.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private TripDao tripDao;

    public synchronized TripDao tripDao() {
        if (tripDao == null) tripDao = new TripDao_Impl(this);
        return tripDao;
    }

    public abstract TripLocationDao tripLocationDao();
}
