/*
 * Reads a cached fix once, at construction, and never updates it. Callers check
 * isLocationAvailable before reading the coordinates.
 */
package com.velralin.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's last known position (GPS, else network), when location is permitted.
 */
public class AppLocationService {

    private Location location;

    public AppLocationService(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without the location service or the fine-location permission, location stays null.
        if (manager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Only the last known fix is used; no new fix is requested, so it may be old.
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    public boolean isLocationAvailable() {
        return location != null;
    }

    /**
     * Call this only after isLocationAvailable returns true; with no fix, location is null and
     * this throws.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
