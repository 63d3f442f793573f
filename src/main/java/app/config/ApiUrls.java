/*
 * Collects endpoint addresses in public, non-final static fields, some absolute and some built by
 * appending a path to apiBaseUrl; RemoteConfigLoader reads toolVersionUrl from here.
 */
package app.config;

public class ApiUrls {
    public static String dbApiUrl = "https://db.example/api/db";
    public static String DISCOVER_URL = "http://resource.example/team/control/discover_second";
    public static String calendarUrl = "http://cdn.example/team/control/calendar.json";
    public static String apiBaseUrl = "http://api.example/apisvr";
    /**
     * The concatenation runs once, when the class initializes, so assigning a new apiBaseUrl later
     * leaves REFERENCE, SERVER_TIME_URL and the other derived addresses pointing at the old base.
     */
    public static String REFERENCE = apiBaseUrl + "/api/core/security";
    public static String SERVER_TIME_URL = apiBaseUrl + "/api/core/time";
    public static String facebookDeeplinkUrl = "http://cdn.example/paintbynumber/deeplink/facebook_deeplink.json";
    public static String anLinkMapUrl = "http://cdn.example/paintbynumber/deeplink/an_link_map.json";
    public static String socialBonusUrl = "http://cdn.example/paintbynumber/socialbonus/socialbonus.json";
    public static String toolVersionUrl = "http://cdn.example/paintbynumber/abtest/toolVersionConfig.json";
    public static String materialVoteUrl = apiBaseUrl + "/api/material/vote";
    public static String loginBindingUrl = apiBaseUrl + "/login/binding";
    public static String limitedVoteUrl = apiBaseUrl + "/limit/api/material/vote";
    public static String materialTemplateUrl = apiBaseUrl + "/api/material/template";
    public static String skinUrl = "http://cdn.example/paintbynumber/skin/skin.json";
    public static String mickeyUrl = "http://cdn.example/paintbynumber/activity/IP_Mickey/mickey.json";
    public static String STORY_URL = "http://cdn.example/resource/app/1001/story_cover_android.json";
}
