// Stand-in for the Google Maps SDK (not served here): a marker on the map, drawn by MapView as a
// small clickable view.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final MarkerOptions options;
    private Object tag;
    private final Runnable onMove;
    private final Consumer<Marker> onRemove;

    public Marker(MarkerOptions options, Runnable onMove, Consumer<Marker> onRemove) {
        this.options = options;
        this.onMove = onMove;
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.accept(this);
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
