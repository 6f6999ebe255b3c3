// Stand-in for the Mapbox Maps SDK v9, whose native renderer cannot load here: bookkeeping only.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().build();
    private Style style;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** Loads later on the UI thread; without an access token the map's fail listeners hear it. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        style = null;
        String token = Mapbox.getAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mapView.isDestroyed()) {
                return;
            }
            if (token == null || token.isEmpty()) {
                mapView.didFailLoadingMap("Failed to load style " + uri + ": no access token");
                return;
            }
            style = new Style();
            callback.onStyleLoaded(style);
        });
    }

    public Style getStyle() {
        return style;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    /** No frames are drawn here, so the animation ends at once. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        cameraPosition = update.getCameraPosition(this);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void clear() {
        markers.clear();
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /** The point under (x, y) px of a width x height view, in Web Mercator with a 512 dp world at zoom 0. */
    void click(float x, float y, int width, int height, float density) {
        double size = 512 * Math.pow(2, cameraPosition.zoom);
        double sinLat = Math.sin(Math.toRadians(cameraPosition.target.getLatitude()));
        double worldX = (cameraPosition.target.getLongitude() + 180) / 360 * size + (x - width / 2f) / density;
        double worldY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size
                + (y - height / 2f) / density;
        LatLng point = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size)))),
                worldX / size * 360 - 180);
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }
}
