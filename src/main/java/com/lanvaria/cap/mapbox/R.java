package com.lanvaria.cap.mapbox;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int mapView = 2131230842;
        public static int webview = 2131230929;
    }

    public static final class layout {
        private layout() {}

        public static int bridge_layout_main = 2131427357;
        public static int map_activity = 2131427364;
    }

    public static final class string {
        private string() {}

        public static int mapbox_access_token = 2131624001;
        public static int my_string = 2131624025;
    }
}
