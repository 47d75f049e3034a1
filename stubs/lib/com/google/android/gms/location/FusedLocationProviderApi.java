// Stand-in for Google Play services' fused location (not served here): reads and listens to
// Android's own LocationManager, GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<Object, android.location.LocationListener> listeners = new HashMap<>();
    private final Map<Object, GoogleApiClient> clients = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        listen(client, request, listener, listener::onLocationChanged, Looper.getMainLooper());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationCallback callback, Looper looper) {
        listen(client, request, callback, location -> callback.onLocationResult(new LocationResult(location)), looper);
    }

    private void listen(GoogleApiClient client, LocationRequest request, Object key, android.location.LocationListener l, Looper looper) {
        listeners.put(key, l);
        clients.put(key, client);
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, l, looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        remove(client, listener);
    }

    /** What a client asked for ends when it disconnects. */
    public void removeAll(GoogleApiClient client) {
        for (Object key : new ArrayList<>(clients.keySet())) {
            if (clients.get(key) == client) {
                remove(client, key);
            }
        }
    }

    private void remove(GoogleApiClient client, Object key) {
        android.location.LocationListener l = listeners.remove(key);
        clients.remove(key);
        if (l != null) {
            manager(client).removeUpdates(l);
        }
    }
}
