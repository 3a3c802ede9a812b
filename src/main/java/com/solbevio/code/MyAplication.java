package com.solbevio.code;

import android.Manifest;
import android.app.Application;
import android.os.Build;

/**
 * The application. Holds the runtime permissions requested at start-up (all declared in the
 * manifest): location for the Bluetooth scan before API 31, plus storage up to API 29 (the
 * manifest's maxSdkVersion); the Bluetooth scan/connect permissions from API 31.
 */
public class MyAplication extends Application {

    public static String[] dangerousPermissions = Build.VERSION.SDK_INT <= 29
            ? new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static String[] dangerousPermissions31 = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
}
