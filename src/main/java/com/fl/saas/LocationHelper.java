package com.fl.saas;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Gives the ad the device's last known location, when the host allows it and the app may. */
final class LocationHelper {

    private final boolean enabled;
    private Context context;

    LocationHelper(Context context, boolean setting) {
        this.context = context;
        this.enabled = setting;
    }

    boolean isEnabled() {
        return enabled;
    }

    /** A location permission is granted and a location provider is there. */
    boolean isAvailable() {
        LocationManager manager = locationManager();
        return manager != null && hasPermission() && !manager.getProviders(true).isEmpty();
    }

    /** The last known location as {"lat", "lon"}, or null when there is none to give. */
    JSONObject getLocation() throws JSONException {
        if (!isEnabled() || !isAvailable()) return null;
        LocationManager manager = locationManager();
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) return null;
        JSONObject json = new JSONObject();
        json.put("lat", best.getLatitude());
        json.put("lon", best.getLongitude());
        return json;
    }

    void release() {
        context = null;
    }

    private boolean hasPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private LocationManager locationManager() {
        return context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
