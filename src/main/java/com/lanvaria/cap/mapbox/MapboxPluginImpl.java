/*
 * Shows a native Mapbox map behind the app's WebView and clears the WebView's background, and its
 * ancestors' backgrounds, so web content draws on top of the map. The JavaScript side calls
 * initialize to give the SDK a token, then create to build the map, or to reuse an existing one
 * and move its camera. addMarker, clearMarkers and drawRoute act on the shared mapboxMap only
 * after create has delivered it; otherwise they reject. hide, show and destroy switch visibility
 * and WebView opacity, and the activity lifecycle hooks forward to the MapView. Every step that
 * touches views is posted with runOnUiThread, and the PluginCall is settled from there.
 */
package com.lanvaria.cap.mapbox;

import android.Manifest;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.log.Logger;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers the plugin under the name "Mapbox" and declares a permission alias "location" that
 * groups fine location access.
 */
@CapacitorPlugin(
    name = "Mapbox",
    permissions = {
        @Permission(
            alias = "location",
            strings = {Manifest.permission.ACCESS_FINE_LOCATION}
        )
    }
)
public class MapboxPluginImpl extends Plugin {

    private static final String TAG = "MapboxPlugin";
    // Built once by create and set back to null by destroy; whether it is null decides if create
    // builds a new map or reuses the current one.
    private MapView mapView;
    // Set inside the getMapAsync callback, so it stays null until the SDK has handed over the map.
    private MapboxMap mapboxMap;
    // FrameLayout that wraps mapView and is inserted as a sibling of the WebView; hide and show
    // toggle its visibility.
    private FrameLayout mapContainer;
    // Token kept from initialize; create uses it when the SDK reports no token of its own.
    private String accessToken;
    // Read on every map click, so a change from setClickable applies to the next click; defaults
    // to true.
    private boolean mapClickEnabled = true;
    // Becomes true as soon as the map object arrives, which is before the style has loaded, so
    // drawRoute checks the style separately; destroy resets it.
    private boolean isMapReady = false;
    // Holds the create call until the style loads or loading fails. Whichever happens first
    // settles it and clears the field, so the other path does nothing. A later create rejects it
    // and takes its place, and destroy rejects it.
    private PluginCall pendingCreateCall;

    // Clears the WebView's background, sets its layer type to none and turns off overscroll
    // effects. It then walks up the parent chain making each ViewGroup transparent, so no ancestor
    // up to the content view paints an opaque background.
    private void makeWebViewTransparent() {
        if (bridge != null && bridge.getWebView() != null) {
            bridge.getWebView().setBackgroundColor(Color.TRANSPARENT);
            bridge.getWebView().setLayerType(View.LAYER_TYPE_NONE, null);
            bridge.getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            
            ViewParent parent = bridge.getWebView().getParent();
            while (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.setBackgroundColor(Color.TRANSPARENT);
                // The content view is itself made transparent before the loop stops; the loop also
                // ends at the first parent that is not a ViewGroup.
                if (viewGroup.getId() == android.R.id.content) break;
                parent = parent.getParent();
            }
        }
    }

    // Only the WebView goes back to white with a hardware layer; ancestors made transparent
    // earlier stay transparent.
    private void restoreWebViewOpaque() {
        if (bridge != null && bridge.getWebView() != null) {
            bridge.getWebView().setBackgroundColor(Color.WHITE);
            bridge.getWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @PluginMethod
    public void initialize(PluginCall call) {
        // A missing token rejects at once; the token is stored before the UI-thread step, so
        // create can fall back on it even if SDK setup later throws.
        String token = call.getString("accessToken");
        if (token == null) {
            call.reject("Access token is missing");
            return;
        }
        this.accessToken = token;

        getActivity().runOnUiThread(() -> {
            try {
                Logger.setVerbosity(Logger.VERBOSE);
                // Sets up the SDK singleton with the context and token; any exception from it is
                // logged and turned into a rejection.
                Mapbox.getInstance(getContext(), token);
                Log.d(TAG, "Mapbox initialized with token");
                call.resolve();
            } catch (Exception e) {
                Log.e(TAG, "Error initializing Mapbox", e);
                call.reject("Error initializing Mapbox", e);
            }
        });
    }

    @PluginMethod
    public void create(PluginCall call) {
        // Omitted values default to latitude 0, longitude 0 and zoom 14.
        double lat = call.getDouble("lat", 0.0);
        double lng = call.getDouble("lng", 0.0);
        double zoom = call.getDouble("zoom", 14.0);

        getActivity().runOnUiThread(() -> {
            try {
                makeWebViewTransparent();
                // The map container will be added to this same parent, so it becomes a sibling of
                // the WebView.
                ViewGroup webViewParent = (ViewGroup) bridge.getWebView().getParent();

                if (mapView == null) {
                    // Create new map view
                    pendingCreateCall = call;

                    // Token lookup order: the SDK's own token, then the one saved by initialize,
                    // then a string resource named mapbox_access_token. For example, if initialize
                    // never ran but that resource exists, the resource value is used. With none
                    // found, an error is logged and the map view is still built.
                    String token = Mapbox.getAccessToken();
                    if (token == null || token.isEmpty()) {
                        if (accessToken != null) {
                            token = accessToken;
                        } else {
                            try {
                                // getIdentifier returns 0 when no such resource exists, which
                                // skips the lookup.
                                int resId = getContext().getResources().getIdentifier("mapbox_access_token", "string", getContext().getPackageName());
                                if (resId != 0) {
                                    token = getContext().getString(resId);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Failed to load token from resources", e);
                            }
                        }
                        if (token != null && !token.isEmpty()) {
                            Mapbox.getInstance(getContext(), token);
                            Log.d(TAG, "Initialized Mapbox instance in create()");
                        } else {
                            Log.e(TAG, "No Mapbox access token available before creating MapView!");
                        }
                    }

                    // Create container with transparent background
                    mapContainer = new FrameLayout(getContext());
                    mapContainer.setBackgroundColor(Color.TRANSPARENT);

                    // Create map view with proper options
                    MapboxMapOptions options = MapboxMapOptions.createFromAttributes(getContext(), null)
                            .textureMode(true);
                    mapView = new MapView(getContext(), options);
                    // The container is then inserted at child index 0 of the WebView's parent, so
                    // it draws first and therefore beneath the WebView.
                    mapContainer.addView(mapView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    ));

                    // Add map container behind WebView
                    webViewParent.addView(mapContainer, 0, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));

                    // Initialize map view lifecycle
                    mapView.onCreate(null);
                    // The view is created after the activity is already running, so onCreate,
                    // onStart and onResume are called here in that order; the handleOn* hooks keep
                    // it in step afterwards.
                    mapView.onStart();
                    mapView.onResume();

                    // Add style load failure listener
                    mapView.addOnDidFailLoadingMapListener(new MapView.OnDidFailLoadingMapListener() {
                        @Override
                        public void onDidFailLoadingMap(String errorMessage) {
                            // Only a still-pending call is rejected; the map view stays attached,
                            // so a later create takes the reuse path.
                            Log.e(TAG, "Mapbox style load failed: " + errorMessage);
                            if (pendingCreateCall != null) {
                                pendingCreateCall.reject("Mapbox style load failed: " + errorMessage);
                                pendingCreateCall = null;
                            }
                        }
                    });

                    // The map arrives asynchronously; isMapReady is set here, before the style has
                    // loaded.
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(@NonNull MapboxMap map) {
                            mapboxMap = map;
                            isMapReady = true;
                            Log.d(TAG, "MapboxMap ready, loading style");
                            // The camera is positioned and the click listener added only once this
                            // style has loaded.
                            map.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                                @Override
                                public void onStyleLoaded(@NonNull Style style) {
                                    Log.d(TAG, "Style loaded, setting camera");
                                    // Jumps straight to the position without animation, unlike the
                                    // reuse path.
                                    map.setCameraPosition(new CameraPosition.Builder()
                                            .target(new LatLng(lat, lng))
                                            .zoom(zoom)
                                            .build());
                                    // Added once per new map; each click sends a "mapClick" event
                                    // with lat and lng while clicking is enabled.
                                    map.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                                        @Override
                                        public boolean onMapClick(@NonNull LatLng point) {
                                            if (mapClickEnabled) {
                                                JSObject data = new JSObject();
                                                data.put("lat", point.getLatitude());
                                                data.put("lng", point.getLongitude());
                                                notifyListeners("mapClick", data);
                                                Log.d(TAG, "Map clicked: " + point.getLatitude() + ", " + point.getLongitude());
                                            }
                                            // Returning true marks the click as handled whether or
                                            // not an event was sent.
                                            return true;
                                        }
                                    });
                                    if (pendingCreateCall != null) {
                                        pendingCreateCall.resolve();
                                        pendingCreateCall = null;
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Reuse existing map view
                    mapContainer.setVisibility(View.VISIBLE);
                    // Transparency is reapplied because hide may have made the WebView opaque
                    // again.
                    mapContainer.setBackgroundColor(Color.TRANSPARENT);
                    makeWebViewTransparent();
                    // With a ready map the camera animates over 500 ms, and the call resolves
                    // right away without waiting for the animation to finish.
                    if (mapboxMap != null && isMapReady) {
                        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(lat, lng))
                                .zoom(zoom)
                                .build()), 500);
                        call.resolve();
                    } else {
                        if (pendingCreateCall != null) {
                            pendingCreateCall.reject("Replaced by a later create call");
                        }
                        pendingCreateCall = call;
                        // If the style already exists, the camera animates and the call resolves;
                        // otherwise the style is loaded and the camera jumps once it is ready. A
                        // load failure is still handled by the listener added when the view was
                        // built.
                        mapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(@NonNull MapboxMap map) {
                                mapboxMap = map;
                                isMapReady = true;
                                if (map.getStyle() != null) {
                                    map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                            .target(new LatLng(lat, lng))
                                            .zoom(zoom)
                                            .build()), 500);
                                    if (pendingCreateCall != null) {
                                        pendingCreateCall.resolve();
                                        pendingCreateCall = null;
                                    }
                                } else {
                                    map.setStyle("mapbox://styles/mapbox/streets-v11", style -> {
                                        map.setCameraPosition(new CameraPosition.Builder()
                                                .target(new LatLng(lat, lng))
                                                .zoom(zoom)
                                                .build());
                                        if (pendingCreateCall != null) {
                                            pendingCreateCall.resolve();
                                            pendingCreateCall = null;
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception thrown on the UI thread rejects this call with the cause attached.
                Log.e(TAG, "Error creating map", e);
                call.reject("Error creating map", e);
            }
        });
    }

    @PluginMethod
    public void setClickable(PluginCall call) {
        // Runs without switching to the UI thread because it only sets the flag that the click
        // listener reads.
        mapClickEnabled = call.getBoolean("clickable", true);
        call.resolve();
    }

    @PluginMethod
    public void addMarker(PluginCall call) {
        // Boxed Doubles let missing values come back as null, so they are rejected before any UI
        // work.
        Double lat = call.getDouble("lat");
        Double lng = call.getDouble("lng");
        if (lat == null || lng == null) {
            call.reject("Lat or lng missing");
            return;
        }

        getActivity().runOnUiThread(() -> {
            // Requires only the map, not its style.
            if (mapboxMap != null && isMapReady) {
                mapboxMap.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lng)));
                call.resolve();
            } else {
                call.reject("Map not initialized");
            }
        });
    }

    @PluginMethod
    public void clearMarkers(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            if (mapboxMap != null && isMapReady) {
                // clear() removes annotations such as markers; the route from drawRoute lives in a
                // style source and layer rather than in annotations.
                mapboxMap.clear();
                call.resolve();
            } else {
                call.reject("Map not initialized");
            }
        });
    }

    @PluginMethod
    public void drawRoute(PluginCall call) {
        JSObject data = call.getData();
        JSONArray coordinates;
        try {
            coordinates = data.getJSONArray("coordinates");
        } catch (JSONException e) {
            call.reject("Coordinates missing or invalid");
            return;
        }

        if (coordinates == null) {
            call.reject("Coordinates missing");
            return;
        }

        getActivity().runOnUiThread(() -> {
            // The style is checked as well because sources and layers belong to it.
            if (mapboxMap != null && isMapReady && mapboxMap.getStyle() != null) {
                try {
                    List<Point> points = new ArrayList<>();
                    for (int i = 0; i < coordinates.length(); i++) {
                        JSONArray point = coordinates.getJSONArray(i);
                        // Each entry is read as [longitude, latitude]; for example [13.4, 52.5]
                        // gives lng 13.4 and lat 52.5. A malformed entry throws and is rejected in
                        // the catch below.
                        points.add(Point.fromLngLat(point.getDouble(0), point.getDouble(1)));
                    }

                    LineString lineString = LineString.fromLngLats(points);
                    Style style = mapboxMap.getStyle();

                    // The first call creates "route-source" and "route-layer"; later calls only
                    // replace the geometry, so one route is shown at a time.
                    GeoJsonSource source = style.getSourceAs("route-source");
                    if (source != null) {
                        source.setGeoJson(lineString);
                    } else {
                        source = new GeoJsonSource("route-source", lineString);
                        style.addSource(source);

                        LineLayer layer = new LineLayer("route-layer", "route-source");
                        // Color and width are set only when the layer is first created.
                        layer.setProperties(
                            PropertyFactory.lineColor(Color.parseColor("#3b82f6")),
                            PropertyFactory.lineWidth(4f)
                        );
                        style.addLayer(layer);
                    }
                    call.resolve();
                } catch (Exception e) {
                    Log.e(TAG, "Error drawing route", e);
                    call.reject("Error drawing route", e);
                }
            } else {
                call.reject("Map or Style not initialized");
            }
        });
    }

    @PluginMethod
    public void destroy(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            // Lifecycle steps run in reverse order before the views are released. The fields are
            // then cleared so the next create builds a fresh map, and a create still waiting for the
            // style is rejected. When no map exists, the call still resolves.
            if (mapView != null) {
                mapView.onPause();
                mapView.onStop();
                mapView.onDestroy();
                if (pendingCreateCall != null) {
                    pendingCreateCall.reject("Map destroyed");
                    pendingCreateCall = null;
                }
                
                // Removes the container only if it is still attached to a parent.
                if (mapContainer != null && mapContainer.getParent() != null) {
                    ViewGroup parent = (ViewGroup) mapContainer.getParent();
                    parent.removeView(mapContainer);
                }
                
                mapView = null;
                mapboxMap = null;
                mapContainer = null;
                isMapReady = false;
                
                restoreWebViewOpaque();
            }
            call.resolve();
        });
    }

    @PluginMethod
    public void hide(PluginCall call) {
        // INVISIBLE keeps the map alive and laid out; the opaque WebView then covers it. The call
        // resolves even when no map exists.
        getActivity().runOnUiThread(() -> {
            if (mapContainer != null) {
                mapContainer.setVisibility(View.INVISIBLE);
                restoreWebViewOpaque();
            }
            call.resolve();
        });
    }

    @PluginMethod
    public void show(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            // Makes the container visible and clears the WebView's background again; without a map
            // it only resolves.
            if (mapContainer != null) {
                mapContainer.setVisibility(View.VISIBLE);
                makeWebViewTransparent();
            }
            call.resolve();
        });
    }

    // Each lifecycle hook posts the matching MapView call to the UI thread and does nothing when
    // no map exists.
    @Override
    protected void handleOnStart() {
        super.handleOnStart();
        getActivity().runOnUiThread(() -> {
            if (mapView != null) {
                mapView.onStart();
            }
        });
    }

    @Override
    protected void handleOnResume() {
        super.handleOnResume();
        getActivity().runOnUiThread(() -> {
            if (mapView != null) {
                mapView.onResume();
            }
        });
    }

    @Override
    protected void handleOnPause() {
        super.handleOnPause();
        getActivity().runOnUiThread(() -> {
            if (mapView != null) {
                mapView.onPause();
            }
        });
    }

    @Override
    protected void handleOnStop() {
        super.handleOnStop();
        getActivity().runOnUiThread(() -> {
            if (mapView != null) {
                mapView.onStop();
            }
        });
    }

    @Override
    protected void handleOnDestroy() {
        // Only onDestroy is forwarded; the fields keep their references to the map and views.
        super.handleOnDestroy();
        getActivity().runOnUiThread(() -> {
            if (mapView != null) {
                mapView.onDestroy();
            }
        });
    }
}
