/*
 * Fills the trip table directly through TripDao, opens TripsActivity from the main screen's menu
 * and reads the text of each card the RecyclerView laid out. One test checks the card format,
 * newest-first order and that rebinding a card replaces its contents. The other pins down the
 * DAO's replace-on-insert and offset lookups.
 */
package com.solronia.taxifare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.solronia.taxifare.database.AppDatabase;
import com.solronia.taxifare.database.Trip;
import com.solronia.taxifare.database.TripDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TripsActivityTest {
    /**
     * Built on the same "taxifare" name, so TripsActivity's own database instance reads the rows
     * inserted here.
     */
    private final TripDao dao = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "taxifare")
            .allowMainThreadQueries().build().tripDao();

    /**
     * Each trip has a first scheme named Day in EGP, a second cost of 7.0 with an empty currency,
     * and a 4×4 PNG as its map image; the expected card text lists only the Day line.
     */
    private static Trip trip(long startTime, double distance, double duration, String unit, double cost) {
        Trip trip = new Trip();
        trip.startTime = startTime;
        trip.distance = distance;
        trip.duration = duration;
        trip.method1 = "uber";
        trip.unit1 = unit;
        trip.name1 = "Day";
        trip.cost1 = cost;
        trip.cur1 = "EGP";
        trip.cost2 = 7.0;
        trip.cur2 = "";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        trip.image = png.toByteArray();
        return trip;
    }

    private static RecyclerView openFromMenu() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        MapsActivityTest.menu(maps, R.id.trips);
        Intent intent = shadowOf(maps).getNextStartedActivity();
        TripsActivity trips = Robolectric.buildActivity(TripsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return trips.findViewById(R.id.tripsRecyclerView);
    }

    /**
     * Expects each card's second child to be a group whose first child holds all the card's text.
     */
    private static String card(RecyclerView list, int position) {
        ViewGroup card = (ViewGroup) list.getChildAt(position);
        return ((TextView) ((ViewGroup) card.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    /**
     * Formats in the JVM's default time zone with the pattern the card dates are expected to use.
     */
    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(time));
    }

    @Test
    public void showsOneCardPerTripNewestFirst() {
        // Worked card: 2500 m in miles is 2.5 × 0.621371 = 1.55 Mile, and 3725000 ms is 1 h 2 min
        // 5 s, shown as 01:02:05.
        dao.insertTripOrUpdate(trip(1_700_000_000_000L, 2500, 3725000, "mile", 12.5));
        // a scheme stored with no unit shows kilometres
        dao.insertTripOrUpdate(trip(1_700_000_900_000L, 1000, 60000, null, 3));

        RecyclerView list = openFromMenu();
        // The later trip comes first: 1000 m as 1.00 KM and 60000 ms as 00:01:00.
        assertEquals(2, list.getChildCount());
        assertEquals(date(1_700_000_900_000L) + "\n1.00 KM\n00:01:00\nDay: 3.00 EGP", card(list, 0));
        assertEquals(date(1_700_000_000_000L) + "\n1.55 Mile\n01:02:05\nDay: 12.50 EGP", card(list, 1));

        // a recycled card bound again to another trip shows that trip alone
        ((PageAdapter) list.getAdapter()).bindViewHolder((PageAdapter.MyViewHolder) list.getChildViewHolder(list.getChildAt(0)), 1);
        // The rebound card matches the second card's text and still has two children, so binding
        // replaces its contents rather than adding views.
        assertEquals(card(list, 1), card(list, 0));
        assertEquals(2, ((ViewGroup) list.getChildAt(0)).getChildCount());
    }

    @Test
    public void replaceKeepsOneRowPerStartTimeAndIndexesEndInNull() {
        // An empty table gives no cards.
        assertEquals(0, openFromMenu().getChildCount());

        // REPLACE on a repeated startTime overwrites: two rows remain, and startTime 1000 holds
        // the second write's distance of 200.
        dao.insertTripOrUpdate(trip(1000, 100, 1000, "km", 1));
        dao.insertTripOrUpdate(trip(1000, 200, 2000, "km", 2));
        dao.insertTripOrUpdate(trip(2000, 300, 3000, "km", 3));

        assertEquals(2, dao.countTrips());
        assertEquals(200, dao.findTrip(1000).get(0).distance, 0);
        // Offsets count from the newest trip: offset 1 is startTime 1000, and offset 2 is past the
        // end and gives null.
        assertEquals(1000, dao.findTripIndex(1).startTime);
        assertNull(dao.findTripIndex(2));
    }
}
