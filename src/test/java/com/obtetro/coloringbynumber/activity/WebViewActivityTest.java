/*
 * Reaches the web page screen through the Mickey event page's shop button, then drives the page's
 * WebViewClient directly. The client is asked to handle three links in turn. An apk link and a
 * non-web scheme must each start a view intent, while an https link stays in the page's own
 * WebView. The event config is registered on ApiStandIn once for the class, so the main screen
 * offers the Mickey event.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivityTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import standin.api.ApiStandIn;
import java.io.IOException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

/**
 * The plain web page: it loads its link with JavaScript on, follows web links itself and
 * hands an .apk download or another scheme to the system.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static ApiStandIn api;

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
        // The remote config turns the Mickey event on, whose page links its shop.
        MickeyActivityTest.serveEvent(api);
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void apkAndOtherSchemesGoToTheSystem() {
        // The Mickey page's shop button, from the main screen's Mickey button.
        MickeyActivity mickey = MickeyActivityTest.open(Launcher.start());
        // The shop button sits in the list's first row, the header, which is laid out at position
        // 0.
        mickey.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.mickey_header_right_btn).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(mickey).getNextStartedActivity()).setup().get();
        assertEquals("http://cdn.example/app/service-policy.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(page);

        // True means the client took the link over; for the apk, a view intent carries the URL to
        // the system.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://shop.example/app.apk"));
        Intent apk = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals(Uri.parse("http://shop.example/app.apk"), apk.getData());

        // A web link is also claimed, but it is loaded into the same WebView and starts no
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://shop.example/item/2"));
        assertNull(shadow.getNextStartedActivity());
        assertEquals("https://shop.example/item/2", shadowOf(page.webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "taobao://item/2"));
        assertEquals(Uri.parse("taobao://item/2"), shadow.getNextStartedActivity().getData());

        // The page's back button finishes the activity.
        page.findViewById(R.id.id_back).performClick();
        assertTrue(page.isFinishing());
    }
}
