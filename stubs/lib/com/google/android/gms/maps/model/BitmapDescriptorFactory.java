// Stand-in for the Google Maps SDK (not served here): makes marker icons from bitmap resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
