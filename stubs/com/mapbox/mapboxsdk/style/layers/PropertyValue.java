// Stand-in for the Mapbox Maps SDK v9, whose native renderer cannot load here: bookkeeping only.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
