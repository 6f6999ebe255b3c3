// Stand-in for the Mapbox Maps SDK v9, whose native renderer cannot load here: bookkeeping only.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.util.AttributeSet;

public class MapboxMapOptions {
    private boolean textureMode;

    public static MapboxMapOptions createFromAttributes(Context context, AttributeSet attrs) {
        return new MapboxMapOptions();
    }

    public MapboxMapOptions textureMode(boolean textureMode) {
        this.textureMode = textureMode;
        return this;
    }
}
