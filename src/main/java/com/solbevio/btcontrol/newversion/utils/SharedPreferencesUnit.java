/*
 * Process-wide singleton that stores string values in the private preferences file named "info".
 * The first getInstance call creates it from the given context, and later contexts are ignored.
 */
package com.solbevio.btcontrol.newversion.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUnit {

    private static SharedPreferencesUnit sharedPreferencesUnit;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;


    private SharedPreferencesUnit(Context context) {
        super();
        sharedPreferences = context.getSharedPreferences("info",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static SharedPreferencesUnit getInstance(Context context){
        if(sharedPreferencesUnit == null){
            sharedPreferencesUnit = new SharedPreferencesUnit(context);
        }
        return sharedPreferencesUnit;
    }

    public void put(String key,String value){
        editor.putString(key,value);
        // commit writes synchronously on the calling thread before it returns.
        editor.commit();
    }

    public String get(String key){
        // A missing key returns an empty string, not null.
        return sharedPreferences.getString(key,"");
    }

    public void clear(){
        // Removes every key in the file, not only those written through put.
        editor.clear();
        editor.commit();
    }

}
