/*
 * Runs whole trips through MapsActivity and the bound UpdateLocationService under Robolectric.
 * Location fixes are fed through the shadow LocationManager, the main looper is drained, and the
 * test reads the screen, the shared TripSingleton, the Room database and preferences. Fare schemes
 * are written to preferences first with the static scheme helper, which other test classes reuse.
 * The service is created by the test and handed to bindService, so the activity and the test share
 * one instance. Tests cover starting and finishing a trip, resuming after a restart, the
 * permission and GPS prompts, and the uber and careem fare rules.
 */
package com.solronia.taxifare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.Room;


import com.solronia.taxifare.database.AppDatabase;
import com.solronia.taxifare.database.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TripMeteringTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    /**
     * Created by bindableService; the notification assertions read it through its shadow.
     */
    private UpdateLocationService service;
    /**
     * Opened on the same "taxifare" name the app uses, so the rows the app writes are visible
     * here.
     */
    private AppDatabase database;
    /**
     * Kept so a test can destroy the screen it built.
     */
    private ActivityController<MapsActivity> controller;

    @Before
    public void setUp() {
        // Static singletons outlive a test while preferences do not, so both are cleared before
        // anything loads them.
        ReflectionHelpers.setStaticField(CalculationMethods.class, "mInstance", null);
        ReflectionHelpers.setStaticField(TripSingleton.class, "mInstance", null);
        // Granted up front so Start goes on to tracking instead of a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built before any activity so the test holds its own handle on the app's database file.
        database = Room.databaseBuilder(app, AppDatabase.class, "taxifare").allowMainThreadQueries().build();
    }

    /** Stores a fare scheme in its slot, as CalculationListActivity's OK does. */
    static void scheme(int slot, String method, String unit, float baseFare, float perUnit, float perMinute,
                       float waitingSpeed) {
        CalculationMethod m = new CalculationMethod();
        m.method = method;
        m.unit = unit;
        // The name is the method plus the slot, such as uber0, which is the label each cost line
        // starts with; the currency is always EGP.
        m.name = method + slot;
        m.baseFare = baseFare;
        m.costPerUnit = perUnit;
        m.costPerMinute = perMinute;
        m.maxWaitingSpeed = waitingSpeed;
        m.currency = "EGP";
        m.save(slot);
    }

    /** Does Android's part: creates the service and hands its binder to bindService. */
    private void bindableService() {
        // create() runs onCreate only; onBind supplies the binder that a later bindService for
        // this component receives.
        service = Robolectric.buildService(UpdateLocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpdateLocationService.class), service.onBind(new Intent()));
    }

    private Location fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        // Elapsed realtime is set from the same millisecond time, converted to nanoseconds, so
        // both clocks put the same gap between fixes.
        location.setElapsedRealtimeNanos(time * 1000000);
        // simulateLocation hands the fix to the registered listeners; idling then delivers what
        // the service sent on to the screen.
        shadowOf(locationManager).simulateLocation(location);
        idle();
        return location;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MapsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void press(int button) {
        // Presses a button on the most recent dialog and drains the looper so its handler's work
        // has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private MapsActivity trackingActivity() {
        // Base 2 and 1.5 per km with no time charge, so the cost depends on distance alone.
        scheme(0, "uber", "km", 2, 1.5f, 0, 0);
        bindableService();
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity activity = controller.get();
        idle();
        // The first Start press only shows the inform dialog; after it is accepted, the second
        // press starts the trip.
        activity.findViewById(R.id.start).performClick();
        assertEquals(app.getString(R.string.inform), latestMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.start).performClick();
        idle();
        return activity;
    }

    @Test
    public void startTracksFixesIntoReadoutsAndRows() {
        MapsActivity activity = trackingActivity();
        assertEquals(View.GONE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finish).getVisibility());
        // Starting a trip starts the service, which runs in the foreground with the car icon on
        // the "taxifare" notification channel.
        assertEquals(UpdateLocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.car, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("taxifare"));

        // Two fixes 10 s apart and 0.01° of latitude apart, about 1.1 km; the readout shows km to
        // two places and cost0 is 2 + km × 1.5.
        Location a = fix(30.0, 31.0, System.currentTimeMillis() - 10000);
        Location b = fix(30.01, 31.0, System.currentTimeMillis());
        double metres = b.distanceTo(a);
        assertEquals(String.format(Locale.ENGLISH, "%.2f KM", metres / 1000), text(activity, R.id.dist));
        assertEquals("uber0\n" + String.format(Locale.ENGLISH, "%.2f", 2 + metres / 1000 * 1.5) + " EGP",
                text(activity, R.id.cost0));
        // Duration runs off the real clock, so only its shape is matched.
        assertTrue(text(activity, R.id.duration).matches("00:00:\\d\\d"));
        // Each fix is stored as a TripLocation row under the trip's startTime.
        assertEquals(2, database.tripLocationDao().getTripLocations(TripSingleton.getInstance().startTime).size());

        // a destroyed screen takes no more of the service's updates
        String shown = text(activity, R.id.cost0);
        controller.destroy();
        // The stale text is sent on the same action and extra the service's updates use.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ServiceToMainActivity").putExtra("cost0", "stale"));
        idle();
        assertEquals(shown, text(activity, R.id.cost0));
    }

    @Test
    public void finishStoresTheTripWithItsMapAndResets() {
        MapsActivity activity = trackingActivity();
        long startTime = TripSingleton.getInstance().startTime;
        // Moving 0.01° in both latitude and longitude puts the trip well over 1000 m.
        fix(30.0, 31.0, System.currentTimeMillis() - 10000);
        fix(30.01, 31.01, System.currentTimeMillis());

        // Finish first asks for confirmation with the sure_finish message.
        activity.findViewById(R.id.finish).performClick();
        assertEquals(app.getString(R.string.sure_finish), latestMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        // After confirming, Finish gives way to Reset, the one service connection is unbound and
        // the service is stopped.
        assertEquals(View.GONE, activity.findViewById(R.id.finish).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reset).getVisibility());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(UpdateLocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The trip is stored under its startTime with its map image as bytes, and the "trip"
        // preference is rewritten with lastLat 0.0.
        List<Trip> trips = database.tripDao().findTrip(startTime);
        assertEquals(1, trips.size());
        assertTrue(trips.get(0).distance > 1000);
        assertTrue(trips.get(0).image.length > 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("trip", "").contains("\"lastLat\":0.0"));

        // Reset brings back Start and hides itself.
        activity.findViewById(R.id.reset).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reset).getVisibility());
    }

    @Test
    public void aTripSouthOfTheEquatorResumesAfterARestart() {
        // A trip saved in preferences with a negative lastLat, as south of the equator, must still
        // count as running when the screen starts again; startTime 1000 and 500 m come from this
        // JSON.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("trip",
                "{\"distance\":500.0,\"startTime\":1000,\"lastLat\":-33.9,\"lastLng\":18.4,\"lastTime\":2000}").commit();
        bindableService();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.finish).getVisibility());
        assertEquals(1000, TripSingleton.getInstance().startTime);
        // The next fix adds its distance from the saved point, so the total is 500 plus that leg,
        // within 1 cm.
        Location next = fix(-33.91, 18.4, System.currentTimeMillis());
        Location last = new Location("");
        last.setLatitude(-33.9);
        last.setLongitude(18.4);
        assertEquals(500 + next.distanceTo(last), TripSingleton.getInstance().distance, 0.01);
    }

    @Test
    public void locationPermissionAndGpsAreAskedFor() {
        // With firstRun stored as false, the first Start press is expected to go straight to the
        // permission request, unlike trackingActivity's inform dialog.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstRun", false).commit();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity activity = controller.get();
        activity.findViewById(R.id.start).performClick();
        // Robolectric records the request without answering it, so the denial is delivered by hand
        // below.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Android's answer: a denial
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request), ClassParameter.from(Intent.class, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                                new int[]{PackageManager.PERMISSION_DENIED})));
        // A denial shows the enable_location dialog and leaves Start showing; its negative button
        // closes the screen.
        assertEquals(app.getString(R.string.enable_location), latestMessage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // With permission granted but the GPS provider off, and the shared trip's lastLat set to
        // 30, the new screen prompts at once without any Start press.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TripSingleton.getInstance().lastLat = 30;
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertEquals(app.getString(R.string.enable_gps), latestMessage());
        // The positive button opens the location settings screen, and Start stays showing.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
    }

    @Test
    public void uberChargesDistanceAndTimeInKmOrMiles() {
        // Slot 0 charges km: base 2, 1.5 per km, 0.3 per minute; slot 1 charges only 1 per mile.
        scheme(0, "uber", "km", 2, 1.5f, 0.3f, 0);
        scheme(1, "uber", "mile", 0, 1, 0, 0);
        bindableService();
        TripSingleton trip = TripSingleton.getInstance();
        // A startTime ten minutes back gives the time charge: 10 × 0.3 = 3.
        trip.startTime = System.currentTimeMillis() - 600000;
        Location a = fix(30.0, 31.0, System.currentTimeMillis() - 10000);
        // 0.02° of longitude at latitude 30 is roughly 1.9 km.
        double km = fix(30.0, 31.02, System.currentTimeMillis()).distanceTo(a) / 1000;

        // The 0.05 tolerance leaves room for the seconds the test run adds to the ten minutes;
        // slot 1 is just the km converted to miles.
        assertEquals(2 + km * 1.5 + 10 * 0.3, trip.cost[0], 0.05);
        assertEquals(km * 0.621371, trip.cost[1], 0.001);
    }

    @Test
    public void careemChargesWaitingMinutesOrMovingMilesByTheWaitingSpeed() {
        // 10 mph is about 16 km/h: 400 m in two minutes (12 km/h) is waiting, 1 km in a minute moving.
        // Each fix's interval runs from the previous fix's own time, so the first fix waits 2 minutes.
        // A second careem scheme shares the trip's totals, which still count each fix once.
        scheme(0, "careem", "mile", 0, 1, 1, 10);
        // Slot 1 waits below 16 km/h, just under slot 0's 10 mph.
        scheme(1, "careem", "km", 0, 1, 1, 16);
        bindableService();
        List<Intent> broadcasts = new ArrayList<>();
        // Collects each broadcast the service sends on its action, in order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("ServiceToMainActivity"));
        TripSingleton trip = TripSingleton.getInstance();
        // Dividing metres by 111000 turns them into degrees of latitude, at about 111 km per
        // degree.
        fix(30.0, 31.0, System.currentTimeMillis() - 120000);
        Location c = fix(30.0 + 400 / 111000.0, 31.0, System.currentTimeMillis() - 60000);
        Location d = fix(c.getLatitude() + 1000 / 111000.0, 31.0, System.currentTimeMillis());

        // Expected totals: 240000 ms of waiting, four minutes, and only the 1 km leg as moving
        // distance; both schemes charge those 4 minutes at 1 each plus the moving leg, in miles
        // for slot 0 and km for slot 1.
        assertEquals(240000, trip.waitingDuration, 1000);
        assertEquals(d.distanceTo(c), trip.movingDistance, 0.01);
        assertEquals(4 + d.distanceTo(c) / 1000 * 0.621371, trip.cost[0], 0.05);
        assertEquals(4 + d.distanceTo(c) / 1000, trip.cost[1], 0.05);
        // The third broadcast collected reports the whole trip's distance in miles, the unit of
        // slot 0.
        assertEquals(String.format(Locale.ENGLISH, "%.2f Mile", trip.distance / 1000 * 0.621371),
                broadcasts.get(2).getStringExtra("distance"));
    }
}
