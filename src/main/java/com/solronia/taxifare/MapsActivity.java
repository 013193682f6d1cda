/*
 * Runs the main screen of a taxi fare meter: a map, Start, Finish and Reset buttons, and text
 * views for distance, duration and up to four fares. Start checks the location permission and, on
 * a first launch, shows a notice; startTracking then starts and binds UpdateLocationService. While
 * isTracking is set, a local broadcast receiver copies the service's figures into the views and
 * moves the camera. Finish confirms, then stopTracking stores the trip with Room, sends it with
 * the fare methods as JSON in a GET request, draws the recorded route and saves a map snapshot
 * with the trip. A separate estimate panel computes fares from a typed distance and minutes using
 * the shared CalculationMethods.
 */
package com.solronia.taxifare;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.Room;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solronia.taxifare.database.AppDatabase;
import com.solronia.taxifare.database.Trip;
import com.solronia.taxifare.database.TripLocation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback,
        View.OnClickListener {
    private static final String tag = "MapsActivity";
    private final LatLng mDefaultLocation = new LatLng(31.4007, 30.4172);
    /**
     * Zoom level used for the first fix of a trip and for the last known location when the map
     * opens.
     */
    private static final int DEFAULT_ZOOM = 15;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    // The entry point to the Fused Location Provider.
    private FusedLocationProviderClient fusedLocationClient;

    private Location lastLocation;

    private Location mLastKnownLocation;

    private LayoutInflater inflater;
    private AlertDialog.Builder checkLocationBuilder;
    private AlertDialog.Builder checkGpsBuilder;
    private AlertDialog.Builder finishBuilder;
    private AlertDialog.Builder informBuilder;
    String lang;
    private GoogleMap mMap;
    private boolean tracking = false;

    private boolean mLocationPermissionGranted;
    private Button bStart;
    private Button bFinish;
    private Button bReset;
    private TextView cost0TextView;
    private TextView cost1TextView;
    private TextView cost2TextView;
    private TextView cost3TextView;
    private TextView distanceTextView;
    private TextView durationTextView;
    private PolylineOptions polylineOptions;
    private Context context;
    /**
     * Shared trip state from TripSingleton; its fields are filled in onCreate and serialized whole
     * by Gson in stopTracking, so anything set on it is sent with the trip.
     */
    private TripSingleton trip;
    private double dist = 0;
    private long time = 0;
    private Intent intentService;
    /**
     * Set only by mConnection once the bind made in startTracking completes.
     */
    private UpdateLocationService mService;
    private boolean mBound = false;
    /**
     * Gates the broadcast receiver, the automatic restart in onResume and the estimate menu item;
     * set in startTracking and cleared in stopTracking.
     */
    private boolean isTracking = false;
    /**
     * True until the first nonzero fix arrives, so only that fix zooms the camera to DEFAULT_ZOOM;
     * later fixes only pan.
     */
    private boolean firstLocation = true;
    /**
     * Read from the default preferences in onCreate; while it is true, Start shows the notice
     * dialog instead of tracking.
     */
    private boolean firstRun = false;
    /**
     * Room database built in onCreate; the trip and trip-location DAOs are called directly on the
     * UI thread in stopTracking.
     */
    private AppDatabase database;
    private EditText emailEditText;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Created on the first finished trip and reused for later ones; stays null if no trip is
     * finished, which is why onDestroy checks it.
     */
    private RequestQueue queue;
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started; checkLocation launches it, and the grant result
     * lands in this callback.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // On grant, turns on the my-location layer and button; each call is wrapped
                // because mMap is still null if the map is not ready yet, and the catch absorbs
                // that.
                if (isGranted) {
                    try {
                        if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            mMap.setMyLocationEnabled(true);
                        }
                    } catch (Exception e) {

                    }
                    try {
                        mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    } catch (Exception e) {

                    }
                } else {
                    // On denial, shows the non-cancelable dialog built in onCreate, whose OK asks
                    // for the permission again and whose Cancel closes the screen.
                    AlertDialog dialog = checkLocationBuilder.create();
                    dialog.show();
                    // Context.getColor(int) exists from API 23 on, so older devices keep the
                    // default button colours.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.BUTTON_NEGATIVE));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.BUTTON_POSITIVE));
                    }
                }
            });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(tag, "onRequestPermissionsResult");
        if (checkLocation()) checkGPS();
    }

    /**
     * Records the bound UpdateLocationService; the LocalBinder cast holds only because that
     * service runs in this process.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            Log.i(tag, "onServiceConnected");

            // The binder handed over by the service is its LocalBinder, through which the service
            // instance is reached directly.
            UpdateLocationService.LocalBinder binder = (UpdateLocationService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.i(tag, "onServiceDisconnected");
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Reads the flag and writes false at once, so only the first launch ever sees true; commit
        // writes synchronously before the screen is built.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        firstRun = defaultSharedPreferences.getBoolean("firstRun", true);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putBoolean("firstRun", false);
        editor.commit();

        context = getApplicationContext();
        bStart = findViewById(R.id.start);
        bFinish = findViewById(R.id.finish);
        bReset = findViewById(R.id.reset);
        setTitle(R.string.app_name);
        lang = Locale.getDefault().getLanguage();
        bStart.setOnClickListener(this);
        bFinish.setOnClickListener(this);
        bReset.setOnClickListener(this);
        durationTextView = findViewById(R.id.duration);
        distanceTextView = findViewById(R.id.dist);
        cost0TextView = findViewById(R.id.cost0);
        cost1TextView = findViewById(R.id.cost1);
        cost2TextView = findViewById(R.id.cost2);
        cost3TextView = findViewById(R.id.cost3);
        emailEditText = findViewById(R.id.emailEditText);

        inflater = getLayoutInflater();

        //build alert dialog
        checkLocationBuilder = new AlertDialog.Builder(this);
        // The permission dialog used by the launcher's denial branch; OK re-runs checkLocation,
        // which launches the request again.
        checkLocationBuilder.setMessage(R.string.enable_location);
        checkLocationBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                checkLocation();
            }
        });
        checkLocationBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining closes the activity, since the meter cannot work without the location
                // permission.
                finish();
            }
        });
        // Not cancelable, so the user must pick OK or Cancel rather than dismiss it with Back or
        // an outside tap.
        checkLocationBuilder.setCancelable(false);


        //build alert dialog
        finishBuilder = new AlertDialog.Builder(this);
        // Confirmation shown by Finish; only OK calls stopTracking, and Cancel leaves tracking
        // running.
        finishBuilder.setMessage(R.string.sure_finish);
        finishBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                stopTracking();
            }
        });
        finishBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        //build alert dialog
        informBuilder = new AlertDialog.Builder(this);
        // First-run notice shown by Start; OK clears firstRun in memory so the next Start press
        // begins tracking, while Cancel leaves it set and the notice appears again.
        informBuilder.setMessage(R.string.inform);
        informBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MapsActivity.this.firstRun = false;
            }
        });
        informBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // allowMainThreadQueries lets the DAO calls in stopTracking run on the UI thread;
        // fallbackToDestructiveMigration drops and rebuilds the tables when the schema version
        // changes without a migration.
        database = Room.databaseBuilder(
                getApplicationContext(),
                AppDatabase.class,
                "taxifare"
        ).allowMainThreadQueries().fallbackToDestructiveMigration().build();

        // Receives the service's local broadcasts; every value arrives as an intent extra,
        // coordinates as doubles and the displayed figures as ready-made strings.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive after stopTracking, or before startTracking, are ignored.
                if (isTracking) {
                    Double latitude = intent.getDoubleExtra("latitude", 0);
                    Double longitude = intent.getDoubleExtra("longitude", 0);
                    String distance = intent.getStringExtra("distance");
                    String duration = intent.getStringExtra("duration");
                    String cost0 = intent.getStringExtra("cost0");
                    String cost1 = intent.getStringExtra("cost1");
                    String cost2 = intent.getStringExtra("cost2");
                    String cost3 = intent.getStringExtra("cost3");
                    // A null or empty fare string leaves that view unchanged, so a fare is only
                    // revealed once the service has a value for it.
                    if (cost0 != null && !cost0.isEmpty()) {
                        cost0TextView.setText(cost0);
                        if (cost0TextView.getVisibility() != View.VISIBLE) cost0TextView.setVisibility(View.VISIBLE);
                    }
                    if (cost1 != null && !cost1.isEmpty()) {
                        cost1TextView.setText(cost1);
                        if (cost1TextView.getVisibility() != View.VISIBLE) cost1TextView.setVisibility(View.VISIBLE);
                    }
                    if (cost2 != null && !cost2.isEmpty()) {
                        cost2TextView.setText(cost2);
                        if (cost2TextView.getVisibility() != View.VISIBLE) cost2TextView.setVisibility(View.VISIBLE);
                    }
                    if (cost3 != null && !cost3.isEmpty()) {
                        cost3TextView.setText(cost3);
                        if (cost3TextView.getVisibility() != View.VISIBLE) cost3TextView.setVisibility(View.VISIBLE);
                    }
                    // Duration is set on every broadcast, while distance, like the fares, is only
                    // replaced by a non-empty value.
                    durationTextView.setText(duration);
                    if (distance != null && !distance.isEmpty()) distanceTextView.setText(distance);
                    Log.i(tag, latitude + " " + longitude + " " + distance + " " + duration);
                    // Missing coordinates default to 0, so a fix with either coordinate exactly 0
                    // is treated as no position and the camera stays put.
                    if (latitude != 0 && longitude != 0) {
                        // On the first fix the camera zooms in and the my-location layer is
                        // enabled; the try blocks cover a missing permission and a map that is not
                        // ready yet.
                        if (firstLocation) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM));
                            firstLocation = false;
                            try {
                                if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    mMap.setMyLocationEnabled(true);
                                }
                            } catch (Exception e) {

                            }
                            try {
                                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                            } catch (Exception e) {

                            }
                        } else {
                            // Later fixes keep the current zoom and only recentre the camera.
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                        }
                    }
                }
            }
        };
        // Action name and extra keys must match what the location service broadcasts. The receiver
        // is local to this process and is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("ServiceToMainActivity"));

        // Stamps the shared trip with app version, SDK level, time-zone offset and language, all
        // of which go out in the JSON of stopTracking.
        trip = TripSingleton.getInstance();
        trip.verCode = BuildConfig.VERSION_CODE;
        trip.version = BuildConfig.VERSION_NAME;
        trip.sdkInt = Build.VERSION.SDK_INT;
        // getTimezoneOffset gives minutes behind UTC, so the sign is flipped and scaled to
        // milliseconds; at UTC+2 it returns -120, giving -120 × -60 × 1000 = 7,200,000.
        trip.offset = new Date().getTimezoneOffset() * -60 * 1000;
        trip.lang = Locale.getDefault().getLanguage();

        // Used only in onMapReady to fetch the last known location for the opening camera
        // position.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);


        // Loads a banner ad; the listener only logs the outcome.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                Log.i("ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("ads", "onAdFailedToLoad" + adError.getMessage());
                Log.i("ads", "onAdFailedToLoad" + adError.toString());

            }


        });
    }

    @Override
    protected void onResume() {
        Log.i(tag, "onResume");
        super.onResume();

        // Restarts tracking when the shared trip has a nonzero last latitude and nothing is
        // tracking yet; the && chain runs checkGPS only when the permission is held, and each
        // check may show its own dialog.
        if (!isTracking && trip.lastLat != 0 && checkLocation() && checkGPS()) {
            startTracking();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(tag, "onDestroy");
        // Stops the receiver and pending requests first; unbindService throws when nothing is
        // bound and stopService fails while intentService is still null, so both calls are
        // wrapped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (queue != null) queue.stop();
        try {
            unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stopService(intentService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Top padding of 50 times the display density, truncated to an integer first; at a density
        // of 2.625 that is 50 × 2 = 100 pixels.
        googleMap.setPadding(0,50 * (int) getResources().getDisplayMetrics().density,0,0);

        // Centres on the last known location only when the permission is already held; otherwise
        // the map opens at its own default view.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            try {
                // The last location can be null, for example on a device with no recent fix, in
                // which case the camera is left where it is.
                fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM));
                        }
                    }
                });
            } catch (Exception e) {

            }
            try {
                mMap.setMyLocationEnabled(true);
            } catch (Exception e) {

            }
        }
        try {
            // Wrapped because the call can throw an exception, which the empty catch absorbs.
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass call, so each item is reported as not
        // consumed.
        switch (item.getItemId()) {
            case R.id.about:
                String url = getString(R.string.url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            // The three calculator entries open the same list screen and differ only in the
            // "method" extra, 0, 1 or 2.
            case R.id.calculator1:
                Intent startCalculationListActivityIntent = new Intent(this, CalculationListActivity.class);
                startCalculationListActivityIntent.putExtra("method", 0);
                startActivity(startCalculationListActivityIntent);
                break;
            case R.id.calculator2:
                Intent startCalculationListActivityIntent2 = new Intent(this, CalculationListActivity.class);
                startCalculationListActivityIntent2.putExtra("method", 1);
                startActivity(startCalculationListActivityIntent2);
                break;
            case R.id.calculator3:
                Intent startCalculationListActivityIntent3 = new Intent(this, CalculationListActivity.class);
                startCalculationListActivityIntent3.putExtra("method", 2);
                startActivity(startCalculationListActivityIntent3);
                break;
            case R.id.support:
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@taxifare.example")); // only email apps should handle this
                try {
                    // Puts the installed version name in the subject, falling back to a plain
                    // subject when the package info cannot be read.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Taxi fare support version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Taxi fare support");
                }
                // Starts the intent only when some app can handle it, so a device with no email
                // app does nothing instead of throwing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;

            case R.id.download:
                try {
                    // Tries the Play Store app's market URI first and falls back to the web store
                    // page when no app handles that scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.caoutch.transnet")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.caoutch.transnet")));
                }
                break;
            case R.id.trips:
                startActivity(new Intent(this, TripsActivity.class));
                break;
            // The estimate panel is only offered while no trip is being tracked, and Start is
            // hidden while it is open.
            case R.id.estimate:
                if (!isTracking) {
                    findViewById(R.id.estimateLinearLayout).setVisibility(View.VISIBLE);
                    bStart.setVisibility(View.GONE);
                }
                break;
            case R.id.email:
                // Opens the email panel pre-filled with the address held in CalculationMethods.
                findViewById(R.id.emailLinearLayout).setVisibility(View.VISIBLE);
                emailEditText.setText(CalculationMethods.getInstance().email);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the map, resets the figures to zero with all fare views hidden, then starts the
     * service and binds to it; startService keeps the service running on its own, while the bind
     * gives mConnection a handle to it.
     */
    void startTracking() {
        try {
            // The map may not be ready yet, for example when onResume restarts tracking straight
            // after launch.
            mMap.clear();
        } catch (Exception e) {

        }
        bStart.setVisibility(View.GONE);
        bFinish.setVisibility(View.VISIBLE);
        bReset.setVisibility(View.GONE);
        distanceTextView.setVisibility(View.VISIBLE);
        durationTextView.setVisibility(View.VISIBLE);
        distanceTextView.setText("0.0 KM");
        durationTextView.setText("00:00:00");
        cost0TextView.setText("");
        cost1TextView.setText("");
        cost2TextView.setText("");
        cost3TextView.setText("");
        cost0TextView.setVisibility(View.GONE);
        cost1TextView.setVisibility(View.GONE);
        cost2TextView.setVisibility(View.GONE);
        cost3TextView.setVisibility(View.GONE);

        // isTracking is set before the service starts so that its first broadcast is not dropped
        // by the receiver.
        isTracking = true;
        intentService = new Intent(this, UpdateLocationService.class);
        startService(intentService);
        bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Ends a trip: stops the service, saves the trip, sends it, draws the recorded route, fits the
     * camera to it and stores a snapshot with the trip, then clears the shared trip.
     */
    void stopTracking() {
        // Cleared first so that broadcasts still in flight no longer touch the views.
        isTracking = false;

        bStart.setVisibility(View.GONE);
        bFinish.setVisibility(View.GONE);
        bReset.setVisibility(View.VISIBLE);
        // Both calls are wrapped because the service may already be unbound or stopped.
        try {
            unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stopService(intentService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saved first, so that a failure below (the map not ready, say) loses only the route
        // picture. The same row is saved again below, and with the snapshot.
        database.tripDao().insertTripOrUpdate(trip.getTrip());
        try {
            // One queue serves every finished trip of this screen; onDestroy stops it.
            if (queue == null) queue = Volley.newRequestQueue(this);
            // The shared trip and all fare methods are serialized to JSON and URL-encoded into the
            // query string of a single GET request.
            Gson gson = new Gson();
            String JsonTrip = gson.toJson(trip);
            String JsonMethods = gson.toJson(CalculationMethods.getInstance());
            String url ="https://index.taxifare.example/taxifare?trip=" + Uri.encode(JsonTrip) + "&methods=" + Uri.encode(JsonMethods);
            Log.i(tag, "url: " + url);

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    null,
                    null);

            // Add the request to the RequestQueue.
            queue.add(stringRequest);

            // Reads the points recorded for this trip, keyed by its start time, to rebuild the
            // route.
            List<TripLocation> tripLocations = database.tripLocationDao().getTripLocations(trip.startTime);
            PolylineOptions polylineOptions = new PolylineOptions();
            double bottomLeftLat = 0;
            double bottomLeftLong = 0;
            double topRightLat = 0;
            double topRightLong = 0;
            // The bounds start at the first point so the min/max scan below works; with no points
            // they stay at 0,0 and the camera fits a single point.
            if (tripLocations.size() > 0) {
                bottomLeftLat = tripLocations.get(0).latitude;
                topRightLat = tripLocations.get(0).latitude;
                bottomLeftLong = tripLocations.get(0).longitude;
                topRightLong = tripLocations.get(0).longitude;
            }
            // Each point is added to the polyline while the lowest and highest latitude and
            // longitude seen so far are tracked; for points (30.1, 31.2) and (30.3, 31.0) the box
            // runs from (30.1, 31.0) to (30.3, 31.2).
            for (int i = 0; i < tripLocations.size(); i++) {
                polylineOptions.add(new LatLng(tripLocations.get(i).latitude, tripLocations.get(i).longitude));
                if (tripLocations.get(i).latitude < bottomLeftLat) bottomLeftLat = tripLocations.get(i).latitude;
                if (tripLocations.get(i).longitude < bottomLeftLong) bottomLeftLong = tripLocations.get(i).longitude;
                if (tripLocations.get(i).latitude > topRightLat) topRightLat = tripLocations.get(i).latitude;
                if (tripLocations.get(i).longitude > topRightLong) topRightLong = tripLocations.get(i).longitude;
            }
            Polyline polyline = mMap.addPolyline(polylineOptions);
            polyline.setWidth(5);
            polyline.setColor(getResources().getColor(R.color.black2));
            LatLngBounds latLngBounds = new LatLngBounds(new LatLng(bottomLeftLat, bottomLeftLong), new LatLng(topRightLat, topRightLong));
            // Fits the whole route in view with 120 pixels of padding on every side.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));

            // Takes the trip row before the reset at the end of this method, so the snapshot
            // callback, which runs later, still updates the finished trip and not the cleared
            // state.
            Trip trip = this.trip.getTrip();
            database.tripDao().insertTripOrUpdate(trip);
            // The snapshot arrives asynchronously; it is stored as a lossless PNG in the trip row,
            // which is then saved again.
            mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    trip.image = baos.toByteArray();
                    database.tripDao().insertTripOrUpdate(trip);
                }
            });

        } catch (Exception e) {
            // Any failure from the request, the database or the map is logged, and the reset below
            // still runs.
            Log.e(tag, e.getMessage());
        }
        // Clears the shared trip and persists the cleared state, so the next trip starts from
        // empty figures.
        trip.reset();
        trip.save();
    }

    /**
     * Returns true only when the GPS provider is enabled; otherwise it shows a non-cancelable
     * dialog whose OK opens the location settings and whose Cancel closes the screen, and returns
     * false. Exceptions are logged and also yield false.
     */
    boolean checkGPS() {
        Log.i(tag, "checkGPS");
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps_enabled) {
                // The builder is rebuilt on every call because it is only needed when GPS is off.
                checkGpsBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
                checkGpsBuilder.setMessage(R.string.enable_gps);
                checkGpsBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent gpsOptionsIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(gpsOptionsIntent);
                    }
                });
                checkGpsBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                checkGpsBuilder.setCancelable(false);
                AlertDialog dialog = checkGpsBuilder.create();
                dialog.show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.BUTTON_NEGATIVE));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.BUTTON_POSITIVE));
                }
            } else {
                return true;
            }
        } catch (Exception ex) {
            Log.i(tag, ex.getMessage());
        }
        return false;
    }

    /**
     * Returns whether the fine-location permission is held right now; when it is not, a request is
     * launched and false is returned, with the answer arriving later in requestPermissionLauncher.
     */
    boolean checkLocation() {
        boolean locationEnabled = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!locationEnabled) {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return locationEnabled;
    }

    @Override
    public void onClick(View v) {
        // Finish only asks for confirmation; the dialog's OK calls stopTracking.
        if (v == bFinish) {
            AlertDialog dialog = finishBuilder.create();
            dialog.show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.BUTTON_NEGATIVE));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.BUTTON_POSITIVE));
            }

        } else if (v == bStart) {
            // On the first launch Start shows the notice instead; tracking only begins on a later
            // press once the notice has been accepted.
            if (firstRun) {
                AlertDialog dialog = informBuilder.create();
                dialog.show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.BUTTON_NEGATIVE));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.BUTTON_POSITIVE));
                }
            } else {
                // Tracking starts only when the permission is already held; otherwise
                // checkLocation has launched a request, and the user presses Start again after
                // granting it.
                if (checkLocation()) {
                    startTracking();
                    trip.reset();
                }
            }
        } else if (v == bReset) {
            reset();
        } else if (v.getId() == R.id.okButton) {
            // Estimate panel: reads distance in kilometres and duration in minutes, then shows the
            // fare of each configured method without starting the service.
            EditText dist = findViewById(R.id.distanceEditText);
            EditText dur = findViewById(R.id.durationEditText);

            float distance = 0;
            float duration = 0;
            // A value that is not a number throws here before anything changes, so the panel stays
            // open with its input.
            try {
                distance = Float.parseFloat(dist.getText().toString());
                duration = Float.parseFloat(dur.getText().toString());

                findViewById(R.id.estimateLinearLayout).setVisibility(View.GONE);

                CalculationMethod[] methods = CalculationMethods.getInstance().methods;

                bStart.setVisibility(View.GONE);
                bFinish.setVisibility(View.GONE);
                bReset.setVisibility(View.VISIBLE);

                distanceTextView.setVisibility(View.VISIBLE);
                durationTextView.setVisibility(View.VISIBLE);

                distanceTextView.setText(distance + " KM");

                // duration is entered in minutes
                int hours = (int) duration / 60;
                int minutes = (int) duration % 60;
                int seconds = (int) (duration * 60 % 60);
                // For a duration of 75.5 minutes: 75 / 60 = 1 hour, 75 % 60 = 15 minutes and 4530
                // % 60 = 30 seconds, shown as "01:15:30"; the cast applies before the division, so
                // fractions of minutes only reach the seconds.
                durationTextView.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds));

                cost0TextView.setText("");
                cost1TextView.setText("");
                cost2TextView.setText("");
                cost3TextView.setText("");
                cost0TextView.setVisibility(View.GONE);
                cost1TextView.setVisibility(View.GONE);
                cost2TextView.setVisibility(View.GONE);
                cost3TextView.setVisibility(View.GONE);

                // Removes any route left from an earlier trip, since an estimate has none.
                mMap.clear();

                for (int i = 0; i < methods.length; i++) {
                    // Slots with no method or a method with an empty name are skipped, leaving
                    // their fare view blank and hidden.
                    if (methods[i] == null || methods[i].name.isEmpty()) {
                        if (i == 0) cost0TextView.setText("");
                        else if (i == 1) cost1TextView.setText("");
                        else if (i == 2) cost2TextView.setText("");
                        continue;
                    }

                    double distUnits;
                    double timeUnits;

                    // The "uber" method charges base fare plus both distance and time, whatever
                    // the speed.
                    if (methods[i].method.contentEquals("uber")) {
                        if (methods[i].unit.contentEquals("mile")) {
                            // For mile pricing the distance is converted from kilometres with
                            // 0.621371 per km; 10 km becomes about 6.21 miles.
                            trip.cost[i] = methods[i].baseFare + 0.621371f * distance * methods[i].costPerUnit + methods[i].costPerMinute * duration;
                        } else {
                            trip.cost[i] = methods[i].baseFare + methods[i].costPerUnit * distance + methods[i].costPerMinute * duration;
                        }
                    } else {
                        // Average speed in km/h; 10 km over 30 minutes gives 10 / 0.5 = 20. A zero
                        // duration gives infinity or NaN, neither of which is below the threshold,
                        // so distance is charged.
                        double speed = distance / (duration / 60f);

                        boolean speedLower = false;

                        if(methods[i].unit.contentEquals("mile")) {
                            // A mile-based waiting speed is in mph, so it is converted to km/h
                            // with 1.60934 per mile before comparing.
                            if (speed < methods[i].maxWaitingSpeed * 1.60934f) speedLower = true;
                        } else {
                            if (speed < methods[i].maxWaitingSpeed) speedLower = true;
                        }

                        // below the waiting speed only time is charged, otherwise only distance
                        if (speedLower) {
                            distUnits = 0;
                            timeUnits = duration;
                        } else {
                            distUnits = distance;
                            timeUnits = 0;
                        }
                        // Example with kilometre pricing, base 5, 2 per km, 1 per minute and a
                        // waiting speed of 25: 10 km in 30 minutes is 20 km/h, below 25, so the
                        // fare is 5 + 30 × 1 = 35; at 30 km/h it would be 5 + 10 × 2 = 25.
                        if (methods[i].unit.contentEquals("mile")) {
                            trip.cost[i] = methods[i].baseFare + distUnits * 0.621371f * methods[i].costPerUnit + timeUnits * methods[i].costPerMinute;
                        } else {
                            trip.cost[i] = methods[i].baseFare + distUnits * methods[i].costPerUnit + timeUnits * methods[i].costPerMinute;
                        }
                    }

                    // Only the first three methods have a view here; a method at a later index
                    // still gets a cost stored in the trip but is not shown.
                    if (i == 0) {
                        cost0TextView.setText(methods[i].name + "\n" + String.format(Locale.ENGLISH, "%.2f", trip.cost[i]) + " " + methods[i].currency);
                        cost0TextView.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        cost1TextView.setText(methods[i].name + "\n" + String.format(Locale.ENGLISH, "%.2f", trip.cost[i]) + " " + methods[i].currency);
                        cost1TextView.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        cost2TextView.setText(methods[i].name + "\n" + String.format(Locale.ENGLISH, "%.2f", trip.cost[i]) + " " + methods[i].currency);
                        cost2TextView.setVisibility(View.VISIBLE);
                    }
                }
                // Hides the keyboard that was open for the input fields once the result is shown.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(findViewById(R.id.distanceEditText).getWindowToken(), 0);

            } catch (Exception e) {

            }
        } else if (v.getId() == R.id.cancelButton) {
            // Cancel closes the panel and returns the screen to the idle state through reset.
            findViewById(R.id.estimateLinearLayout).setVisibility(View.GONE);
            this.reset();
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(findViewById(R.id.distanceEditText).getWindowToken(), 0);
        } else if (v.getId() == R.id.okEmailButton) {
            String text = emailEditText.getText().toString();
            // Only text matching the platform's email pattern is stored, both in
            // CalculationMethods and under "email" in the default preferences; invalid text leaves
            // the panel open with no message.
            if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                CalculationMethods.getInstance().email = text;
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putString("email", text);
                editor.commit();
                findViewById(R.id.emailLinearLayout).setVisibility(View.GONE);
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
            }
        } else if (v.getId() == R.id.cancelEmailButton) {
            // Closes the panel without saving, keeping the stored address unchanged.
            findViewById(R.id.emailLinearLayout).setVisibility(View.GONE);
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
        }
    }

    /**
     * Returns the screen to idle: only Start shown, figures zeroed and hidden, fare views emptied
     * and the map cleared of any route.
     */
    void reset() {
        bStart.setVisibility(View.VISIBLE);
        bFinish.setVisibility(View.GONE);
        bReset.setVisibility(View.GONE);

        distanceTextView.setVisibility(View.GONE);
        durationTextView.setVisibility(View.GONE);

        distanceTextView.setText("0.0 KM");
        durationTextView.setText("00:00:00");

        cost0TextView.setText("");
        cost1TextView.setText("");
        cost2TextView.setText("");
        cost3TextView.setText("");
        cost0TextView.setVisibility(View.GONE);
        cost1TextView.setVisibility(View.GONE);
        cost2TextView.setVisibility(View.GONE);
        cost3TextView.setVisibility(View.GONE);

        mMap.clear();
    }

    /**
     * Banner view found and loaded in onCreate.
     */
    private AdView mAdView;
}
