/*
 * Shows a local asset page or a remote URL in a WebView and reports show, action, link and close
 * both as EventBus events and to one static ZenHTMLListener. showHTMLDialog must be what starts
 * it: it applies the only-once rule, stores the listener and passes the path and page flag as
 * extras. Every link is intercepted and routed through onLink. Every way of closing goes through
 * finish, which reports the close once.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsavan.core.LogTool;
import com.velsavan.core.R;
import com.velsavan.core.ZenEvents;
import com.velsavan.core.ZenHTMLListener;

import org.greenrobot.eventbus.EventBus;

/**
 * The HTML dialog: a WebView showing a page from the assets or a URL. The page reports with links:
 * "zenhtml://action/KEY" is an action, "zenhtml://close" closes, any other link opens outside and
 * counts as viewed. A path whose query has onlyOnce=true is shown once only.
 */
public class ZenHTMLActivity extends Activity {
    private static final String PREFERENCES_NAME = "ZenHTMLDialog";
    private static final String EXTRA_HTML_PATH = "htmlPath";
    private static final String EXTRA_IS_PAGE = "isPage";
    private static final String DIALOG_SCHEME = "zenhtml";
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";

    /**
     * Static, so every dialog shares it; each showHTMLDialog call replaces the listener of any
     * dialog still open.
     */
    private static ZenHTMLListener listener;
    private String htmlPath;
    private boolean closed = false;

    public static boolean isHTMLDialogShownInOnlyOnceMode(Activity activity, String htmlPath) {
        return getPreferences(activity).getBoolean(htmlPath, false);
    }

    /**
     * @param isPage true when htmlPath is a page in the assets, false for a URL.
     * @return false when an only-once dialog was shown before.
     */
    public static boolean showHTMLDialog(Activity activity, boolean isPage, String htmlPath, ZenHTMLListener htmlListener) {
        // The whole htmlPath, query included, is the preference key, so "intro.html?onlyOnce=true"
        // and "intro.html?onlyOnce=true&v=2" are tracked separately.
        boolean onlyOnce = "true".equals(Uri.parse(htmlPath).getQueryParameter("onlyOnce"));
        if (onlyOnce) {
            if (isHTMLDialogShownInOnlyOnceMode(activity, htmlPath)) return false;
            // Marked as shown when requested, before the activity starts, so a second call returns
            // false even if the first dialog never finished loading.
            getPreferences(activity).edit().putBoolean(htmlPath, true).apply();
        }
        listener = htmlListener;
        activity.startActivity(new Intent(activity, ZenHTMLActivity.class)
                .putExtra(EXTRA_HTML_PATH, htmlPath).putExtra(EXTRA_IS_PAGE, isPage));
        return true;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zen_activity_html);
        htmlPath = getIntent().getStringExtra(EXTRA_HTML_PATH);
        WebView webView = findViewById(R.id.zen_html_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onLink(Uri.parse(url));
                // Returning true keeps the WebView from navigating by itself, so every tapped
                // link, http ones included, goes through onLink.
                return true;
            }
        });
        boolean isPage = getIntent().getBooleanExtra(EXTRA_IS_PAGE, false);
        webView.loadUrl(isPage ? ASSET_URL_PREFIX + htmlPath : htmlPath);
        findViewById(R.id.zen_html_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs only on first creation, so a recreated activity, for example after rotation, does
        // not report a second show.
        if (savedInstanceState == null) {
            EventBus.getDefault().post(new ZenEvents.OnHTMLDialogShow(htmlPath));
            if (listener != null) listener.onHTMLDialogShow(htmlPath);
        }
    }

    private void onLink(Uri uri) {
        if (DIALOG_SCHEME.equals(uri.getScheme())) {
            if ("action".equals(uri.getHost())) {
                String key = uri.getLastPathSegment();
                EventBus.getDefault().post(new ZenEvents.OnHTMLDialogAction(htmlPath, key));
                if (listener != null) listener.onHTMLDialogAction(htmlPath, key);
            } else if ("close".equals(uri.getHost())) {
                finish();
            }
            // Other zenhtml hosts are ignored and never opened outside.
            return;
        }
        EventBus.getDefault().post(new ZenEvents.OnHTMLDialogLinkViewed(htmlPath, uri.toString()));
        if (listener != null) listener.onHTMLDialogLinkViewed(htmlPath, uri.toString());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            LogTool.e("ZEN:", "no app can open " + uri);
        }
    }

    @Override
    public void finish() {
        if (!closed) {
            closed = true;
            EventBus.getDefault().post(new ZenEvents.OnHTMLDialogClose(htmlPath));
            if (listener != null) listener.onHTMLDialogClose(htmlPath);
        }
        super.finish();
    }
}
