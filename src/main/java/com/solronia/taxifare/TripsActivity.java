/*
 * Shows the stored trips in a vertical RecyclerView whose PageAdapter is handed the app's
 * "taxifare" Room database.
 */
package com.solronia.taxifare;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.solronia.taxifare.database.AppDatabase;

/**
 * The trip history: one card per stored trip, newest first, drawn by PageAdapter.
 */
public class TripsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);

        // Main-thread queries are allowed, so reads may run on the UI thread; a schema version
        // change with no migration drops the stored trips rather than failing to open.
        AppDatabase database = Room.databaseBuilder(
                getApplicationContext(),
                AppDatabase.class,
                "taxifare"
        ).allowMainThreadQueries().fallbackToDestructiveMigration().build();

        RecyclerView recyclerView = findViewById(R.id.tripsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PageAdapter(database));
    }
}
