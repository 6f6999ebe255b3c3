// Stand-in for the Mapbox Maps SDK v9, whose native renderer cannot load here: bookkeeping only.
package com.mapbox.mapboxsdk.log;

import android.util.Log;

public final class Logger {
    public static final int VERBOSE = Log.VERBOSE;
    private static int verbosity = Log.INFO;

    public static void setVerbosity(int logLevel) {
        verbosity = logLevel;
    }
}
