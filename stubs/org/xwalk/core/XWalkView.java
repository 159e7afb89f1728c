/*
 * Stand-in for the Crosswalk web engine's view, which no registry serves. It is not a renderer:
 * it holds one platform android.webkit.WebView, hands every call to it, and calls the app's
 * XWalkResourceClient and XWalkUIClient from that WebView's WebViewClient and WebChromeClient.
 */
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Collections;

public class XWalkView extends FrameLayout {

    public static final int RELOAD_IGNORE_CACHE = 1;

    private final WebView webView;
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private XWalkUIClient uiClient = new XWalkUIClient(this);

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final XWalkView view = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                uiClient.onPageLoadStarted(view, url);
                resourceClient.onLoadStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                resourceClient.onLoadFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                resourceClient.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                uiClient.onReceivedTitle(view, title);
            }

            @Override
            public void onShowCustomView(View customView, CustomViewCallback callback) {
                uiClient.onFullscreenToggled(view, true);
            }

            @Override
            public void onHideCustomView() {
                uiClient.onFullscreenToggled(view, false);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams params) {
                String[] types = params.getAcceptTypes();
                String acceptType = types == null || types.length == 0 ? "" : types[0];
                uiClient.openFileChooser(view,
                        uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri}),
                        acceptType, params.isCaptureEnabled() ? "true" : "");
                return true;
            }
        });
    }

    public void load(String url, String content) {
        if (content == null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void reload(int mode) {
        if (mode == RELOAD_IGNORE_CACHE) {
            // Crosswalk documents this mode as a reload that ignores the cache; here it loads the
            // current URL again with a no-cache request header instead, and any other mode value
            // falls through to a plain WebView reload.
            webView.loadUrl(webView.getUrl(), Collections.singletonMap("Cache-Control", "no-cache"));
        } else {
            webView.reload();
        }
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public XWalkSettings getSettings() {
        return new XWalkSettings(webView.getSettings());
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(webView);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void onShow() {
        webView.onResume();
    }

    public void onHide() {
        webView.onPause();
    }

    public void onDestroy() {
        webView.destroy();
    }

    /** The platform WebView takes no intents. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /** The file chooser's result reaches the page through the Uri the app hands back. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
