// Stand-in for the Google Maps SDK (not served here): the map's camera and its listeners; MapView
// keeps and draws the markers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView view;
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.layoutMarkers();
    }

    /**
     * No options are checked, whereas the real map throws IllegalArgumentException for a marker
     * without a position.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::layoutMarkers, view::removeMarkerView);
        view.addMarkerView(marker);
        return marker;
    }
}
