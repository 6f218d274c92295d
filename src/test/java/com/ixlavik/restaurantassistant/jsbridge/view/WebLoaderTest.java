/*
 * Robolectric tests of QuickWebLoader, the WebView activity that reads its page from a QuickBean
 * under "bean". They cover WebView settings, the title bar and close button as set by the bean,
 * back navigation, main-frame load errors, and the "dsBridge" script interface. The WebView is
 * inspected through ShadowWebView, so no page is fetched. WebShareTest in the same package reuses
 * the static open and web helpers.
 */
package com.ixlavik.restaurantassistant.jsbridge.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlavik.restaurantassistant.AppApplication;
import com.ixlavik.restaurantassistant.Configure;
import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.activity.LunchErrorActivity;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.control.BaseThemeControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the first load has already happened when this
     * returns.
     */
    static QuickWebLoader open(Intent intent) {
        return Robolectric.buildActivity(QuickWebLoader.class, intent).setup().get();
    }

    static QuickWebLoader open(String url) {
        // Only the URL is set; the other bean fields keep their defaults, which show the title bar
        // and the close button.
        return open(new Intent(RuntimeEnvironment.getApplication(), QuickWebLoader.class).putExtra("bean", new QuickBean(url)));
    }

    static WebView web(QuickWebLoader a) {
        return a.findViewById(R.id.wv_quick_web);
    }

    @Test
    public void opensTwoPagesWithTheirTitleBars() {
        // USER_AGENT is a static field. It is set before the page opens so the WebView appends it
        // after a space, and it is set back to "" afterwards.
        Configure.USER_AGENT = "RA/1";
        ((AppApplication) app).openNewWebview("http://127.0.0.1/menu");
        QuickWebLoader a = open(shadowOf(app).getNextStartedActivity());
        WebView w = web(a);
        ShadowWebView sw = shadowOf(w);
        assertEquals("http://127.0.0.1/menu", sw.getLastLoadedUrl());
        assertTrue(w.getSettings().getJavaScriptEnabled());
        assertTrue(w.getSettings().getUserAgentString().endsWith(" RA/1"));
        View bar = a.findViewById(R.id.rl_title_quick_web);
        assertTrue(bar.isShown());
        // With default fields, the title bar takes the first of the default theme colors.
        assertEquals(BaseThemeControl.getDefaultThemes()[0], ((ColorDrawable) bar.getBackground()).getColor());
        assertTrue(a.findViewById(R.id.tv_close_quick_web).isShown());
        // The title text follows the chrome client's onReceivedTitle callback, not the URL.
        sw.getWebChromeClient().onReceivedTitle(w, "Menu");
        assertEquals("Menu", ((TextView) a.findViewById(R.id.tv_title_quick_web)).getText().toString());
        Configure.USER_AGENT = "";

        QuickBean bean = new QuickBean("http://127.0.0.1/game");
        // pageStyle -1 hides the title bar and isShowClose 0 hides the close button. The
        // orientation extra sets the requested orientation.
        bean.pageStyle = -1;
        bean.isShowClose = 0;
        QuickWebLoader b = open(new Intent(app, QuickWebLoader.class).putExtra("bean", bean)
                .putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        assertEquals("http://127.0.0.1/game", shadowOf(web(b)).getLastLoadedUrl());
        assertEquals(View.GONE, b.findViewById(R.id.rl_title_quick_web).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.tv_close_quick_web).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, b.getRequestedOrientation());
    }

    @Test
    public void backWalksHistoryThenClosesAndMainPageErrorLeaves() {
        QuickWebLoader a = open("http://127.0.0.1/a");
        WebView w = web(a);
        // Two history entries make canGoBack true, so the bar's back button calls goBack once and
        // keeps the activity. The system back press then closes it.
        shadowOf(w).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(w).pushEntryToHistory("http://127.0.0.1/b");
        a.findViewById(R.id.tv_back_quick_web).performClick();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = open("http://127.0.0.1/c");
        w = web(a);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "down"; }
        };
        // An error in a sub-frame is ignored. The same error on the main frame opens
        // LunchErrorActivity and finishes the loader.
        shadowOf(w).getWebViewClient().onReceivedError(w, request(false), error);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
        shadowOf(w).getWebViewClient().onReceivedError(w, request(true), error);
        assertEquals(LunchErrorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    static WebResourceRequest request(boolean mainFrame) {
        // A dynamic proxy stands in for the request. isForMainFrame returns the flag and every
        // other method returns the same Uri, so only those two answers mean anything.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class[]{WebResourceRequest.class},
                (p, m, args) -> m.getName().equals("isForMainFrame") ? mainFrame : Uri.parse("http://127.0.0.1/a"));
    }

    @Test
    public void scriptOpensTradePageThroughBridge() throws Exception {
        QuickWebLoader a = open("http://127.0.0.1/shop");
        // Fetches the object that the loader registered with the WebView under the name
        // "dsBridge".
        Object bridge = shadowOf(web(a)).getJavascriptInterface("dsBridge");
        List<Method> offered = new ArrayList<>();
        // getMethods includes inherited public methods. Requiring exactly one annotated
        // single-argument MHNavigationTBNative makes an added overload, or a lost annotation, fail
        // the test.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals("MHNavigationTBNative") && m.getParameterCount() == 1 && m.isAnnotationPresent(JavascriptInterface.class)) {
                offered.add(m);
            }
        }
        assertEquals(1, offered.size());
        // Called just as page script would call it. The loader answers by starting ACTION_VIEW on
        // the given URL.
        offered.get(0).invoke(bridge, "http://127.0.0.1/item?id=7");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/item?id=7", view.getDataString());
    }
}
