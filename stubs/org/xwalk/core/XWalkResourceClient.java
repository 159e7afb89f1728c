/*
 * Stand-in for Crosswalk's resource client: the load callbacks that XWalkView calls from its
 * platform WebView; each does nothing until the app overrides it.
 */
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }
}
