// Stand-in for the Mapbox Maps SDK v9, whose native renderer cannot load here: bookkeeping only.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapboxMapOptions options;
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final List<OnDidFailLoadingMapListener> failListeners = new ArrayList<>();
    private boolean destroyed;

    public MapView(Context context, MapboxMapOptions options) {
        super(context);
        this.options = options;
    }

    public void onCreate(Bundle savedInstanceState) {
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
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Unlike the SDK, which calls back at once when the map is already ready, this stub always
     * posts the callback to the UI thread and drops it once destroyed.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    public void addOnDidFailLoadingMapListener(OnDidFailLoadingMapListener listener) {
        failListeners.add(listener);
    }

    void didFailLoadingMap(String errorMessage) {
        for (OnDidFailLoadingMapListener listener : new ArrayList<>(failListeners)) {
            listener.onDidFailLoadingMap(errorMessage);
        }
    }

    /** A tap, touch down then up, clicks the map at the point under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !destroyed) {
            mapboxMap.click(event.getX(), event.getY(), getWidth(), getHeight(),
                    getResources().getDisplayMetrics().density);
        }
        return true;
    }

    public interface OnDidFailLoadingMapListener {
        void onDidFailLoadingMap(String errorMessage);
    }
}
