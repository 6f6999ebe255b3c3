// Stand-in for the Mapbox Maps SDK v9, whose native renderer cannot load here: bookkeeping only.
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }
}
