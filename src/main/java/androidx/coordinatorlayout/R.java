package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int coordinatorLayoutStyle = 2130903143;
        public static int keylines = 2130903203;
        public static int layout_anchor = 2130903207;
        public static int layout_anchorGravity = 2130903208;
        public static int layout_behavior = 2130903209;
        public static int layout_dodgeInsetEdges = 2130903210;
        public static int layout_insetEdge = 2130903211;
        public static int layout_keyline = 2130903212;
        public static int statusBarBackground = 2130903377;
    }

    public static final class id {
        private id() {}

        public static int bottom = 2131230788;
        public static int end = 2131230815;
        public static int left = 2131230836;
        public static int none = 2131230847;
        public static int right = 2131230859;
        public static int start = 2131230889;
        public static int top = 2131230917;
    }

    public static final class style {
        private style() {}

        public static int Widget_Support_CoordinatorLayout = 2131689835;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] CoordinatorLayout = { 2130903203, 2130903377 };

        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;

        public static int[] CoordinatorLayout_Layout = {
                android.R.attr.layout_gravity,
                2130903207,
                2130903208,
                2130903209,
                2130903210,
                2130903211,
                2130903212
        };

        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;

        /**
         * Anchor view ID that the child view should use for positioning and layout.
         */
        public static int CoordinatorLayout_Layout_layout_anchor = 1;

        /**
         * Gravity rules for positioning this child relative to its anchor.
         */
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

        /**
         * Custom behavior class to handle interaction and layout.
         */
        public static int CoordinatorLayout_Layout_layout_behavior = 3;

        /**
         * If the attached view reports one or more inset edges, this attribute can be used to signal that
         * the view should dodge the inset of the given edges.
         */
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

        /**
         * Position this child relative to the attached keyline with the given index.
         */
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
    }
}
