/*
 * Registers itself as a location listener on GPS and then, if needed, the network provider, and
 * seeds the coordinates from the first last-known fix found. Callers must call init first and
 * check canGetLocation before trusting latitude and longitude. They must also call stopUsingGPS
 * when done, since updates keep arriving through onLocationChanged until then.
 */
package velbenia.pedidos.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Gets one location fix from the GPS or the network provider, whichever is enabled.
 */
public class GPSTracker implements LocationListener {

    /**
     * Passed to requestLocationUpdates as the minimum time (60 s) and distance (10 m) between
     * updates.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;

    private Context context;
    private LocationManager locationManager;
    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GPSTracker() {
    }

    /**
     * Reads the last known location of the enabled providers; the context must be an Activity
     * for showSettingsAlert.
     */
    @SuppressLint("MissingPermission")
    public void init(Context context) {
        this.context = context;
        // Reset so a second init call does not report an earlier fix; the coordinates keep their
        // old values until a new fix arrives.
        canGetLocation = false;
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) continue;
                // Registered before the last-known read, for each enabled provider tried. If GPS
                // already has a fix the loop stops and the network provider is never registered;
                // if not, both end up registered.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    canGetLocation = true;
                    break;
                }
            }
        } catch (SecurityException e) {
            // A missing location permission lands here and leaves canGetLocation false.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void stopUsingGPS() {
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        // Builds on the context saved by init, so init must have run first.
        new AlertDialog.Builder(context)
                .setTitle("GPS")
                .setMessage("La ubicación no está activada. ¿Desea abrir la configuración?")
                .setPositiveButton("Configuración", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel())
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Any update from a registered provider overwrites the coordinates, so later reads give
        // the latest fix.
        canGetLocation = true;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
