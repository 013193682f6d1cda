/*
 * Holds one fare configuration and stores it as JSON in the default shared preferences. The
 * constructor and reset() give the same defaults: uber, km, zero costs, a rate of 1, and an empty
 * name, currency and email.
 */
package com.solronia.taxifare;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

public class CalculationMethod implements Serializable{
    String method;
    String unit;
    String name;
    float minimumCost;
    float baseFare;
    float costPerUnit;
    float costPerMinute;
    float maxWaitingSpeed;
    float rate;
    String currency;
    String email;

    CalculationMethod(){
        method = "uber";
        unit = "km";
        name = "";
        minimumCost=0;
        baseFare=0;
        costPerUnit =0;
        costPerMinute=0;
        maxWaitingSpeed= 0;
        rate=1;
        currency="";
        email="";
    }

    void reset(){
        method = "uber";
        unit = "km";
        name = "";
        minimumCost=0;
        baseFare=0;
        costPerUnit =0;
        costPerMinute=0;
        maxWaitingSpeed= 0;
        rate=1;
        currency="";
        email="";

    }

    /**
     * Writes this object as JSON under "method" plus the slot index, so slot 2 goes to "method2";
     * commit() writes synchronously before returning.
     */
    void save(int method){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        Log.i("CalculationMethod",  "save");
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(this);
        editor.putString("method"+method,json);
        editor.commit();
        Log.i("CalculationMethod save" , json);

    }

}
