// Stand-in for the Google Maps SDK (not served here): a marker on the map, drawn by MapView as a
// small clickable view.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private Object tag;
    private final Runnable onMove;

    public Marker(MarkerOptions options, Runnable onMove) {
        this.options = options;
        this.onMove = onMove;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        onMove.run();
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }
}
