// Stand-in for the Google Maps SDK (not served here): nothing to load, the map is drawn by MapView.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
