package com.priletec.analytics;

public final class R {
    public static final class id {
        public static final int thinking_analytics_tag_view_fragment_name = 2131297528;
        public static final int thinking_analytics_tag_view_id = 2131297529;
        public static final int thinking_analytics_tag_view_ignored = 2131297530;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131297531;
        public static final int thinking_analytics_tag_view_properties = 2131297532;
        public static final int thinking_analytics_tag_view_value = 2131297533;
    }

    public static final class string {
        public static final int app_name = 2131755039;
    }
}
