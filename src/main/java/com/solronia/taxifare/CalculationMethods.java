/*
 * Process-wide holder of four fare configuration slots and the user's email, filled from the
 * default shared preferences the first time getInstance() is called. load() reads the keys
 * "method0" to "method3"; the editing screen indexes into this same array, so its changes are seen
 * by every holder of the instance.
 */
package com.solronia.taxifare;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

public class CalculationMethods implements Serializable{
    CalculationMethod[] methods;
    String email;


    private CalculationMethods(){
        methods=new CalculationMethod[4];
        email="";
    }

    void load(){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

        // A stored value that Gson cannot parse is replaced by a default configuration, which is
        // saved back so the next load reads it.
        for (int i = 0; i<methods.length; i++){
            try {

                Gson gson = new Gson();
                String json = mPrefs.getString("method" + i, "");
                methods[i] = gson.fromJson(json, CalculationMethod.class);
                Log.i("CalculationMethods load", json);

            }catch (Exception e){
                methods[i]=new CalculationMethod();
                methods[i].save(i);
            }


        }

        try {
            email=mPrefs.getString("email","");
        }catch (Exception e){
            email="";
        }

        // When no top-level email is stored, the one kept in slot 0 is copied up and persisted, so
        // this step runs only until a top-level value exists.
        if(email==null || email.isEmpty()){
            if (methods!=null&&methods[0]!=null&&methods[0].email!=null&&!methods[0].email.isEmpty()){
                email=methods[0].email;

                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("email",email);
                editor.commit();
            }
        }
    }



    private static transient CalculationMethods mInstance;


    public static synchronized CalculationMethods getInstance() {
        if (mInstance == null) {
            mInstance = new CalculationMethods();
            mInstance.load();
        }else {
            Log.i("TripSingleton","old instance");
        }
        return mInstance;
    }
}
