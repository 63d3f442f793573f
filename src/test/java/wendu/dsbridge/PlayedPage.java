/*
 * Plays the page's side of a dsBridge call in Robolectric tests: it takes the object the WebView
 * registered under "_dsbridge" from the shadow and invokes its call(String, String) by reflection,
 * returning the string answer.
 */
package wendu.dsbridge;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.Method;

/** The web page as a test plays it (Robolectric's WebView runs no page script). */
public final class PlayedPage {

    private PlayedPage() {
    }

    /** What the page's dsBridge.call(method, arg) sends to the native side, and its answer. */
    public static String call(WebView web, String method, String arg) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, arg);
    }
}
