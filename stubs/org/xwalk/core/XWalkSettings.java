/*
 * Stand-in for Crosswalk's settings: the user agent, read and written through the platform
 * WebView's settings.
 */
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {

    private final WebSettings settings;

    XWalkSettings(WebSettings settings) {
        this.settings = settings;
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        settings.setUserAgentString(userAgent);
    }
}
