/*
 * Bound location service that, while a client is bound, receives high-accuracy fixes every 5 s and
 * folds each one into the shared TripSingleton. Each fix updates distance, elapsed time, the
 * waiting/moving split and a fare per calculation method. It also logs a row to the Room
 * "taxifare" database and sends a local "ServiceToMainActivity" broadcast carrying the position,
 * an hh:mm:ss duration, a distance string and one "costN" string per method slot. onBind starts
 * the updates and runs the service in the foreground with a notification, and onUnbind stops both.
 * The trip is saved to preferences at most once every 10 s, and also right away on the first fix
 * of a trip.
 */
package com.solronia.taxifare;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.Room;

import com.solronia.taxifare.database.AppDatabase;
import com.solronia.taxifare.database.TripLocation;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.Locale;

public class UpdateLocationService extends Service {
    private String tag = "UpdateLocationService";

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;

    private Location location;
    private TripSingleton trip;
    private NotificationManagerCompat notificationManager;

    private AppDatabase database ;
    SharedPreferences sharedPref;
    CalculationMethod[] methods;

    /**
     * kmToMile turns kilometres into miles for display and per-mile fares; MileToKm turns a mph
     * waiting speed into km/h.
     */
    final float kmToMile = 0.621371F;
    final float MileToKm = 1.60934F;

    /**
     * Never assigned here, so it stays false and onUnbind returns false; later clients go through
     * onBind again rather than onRebind.
     */
    private boolean mAllowRebind;
    private IBinder mBinder = new LocalBinder();
    @Override
    public void onCreate(){
        trip=TripSingleton.getInstance();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The fastest interval equals the normal one, so fixes arrive no more often than every 5
        // s.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(5000);

        // Read once at creation; every fix indexes this array, and the display-unit check assumes
        // slot 0 exists.
        methods=CalculationMethods.getInstance().methods;

        // Main-thread queries are allowed because the callback runs on the main looper and inserts
        // synchronously; destructive migration drops stored rows on a schema version change.
        database = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "taxifare")
                .allowMainThreadQueries().fallbackToDestructiveMigration().build();

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null ) {
                    return;
                }
                // The result's locations run from oldest to newest, so only the newest fix in a
                // batch is used.
                location= locationResult.getLocations().get(locationResult.getLocations().size()-1);
                Date now=new Date();

                // lastLat of 0 marks that no trip is under way, so this fix becomes both start and
                // previous point; its distance to itself below is 0, and it is saved at once.
                if(trip.lastLat==0){
                    trip.lastLocation=new Location(location);
                    trip.lastLat=location.getLatitude();
                    trip.lastLng=location.getLongitude();
                    trip.startLat=location.getLatitude();
                    trip.startLng=location.getLongitude();
                    trip.lastSaveTime=now.getTime();
                    trip.lastUpdateTime=now.getTime();
                    trip.lastTime=location.getTime();
                    trip.save();
                }
                // Wall-clock milliseconds since startTime, split into h:m:s; for example 3725000
                // ms gives s=3725, seconds=5, m=62, minutes=2, hours=1, which formats as
                // "01:02:05".
                trip.duration=now.getTime() - trip.startTime;
                int s = (int) (trip.duration / 1000);
                int seconds=s%60;
                int m=s/60;
                int minutes =m%60;
                int hours=m/60;
                Intent intent = new Intent("ServiceToMainActivity");
                intent.putExtra("latitude",location.getLatitude());
                intent.putExtra("longitude",location.getLongitude());
                intent.putExtra("duration",String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes,seconds));
                Log.i(tag,"lastUpdateTime");
                trip.lastUpdateTime= new Date().getTime();

                // Metres from the previous fix; this must run before lastLocation is replaced near
                // the end of the callback.
                float distance = location.distanceTo(trip.lastLocation);
                trip.distance+=distance;
                // Milliseconds from the previous fix's own timestamp to the device clock now; on a
                // trip's first fix this is just the fix's age.
                float interval =now.getTime() - trip.lastTime;

                TripLocation tripLocation= new TripLocation();
                tripLocation.startTime=trip.startTime;
                tripLocation.latitude=location.getLatitude();
                tripLocation.longitude=location.getLongitude();
                tripLocation.time=new Date().getTime();
                tripLocation.duration=trip.duration;
                tripLocation.distance=trip.distance;
                database.tripLocationDao().insertTripLocation(tripLocation);

                // The display unit follows slot 0 only; trip.distance is in metres, so 8046.7 m
                // shows as 5.00 mile or 8.05 km.
                if(methods[0]!=null && !methods[0].name.isEmpty() && methods[0].unit.contentEquals("mile"))
                    intent.putExtra("distance",String.format(Locale.ENGLISH, "%.2f "+getString(R.string.mile), trip.distance/1000.0*kmToMile));
                else
                    intent.putExtra("distance",String.format(Locale.ENGLISH, "%.2f "+getString(R.string.km), trip.distance/1000.0));

                // The waiting and moving totals are shared by the non-uber methods, so each fix
                // adds to them once, split by the first such method's waiting speed.
                boolean counted = false;
                // Uber-style slots charge for the whole distance and the whole elapsed time. For
                // example, baseFare 2, 5000 m, costPerUnit 1 and 10 minutes at costPerMinute 0.5
                // gives 2 + 5 + 5 = 12.
                for(int i=0;i<methods.length;i++){
                    if(methods[i]!=null && !methods[i].name.isEmpty() ){
                        if(methods[i].method.contentEquals("uber")){
                            if(methods[i].unit.contentEquals("mile"))
                                trip.cost[i]=(
                                        (
                                        methods[i].baseFare+
                                        (trip.distance / 1000.0) * kmToMile * methods[i].costPerUnit
                                        )
                                        +
                                        (trip.duration/ 60000.0) * methods[i].costPerMinute
                                        )
                                ;
                            else
                                trip.cost[i]=(
                                        (
                                        methods[i].baseFare+
                                        (trip.distance / 1000.0) * methods[i].costPerUnit
                                        )
                                        +
                                        (trip.duration/ 60000.0) * methods[i].costPerMinute
                                        )
                                 ;
                        }
                        else{
                            // The first non-uber slot decides whether this fix is waiting or
                            // moving, and later non-uber slots reuse that split.
                            if(!counted){
                                if(methods[i].unit.contentEquals("mile")){
                                    // distance/interval is in metres per millisecond, and 1 km/h
                                    // equals 1/3600 m/ms. With maxWaitingSpeed 10 km/h the limit
                                    // is about 0.00278, so 10 m in 5000 ms (0.002) counts as 5000
                                    // ms of waiting. If interval is 0, the division gives infinity
                                    // or NaN, both fail the test, and the fix counts as moving.
                                    if(( distance / interval)<methods[i].maxWaitingSpeed*MileToKm/3600)
                                        trip.waitingDuration+=interval;
                                    else
                                        trip.movingDistance+=distance;
                                }
                                else{
                                    if(( distance / interval)<methods[i].maxWaitingSpeed/3600)
                                        trip.waitingDuration+=interval;
                                    else
                                        trip.movingDistance+=distance;
                                }
                                counted = true;
                            }
                            // Non-uber fares charge only the moving distance plus the waiting
                            // minutes, each taken from the shared totals.
                            if(methods[i].unit.contentEquals("mile"))
                                trip.cost[i]=(
                                        (
                                                methods[i].baseFare+
                                                        (trip.movingDistance / 1000.0) * kmToMile * methods[i].costPerUnit
                                        )
                                                +
                                                (trip.waitingDuration/ 60000.0) * methods[i].costPerMinute
                                )
                                        ;
                            else
                                trip.cost[i]=(
                                        (
                                                methods[i].baseFare+
                                                        (trip.movingDistance / 1000.0) * methods[i].costPerUnit
                                        )
                                                +
                                                (trip.waitingDuration/ 60000.0) * methods[i].costPerMinute
                                )
                                        ;

                        }
                        // Each extra is the name, a newline, the amount to two decimals, then the
                        // currency; unused slots get an empty string so the receiver can clear
                        // them.
                        intent.putExtra("cost" + i, methods[i].name + "\n" + String.format(Locale.ENGLISH, "%.2f", trip.cost[i]) + " " + methods[i].currency);
                    }
                    else {
                        intent.putExtra("cost" + i, "");
                    }
                }
                // The previous point is advanced only after the costs are computed, so the next
                // fix measures its distance and interval from this one.
                trip.lastLocation=new Location(location);
                trip.lastLat=location.getLatitude();
                trip.lastLng=location.getLongitude();
                trip.lastTime=location.getTime();

                // Saves are limited to one per 10 s, so stored JSON can lag the in-memory state by
                // up to that long.
                if(now.getTime() - trip.lastSaveTime>10000){
                    Log.i(tag,"lastSaveTime");
                    trip.lastSaveTime=new Date().getTime();
                    trip.save();
                }

                LocalBroadcastManager.getInstance(UpdateLocationService.this).sendBroadcast(intent);
                Log.i(tag, location.getLatitude() + " " + location.getLongitude() + " "+trip.distance+" "+trip.duration);
            }
        };
    }

    /**
     * Hands in-process clients the service instance itself.
     */
    public class LocalBinder extends Binder {
        UpdateLocationService getService() {
            return UpdateLocationService.this;
        }
    }

    /**
     * Location updates start on every bind. The notification channel is created only on API 26 and
     * above, where notifications need one. The same id, 101, is used for notify and
     * startForeground.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(tag,"onBind");
        getLocationUpdates();
        notificationManager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("taxifare",name,importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"taxifare")
                .setSmallIcon(R.drawable.car)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        Notification notification = builder.build();
        notificationManager.notify(101,notification);

        startForeground(101, notification);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        Log.i(tag,"onUnbind");
        // Stops fixes for this callback; stopForeground(true) also removes the notification.
        if(mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        stopForeground(true);
        return mAllowRebind;
    }
    @Override
    public void onDestroy() {
        Log.i(tag,"onDestroy");
        database.close();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
        Log.i(tag,"onRebind");
    }

    /**
     * Without fine-location permission this returns without requesting anything or telling the
     * caller, so no fixes or broadcasts follow.
     */
    void getLocationUpdates() {
        Log.i(tag,"getLocationUpdates");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Callbacks are delivered on the main looper, which is why the synchronous Room insert
        // needs main-thread queries.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,mLocationCallback, Looper.getMainLooper());
    }

}
