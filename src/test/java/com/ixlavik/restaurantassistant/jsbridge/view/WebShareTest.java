/*
 * Robolectric test of the share sheet that QuickWebLoader opens from its "more" button. Each test
 * instance opens a new loader on URL through the field initializers. pick makes the full round
 * trip: it opens the sheet from the recorded intent, checks the slide-in and slide-out, and hands
 * the sheet's result back to the loader. It returns what the loader started in reply, if anything.
 * The one test makes five picks on the same loader, so the reload count and the clipboard build up
 * across them.
 */
package com.ixlavik.restaurantassistant.jsbridge.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixlavik.restaurantassistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebShareTest {
    static final String URL = "http://127.0.0.1/order?id=3";
    QuickWebLoader loader = WebLoaderTest.open(URL);
    WebView web = WebLoaderTest.web(loader);

    /** More button, sheet slides in, tap id, sheet slides out, result back to the page. */
    Intent pick(int id) {
        loader.findViewById(R.id.tv_more_quick_web).performClick();
        Intent started = shadowOf(loader).getNextStartedActivity();
        // windowFocusChanged(true) is what sets the pane up to slide in; before that it has no
        // measured height.
        ActionSheetShareActivity sheet = Robolectric.buildActivity(ActionSheetShareActivity.class, started).setup().windowFocusChanged(true).get();
        View pane = sheet.findViewById(R.id.pushLayout);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pane.getLayoutParams();
        // The hidden position is a bottom margin of minus the pane height, so the height must be
        // positive for the slide to move anything.
        int h = pane.getHeight();
        assertTrue(h > 0);
        // 400 ms is long enough for the slide-in to end at a bottom margin of 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertEquals(0, lp.bottomMargin);
        sheet.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, pane.getVisibility());
        assertEquals(-h, lp.bottomMargin);
        assertTrue(sheet.isFinishing());
        // Passes the sheet's result code and intent to the loader's result callback, as the system
        // would.
        shadowOf(loader).receiveResult(started, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        return shadowOf(loader).getNextStartedActivity();
    }

    @Test
    public void picksActOnThePageUrlAndDismissChangesNothing() {
        // secMain only dismisses: no reload, nothing started, and the loader stays open.
        assertNull(pick(R.id.secMain));
        assertEquals(0, shadowOf(web).getReloadInvocations());
        assertFalse(loader.isFinishing());

        // Refresh reloads the WebView once and starts nothing.
        assertNull(pick(R.id.llRefresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        assertNull(pick(R.id.llCopyLink));
        assertEquals(URL, loader.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        Intent browser = pick(R.id.llBrowser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());

        // This option wraps an ACTION_SEND of the page URL as plain text in a system chooser.
        Intent chooser = pick(R.id.llWechat);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
