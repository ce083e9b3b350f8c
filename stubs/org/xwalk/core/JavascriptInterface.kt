// Stand-in for Crosswalk's JavascriptInterface (org.xwalk.core), a web runtime that no registry serves:
// the platform's own annotation, so that the bridge's methods reach the page of the WebView under XWalkView.
package org.xwalk.core

typealias JavascriptInterface = android.webkit.JavascriptInterface
