// Stand-in for the Mapbox Maps SDK v9, whose native renderer cannot load here: bookkeeping only.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private Geometry geometry;

    public GeoJsonSource(String id, Geometry geometry) {
        super(id);
        this.geometry = geometry;
    }

    public void setGeoJson(Geometry geometry) {
        this.geometry = geometry;
    }

    /** Gives the source's one feature; the filter is not applied. */
    public List<Feature> querySourceFeatures(Expression filter) {
        return Collections.singletonList(Feature.fromGeometry(geometry));
    }
}
