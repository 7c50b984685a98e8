package app.ads.web;

import android.webkit.WebViewClient;

/**
 * Keeps the links of a page in the browser screen instead of handing them to another app.
 */
public class BrowserWebViewClient extends WebViewClient {
}
