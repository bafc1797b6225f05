/*
 * Drives WebViewActivity under Robolectric for one page: the intent's URL must be the one loaded,
 * and the flipper must show its first child until the page has finished and its second child
 * after. The toolbar's back and forward items are then checked against the web view's history.
 */
package com.dorranix.gfree.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.dorranix.gfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsUrlAndNavigatesFromMenu() {
        String url = "http://localhost:8380/en-us/about";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.newIntent(context, "About", url)).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(0, flipper.getDisplayedChild());

        // The shadow loads nothing, so the activity's own WebViewClient is told by hand that the
        // page has finished. That is what makes the flipper switch to child 1.
        shadow.getWebViewClient().onPageFinished(webView, url);
        assertEquals(1, flipper.getDisplayedChild());

        String link = "http://localhost:8380/en-us/contact";
        shadow.pushEntryToHistory(url); // the page, then a link followed on it
        shadow.pushEntryToHistory(link);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // History is now [url, link] with link current, so back must land on url and forward must
        // return to link.
        toolbar.getMenu().performIdentifierAction(R.id.back, 0);
        assertEquals(url, webView.getUrl());
        toolbar.getMenu().performIdentifierAction(R.id.forward, 0);
        assertEquals(link, webView.getUrl());
    }
}
