// Stand-in for Google Play services' fused location (not served here): reads and listens to
// Android's own LocationManager, GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /** Each client's listeners, by the listener or callback that the app handed in. */
    private final Map<GoogleApiClient, Map<Object, android.location.LocationListener>> listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Works whether or not the client is connected, whereas the real API throws while the client
     * is not connected.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        listen(client, request, listener, listener::onLocationChanged, Looper.getMainLooper());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationCallback callback, Looper looper) {
        listen(client, request, callback, location -> callback.onLocationResult(new LocationResult(location)), looper);
    }

    private void listen(GoogleApiClient client, LocationRequest request, Object key, android.location.LocationListener l, Looper looper) {
        listeners.computeIfAbsent(client, c -> new HashMap<>()).put(key, l);
        // Only the GPS provider is asked, with the fastest interval as its minimum time and no
        // minimum distance, so interval and priority are ignored, whereas the fused provider
        // weighs them.
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, l, looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Map<Object, android.location.LocationListener> own = listeners.get(client);
        android.location.LocationListener l = own == null ? null : own.remove(listener);
        if (l != null) {
            manager(client).removeUpdates(l);
        }
    }

    /** What a client asked for ends when it disconnects. */
    public void removeAll(GoogleApiClient client) {
        Map<Object, android.location.LocationListener> own = listeners.remove(client);
        if (own != null) {
            for (android.location.LocationListener l : own.values()) {
                manager(client).removeUpdates(l);
            }
        }
    }
}
