// Stand-in for the Google Maps SDK's MapView (the renderer is not served here). It draws no tiles:
// it lays each marker out as a small clickable view showing its icon, projected around the
// camera's target, and calls back onMapReady, marker clicks (then centres on the marker and shows
// its title and snippet, as the real map's default does) and map clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Map<Marker, ImageView> markerViews = new HashMap<>();
    private final TextView infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 240, 224));
        infoWindow = new TextView(context);
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setTextColor(Color.BLACK);
        infoWindow.setPadding(12, 8, 12, 8);
        infoWindow.setVisibility(GONE);
        addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setOnClickListener(v -> {
            infoWindow.setVisibility(GONE);
            if (map.mapClickListener != null) {
                // Reports the camera's target instead of the point that was tapped, which is what
                // the real map passes.
                map.mapClickListener.onMapClick(map.camera.target);
            }
        });
    }

    /**
     * This and the other lifecycle calls do nothing here, whereas the real MapView needs them
     * forwarded from its host.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    void addMarkerView(Marker marker) {
        ImageView icon = new ImageView(getContext());
        // A marker without an icon shows nothing here, whereas the real map draws its default pin.
        if (marker.getIcon() != null) {
            icon.setImageResource(marker.getIcon().getResourceId());
        }
        icon.setOnClickListener(v -> clickMarker(marker));
        markerViews.put(marker, icon);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layoutMarkers();
    }

    void removeMarkerView(Marker marker) {
        removeView(markerViews.remove(marker));
    }

    private void clickMarker(Marker marker) {
        if (map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker)) {
            return;
        }
        map.camera = new CameraPosition(marker.getPosition(), map.camera.zoom, map.camera.tilt, map.camera.bearing);
        layoutMarkers();
        if (!TextUtils.isEmpty(marker.getTitle())) {
            infoWindow.setText(marker.getTitle() + (TextUtils.isEmpty(marker.getSnippet()) ? "" : "\n" + marker.getSnippet()));
            infoWindow.setVisibility(VISIBLE);
            infoWindow.bringToFront();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutMarkers();
    }

    /** Web Mercator: 256 px for the whole world at zoom 0, doubling with each zoom level. */
    void layoutMarkers() {
        double scale = 256 * Math.pow(2, map.camera.zoom) * getResources().getDisplayMetrics().density;
        double cx = x(map.camera.target) * scale, cy = y(map.camera.target) * scale;
        for (Map.Entry<Marker, ImageView> e : markerViews.entrySet()) {
            LatLng p = e.getKey().getPosition();
            ImageView v = e.getValue();
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            int size = v.getDrawable() == null ? 0 : v.getDrawable().getIntrinsicWidth();
            // The icon's centre sits on the point, whereas the real map anchors a marker's bottom
            // centre by default, and tilt and bearing are not applied.
            lp.leftMargin = (int) Math.round(getWidth() / 2.0 + x(p) * scale - cx) - size / 2;
            lp.topMargin = (int) Math.round(getHeight() / 2.0 + y(p) * scale - cy) - size / 2;
            v.setLayoutParams(lp);
        }
    }

    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
