/*
 * Hosts a web page in a WebView set up from a QuickBean and the shared theme. onCreate reads the
 * bean and may force an orientation. It then colours and wires the four title bar buttons, turns
 * on script and DOM storage, exposes DsBridgeJSApi and loads pageUrl. Back walks the WebView's
 * history before leaving. The more button opens a share sheet, whose result returns to
 * onActivityResult under REQUEST_SHARE and acts on the page's current URL. An error loading the
 * main page replaces this screen with LunchErrorActivity.
 */
package com.ixlavik.restaurantassistant.jsbridge.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixlavik.restaurantassistant.Configure;
import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.activity.LunchErrorActivity;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.control.BaseThemeControl;
import com.ixlavik.restaurantassistant.util.MyUtil;
import com.ixlavik.restaurantassistant.util.dsbridge.DsBridgeJSApi;

/**
 * 快应用: shows the "bean" extra's page in a WebView, with a title bar (back, title, close, more)
 * unless pageStyle is -1. The page's script reaches DsBridgeJSApi as window.dsBridge.
 */
public class QuickWebLoader extends FrmBaseActivity implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult tell the share sheet's result apart from any other.
     */
    private static final int REQUEST_SHARE = 1;
    private WebView webView;
    private TextView titleTV;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_web_loader);
        // Every later step reads this bean, so the intent must carry it.
        QuickBean bean = (QuickBean) getIntent().getSerializableExtra("bean");
        // The orientation comes from a separate intent extra, not from bean.orientation. Without
        // that extra, setRequestedOrientation is not called.
        if (getIntent().hasExtra("orientation")) {
            setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        }
        View titleBar = findViewById(R.id.rl_title_quick_web);
        titleTV = (TextView) findViewById(R.id.tv_title_quick_web);
        // Only -1 hides the whole bar; any other value shows it.
        if (bean.pageStyle == -1) {
            titleBar.setVisibility(View.GONE);
        }
        BaseThemeControl theme = BaseThemeControl.getInstance();
        titleBar.setBackgroundColor(theme.barColor);
        // The theme colours are read from the shared instance only here, so this screen keeps the
        // colours it had when it was created.
        for (int id : new int[]{R.id.tv_title_quick_web, R.id.tv_back_quick_web, R.id.tv_close_quick_web, R.id.tv_more_quick_web}) {
            TextView tv = (TextView) findViewById(id);
            tv.setTextColor(theme.textColor);
            tv.setOnClickListener(this);
        }
        // Only 0 hides the close button; any other value keeps it.
        if (bean.isShowClose == 0) {
            findViewById(R.id.tv_close_quick_web).setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.wv_quick_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends to the stock agent rather than replacing it, so the page sees both the WebView
        // agent and Configure.USER_AGENT.
        settings.setUserAgentString(settings.getUserAgentString() + " " + Configure.USER_AGENT);
        // The bridge gets this activity. It is added before loadUrl, so the first page already
        // sees it.
        webView.addJavascriptInterface(new DsBridgeJSApi(this), "dsBridge");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The bar shows each page's own title as the page reports it.
                titleTV.setText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            /**
             * Called for the main page only (on API 23+ through the request-based overload).
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Opens the error screen and finishes this one, so going back from the error
                // screen does not return to the failed page.
                startActivity(new Intent(QuickWebLoader.this, LunchErrorActivity.class));
                finish();
            }
        });
        webView.loadUrl(bean.pageUrl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back_quick_web) {
            // Goes through onBackPressed, so the title's back button follows the same history rule
            // as the system back key.
            onBackPressed();
        } else if (id == R.id.tv_close_quick_web) {
            finish();
        } else if (id == R.id.tv_more_quick_web) {
            startActivityForResult(new Intent(this, ActionSheetShareActivity.class), REQUEST_SHARE);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history while there is any; the screen closes only from the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and any result other than OK, such as a dismissed sheet.
        if (requestCode != REQUEST_SHARE || resultCode != RESULT_OK) {
            return;
        }
        // The current URL, which after navigation can differ from bean.pageUrl.
        String url = webView.getUrl();
        // A missing "selected" extra reads 0, and it matches a case only if one of the constants
        // is 0.
        switch (data.getIntExtra("selected", 0)) {
            case ActionSheetShareActivity.REFRESH:
                webView.reload();
                break;
            case ActionSheetShareActivity.COPYLINK:
                MyUtil.copyToClipboard(this, url);
                break;
            case ActionSheetShareActivity.BROWSER:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            // All five social targets share one path: a plain-text share of the URL through the
            // system chooser.
            case ActionSheetShareActivity.WECHAT:
            case ActionSheetShareActivity.WECHAT_MOMENT:
            case ActionSheetShareActivity.QQ:
            case ActionSheetShareActivity.QZONE:
            case ActionSheetShareActivity.MINI_PROGRAM:
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(send, getString(R.string.web_share)));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity ends so that it frees its resources.
        webView.destroy();
        super.onDestroy();
    }
}
