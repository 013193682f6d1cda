/*
 * Holds the running trip in one process-wide instance: distance, elapsed, waiting and moving
 * totals, start and last position, and up to four fare amounts. On the first getInstance call the
 * state is restored from a Gson JSON string stored under "trip" in the default SharedPreferences.
 * A random user id is loaded or created at the same time. save writes the state back, and getTrip
 * copies it into a Trip record together with the first two calculation methods. Gson skips the
 * static and transient fields, so lastLocation is rebuilt from lastLat, lastLng and lastTime after
 * loading.
 */
package com.solronia.taxifare;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solronia.taxifare.database.Trip;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class TripSingleton implements Serializable{

    private static transient TripSingleton mInstance;
    private transient SharedPreferences sharedPref;

    String user,lang;
    int verCode,sdkInt;
    String version;
    int offset;

    double distance=0;
    double duration=0 ;
    double waitingDuration=0 ;
    long startTime =0;
    long lastTime=0;
    double startLat=0;
    double startLng=0;
    double lastLat=0;
    double lastLng=0;
    transient Location lastLocation;
    double movingDistance;
    /**
     * One fare slot per calculation method, using the same index as the methods array; getTrip
     * copies only slots 0 and 1.
     */
    double[] cost=new double[4];
    long lastSaveTime=0;
    long lastUpdateTime=0;


    /**
     * Zeroes only the in-memory totals and positions and sets both times to now; nothing is
     * persisted until save is called, and user, lastSaveTime and lastUpdateTime are left
     * unchanged.
     */
    void reset(){
        Log.i("TripSingleton","reset");
        distance=0;
        duration=0 ;
        cost[0]=0;
        cost[1]=0;
        cost[2]=0;
        cost[3]=0;
        lastLat=0;
        lastLng=0;
        lastTime=new Date().getTime();
        startTime=new Date().getTime();
        lastLocation=null;
        startLat=0;
        startLng=0;
        waitingDuration=0;
        movingDistance=0;
    }

    /**
     * The last fix becomes the trip's end: lastTime is used as endTime and lastLat/lastLng as the
     * end position.
     */
    public Trip getTrip() {
        CalculationMethod[] methods = CalculationMethods.getInstance().methods;

        Trip trip=new Trip();
        trip.distance=distance;
        trip.duration=duration;
        trip.waitingDuration=waitingDuration;
        trip.movingDistance=movingDistance;
        trip.startTime=startTime;
        trip.endTime=lastTime;
        trip.startLat=startLat;
        trip.startLng=startLng;
        trip.endLat=lastLat;
        trip.endLng=lastLng;
        trip.cost1=cost[0];
        trip.cost2=cost[1];
        // Guards against a shorter methods array or an empty slot; in that case the method fields
        // keep whatever defaults Trip gives them.
        if(methods.length>0 && methods[0]!=null) {
            trip.method1 = methods[0].method;
            trip.unit1 = methods[0].unit;
            trip.name1 = methods[0].name;
            trip.cur1 = methods[0].currency;
        }
        if(methods.length>1 && methods[1]!=null) {
            trip.method2 = methods[1].method;
            trip.unit2 = methods[1].unit;
            trip.name2 = methods[1].name;
            trip.cur2 = methods[1].currency;
        }
        return trip;
    }

    private TripSingleton() { }

    public static synchronized TripSingleton getInstance() {
        // Read on every call, but used only when the instance is first created.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

        if (mInstance == null)
        {
            try{
                Gson gson=new Gson();
                // A missing key gives "", which Gson turns into null, so the lastLat check below
                // throws and the catch falls back to a fresh instance with all fields at their
                // defaults.
                String json = sharedPref.getString("trip", "");
                mInstance = gson.fromJson(json, TripSingleton.class);
                // A non-zero lastLat counts as a trip in progress, as in the service and
                // MapsActivity. Anything else is reset, which restarts startTime and lastTime at now.
                if(mInstance.lastLat!=0){
                    // Needed because lastLocation is transient and never in the JSON; the provider
                    // name is only a label.
                    mInstance.lastLocation=new Location("point B");
                    mInstance.lastLocation.setLatitude(mInstance.lastLat);
                    mInstance.lastLocation.setLongitude(mInstance.lastLng);
                    mInstance.lastLocation.setTime(mInstance.lastTime);
                    Log.i("TripSingleton","new instance from shared lat "+mInstance.lastLat);
                }
                else
                    mInstance.reset();
            }
            catch (Exception e){
                mInstance = new TripSingleton();
            }

            try{
                // The id is 32 uppercase hex characters (a UUID with its dashes removed); it is
                // written with commit so it stays stable across restarts.
                mInstance.user=sharedPref.getString("user","");
                if(mInstance.user.isEmpty()){
                    mInstance.user=UUID.randomUUID().toString().replaceAll("-","").toUpperCase();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("user",mInstance.user);
                    editor.commit();
                }

            }catch (Exception e){
                mInstance.user=UUID.randomUUID().toString().replaceAll("-","").toUpperCase();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("user",mInstance.user);
                editor.commit();
            }

            mInstance.sharedPref=sharedPref;
            Log.i("TripSingleton","new instance");
        }
        else
            Log.i("TripSingleton","old instance");
        return mInstance;
    }

    /**
     * Depends on sharedPref, which is set only inside getInstance, so getInstance must run first;
     * it serializes mInstance rather than this, and commit writes synchronously on the calling
     * thread.
     */
    void save(){
        Log.i("TripSingleton","save");
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson=new Gson();
        String stringObject = gson.toJson(mInstance);
        editor.putString("trip",stringObject);
        editor.commit();
        Log.i("TripSingleton","lat "+mInstance.lastLat);
    }

}
