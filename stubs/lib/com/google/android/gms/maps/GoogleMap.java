// Stand-in for the Google Maps SDK (not served here): the map's camera, its markers and its
// listeners; MapView draws them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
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

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::layoutMarkers, this::removeMarker);
        markers.add(marker);
        view.addMarkerView(marker);
        return marker;
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        view.removeMarkerView(marker);
    }
}
