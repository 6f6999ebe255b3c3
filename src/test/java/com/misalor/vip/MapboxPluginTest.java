/*
 * Drives each Mapbox plugin method through Page, which posts bridge messages and gathers the
 * answers sent back to the WebView. It then checks the answer and the map state read from the view
 * tree and MapboxMap. Before each test the SDK singleton is cleared and a fresh activity is set
 * up. Some tests queue a message with send so that it is answered alongside the next call.
 */
package com.misalor.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job of the Mapbox plugin, from the page's call through the bridge to the answer the page gets. */
@RunWith(RobolectricTestRunner.class)
public class MapboxPluginTest {
    /**
     * Pairs are [lng, lat], in GeoJSON order; options use the lenient syntax Android's org.json
     * accepts, with unquoted keys and single-quoted strings.
     */
    private static final String ROUTE = "{coordinates:[[-122.42,37.77],[-122.41,37.78]]}";
    private Page page;

    @Before
    public void start() throws Exception {
        // A fresh start of the app: the SDK singleton holds no token yet.
        Field instance = Mapbox.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The field is static, so the target is null; without this, a token from an earlier test
        // would reach create.
        instance.set(null, null);
        page = new Page();
    }

    private void createMap() throws Exception {
        page.ok("initialize", "{accessToken:'pk.test'}");
        page.ok("create", "{lat:37.77,lng:-122.42,zoom:12}");
    }

    /**
     * The map arrives through a callback posted to the UI thread, so the looper is idled before
     * reading the one-slot array; after destroy no callback runs and this gives null.
     */
    private MapboxMap map() {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) page.map()).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * The container sits behind the WebView as its parent's first child; Page.map() takes the
     * container's first child.
     */
    private View container() {
        return ((ViewGroup) page.webView.getParent()).getChildAt(0);
    }

    private int webViewColor() {
        return shadowOf(page.webView).getBackgroundColor();
    }

    /**
     * A delta of 0 demands exact values, which holds because the camera moves at once.
     */
    private void assertCamera(double lat, double lng, double zoom) {
        CameraPosition camera = map().getCameraPosition();
        assertEquals(lat, camera.target.getLatitude(), 0);
        assertEquals(lng, camera.target.getLongitude(), 0);
        assertEquals(zoom, camera.zoom, 0);
    }

    @Test
    public void initializeGivesTheSdkTheToken() throws Exception {
        page.ok("initialize", "{accessToken:'pk.test'}");
        assertEquals("pk.test", Mapbox.getAccessToken());
        assertEquals("Access token is missing", page.rejected("initialize", "{}"));
    }

    @Test
    public void createPutsTheMapBehindTheWebViewOnceTheStyleLoadedThenMovesIt() throws Exception {
        page.ok("initialize", "{accessToken:'pk.test'}");
        // A create still waiting for the style is answered when the next create comes.
        page.send(Page.message("create", "{lat:1,lng:2,zoom:3}"));
        List<JSONObject> answers = page.call("create", "{lat:37.77,lng:-122.42,zoom:12}");
        // The create still waiting for the style is rejected first, then the later one succeeds.
        assertEquals("Replaced by a later create call", Page.error(answers.get(0)));
        assertTrue(answers.get(1).getBoolean("success"));
        MapView mapView = (MapView) page.map();
        assertSame(container(), mapView.getParent());
        assertEquals(Color.TRANSPARENT, webViewColor());
        assertNotNull(map().getStyle());
        assertCamera(37.77, -122.42, 12);
        // With a map present, create reuses the same MapView and only moves the camera.
        page.ok("create", "{lat:48.85,lng:2.35,zoom:10}");
        assertSame(mapView, page.map());
        assertCamera(48.85, 2.35, 10);
    }

    @Test
    public void createTakesTheTokenResourceWithoutInitializeAndRejectsAFailedStyle() throws Exception {
        // With no initialize, create takes the token from the mapbox_access_token string resource,
        // and empty options give the camera 0, 0 at zoom 14.
        page.ok("create", "{}");
        assertEquals(page.controller.get().getString(com.lanvaria.cap.mapbox.R.string.mapbox_access_token),
                Mapbox.getAccessToken());
        assertCamera(0, 0, 14);

        // The singleton still holds the resource token until initialize swaps in an empty one;
        // style loading then fails and create is rejected.
        page = new Page();
        page.ok("initialize", "{accessToken:''}");
        assertTrue(page.rejected("create", "{}").startsWith("Mapbox style load failed: "));
    }

    @Test
    public void tapsSendThePointUnderThemWhileClickable() throws Exception {
        createMap();
        // call, not ok: addListener keeps its call open for events and answers nothing now; each
        // later tap answers it once.
        page.call("addListener", "{eventName:'mapClick'}");
        View map = page.map();
        // At the view's centre the pixel offset is zero, so the projection to world coordinates
        // and back returns the camera target 37.77, -122.42 up to rounding, hence the 1e-9
        // tolerance.
        JSONObject click = Page.only(page.tap(map.getWidth() / 2f, map.getHeight() / 2f)).getJSONObject("data");
        assertEquals(37.77, click.getDouble("lat"), 1e-9);
        assertEquals(-122.42, click.getDouble("lng"), 1e-9);
        page.ok("setClickable", "{clickable:false}");
        assertTrue(page.tap(10, 10).isEmpty());
        // Leaving clickable out turns clicks back on.
        page.ok("setClickable", "{}");
        assertEquals(1, page.tap(10, 10).size());
    }

    @Test
    public void markersAreAddedAndClearedWhileTheRouteStays() throws Exception {
        createMap();
        page.ok("addMarker", "{lat:37.77,lng:-122.42}");
        page.ok("addMarker", "{lat:37.78,lng:-122.41}");
        List<Marker> markers = map().getMarkers();
        assertEquals(2, markers.size());
        assertEquals(37.77, markers.get(0).getPosition().getLatitude(), 0);
        assertEquals(-122.42, markers.get(0).getPosition().getLongitude(), 0);
        assertEquals("Lat or lng missing", page.rejected("addMarker", "{lat:1}"));
        page.ok("drawRoute", ROUTE);
        // clearMarkers removes markers only; the route layer drawn before stays.
        page.ok("clearMarkers", "{}");
        assertTrue(map().getMarkers().isEmpty());
        assertNotNull(map().getStyle().getLayer("route-layer"));
    }

    @Test
    public void drawRouteAddsOneLineThenReplacesItsGeometry() throws Exception {
        createMap();
        page.ok("drawRoute", ROUTE);
        Style style = map().getStyle();
        LineLayer layer = (LineLayer) style.getLayer("route-layer");
        assertEquals(Color.parseColor("#3b82f6"), layer.getLineColorAsInt());
        assertEquals(4f, layer.getLineWidth().value, 0);
        page.ok("drawRoute", "{coordinates:[[2.35,48.85],[2.36,48.86]]}");
        // A second route only replaces the source's geometry, adding no source or layer.
        assertEquals(1, style.getSources().size());
        assertEquals(1, style.getLayers().size());
        GeoJsonSource source = style.getSourceAs("route-source");
        LineString line = (LineString) source.querySourceFeatures(null).get(0).geometry();
        assertEquals(List.of(Point.fromLngLat(2.35, 48.85), Point.fromLngLat(2.36, 48.86)), line.coordinates());
        assertEquals("Coordinates missing or invalid", page.rejected("drawRoute", "{}"));
        // A one-number point has no latitude, so building the line fails with the plugin's generic
        // error.
        assertEquals("Error drawing route", page.rejected("drawRoute", "{coordinates:[[1]]}"));
    }

    @Test
    public void mapCallsRejectBeforeCreateWhileHideShowAndDestroySucceed() throws Exception {
        // Before create, map calls reject, drawRoute with its own message since it needs the style
        // too, while hide, show and destroy still succeed.
        assertEquals("Map not initialized", page.rejected("addMarker", "{lat:1,lng:2}"));
        assertEquals("Map not initialized", page.rejected("clearMarkers", "{}"));
        assertEquals("Map or Style not initialized", page.rejected("drawRoute", ROUTE));
        page.ok("hide", "{}");
        page.ok("show", "{}");
        page.ok("destroy", "{}");
    }

    @Test
    public void hideAndShowTheMapBehindTheWebView() throws Exception {
        createMap();
        page.ok("hide", "{}");
        // hide and show toggle both the container's visibility and the WebView's background, which
        // is white while hidden.
        assertEquals(View.INVISIBLE, container().getVisibility());
        assertEquals(Color.WHITE, webViewColor());
        page.ok("show", "{}");
        assertEquals(View.VISIBLE, container().getVisibility());
        assertEquals(Color.TRANSPARENT, webViewColor());
    }

    @Test
    public void destroyEndsTheMapAndTheNextCreateBuildsANewOne() throws Exception {
        createMap();
        MapView first = (MapView) page.map();
        page.ok("destroy", "{}");
        assertTrue(first.isDestroyed());
        // The container is gone, so Page.map() finds the WebView as first child and gives null.
        assertNull(page.map());
        assertEquals(Color.WHITE, webViewColor());
        page.ok("create", "{}");
        assertNotSame(first, page.map());
        // A destroy while a create waits for the style answers that create too.
        page.ok("destroy", "{}");
        page.send(Page.message("create", "{}"));
        List<JSONObject> answers = page.call("destroy", "{}");
        assertEquals("Map destroyed", Page.error(answers.get(0)));
        assertTrue(answers.get(1).getBoolean("success"));
    }

    @Test
    public void activityLifecycleReachesTheMap() throws Exception {
        createMap();
        MapView mapView = (MapView) page.map();
        // Activity lifecycle steps are passed on to the MapView, ending in its destroy.
        page.controller.pause().stop().destroy();
        assertTrue(mapView.isDestroyed());
    }
}
