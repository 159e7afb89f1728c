/*
 * Stand-in for Crosswalk's UI client: the page callbacks that XWalkView calls from its platform
 * WebView; each does nothing until the app overrides it.
 */
package org.xwalk.core;

import android.net.Uri;
import android.webkit.ValueCallback;

public class XWalkUIClient {

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }
}
