// Stand-in for the Mapbox Maps SDK v9, whose native renderer cannot load here: bookkeeping only.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) {
        super(layerId);
    }

    public int getLineColorAsInt() {
        return (Integer) properties.get("line-color").value;
    }

    @SuppressWarnings("unchecked")
    public PropertyValue<Float> getLineWidth() {
        return (PropertyValue<Float>) properties.get("line-width");
    }
}
