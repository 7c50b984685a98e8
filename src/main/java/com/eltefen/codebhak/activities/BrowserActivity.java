/*
 * In-app web page screen. It takes its theme and background from AppSettings, reads the title and
 * url extras, and loads the url into a JavaScript-enabled WebView that uses BrowserWebViewClient.
 * Tapping the title closes the screen; unless RequestCodes.isPurchased is set, ExitPromptDialog is
 * shown first, and its onAdClose callback finishes the activity. The home button finishes with
 * result code 222.
 */
package com.eltefen.codebhak.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.IdRes;
import app.ads.LayoutIds;
import app.ads.listeners.ActivityCallbacks;
import app.ads.config.RequestCodes;
import app.ads.manager.AppSettings;
import app.ads.manager.ExitPromptDialog;
import app.ads.web.BrowserWebViewClient;

import java.util.Objects;

public final class BrowserActivity extends AppCompatActivity implements ActivityCallbacks {

    private ExitPromptDialog adDialog;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views inflated afterwards use
        // it.
        setTheme(AppSettings.sharedInstance().browserActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_browser);

        // adDialog exists only when nothing is purchased; the title click checks the same flag
        // before touching it.
        if (!RequestCodes.isPurchased) {
            adDialog = new ExitPromptDialog(this, this);
        }

        ConstraintLayout layout = findViewById(IdRes.rootLayout);
        layout.setBackgroundColor(AppSettings.sharedInstance().mainColor);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        ((TextView) findViewById(IdRes.titleTextView)).setText(String.valueOf(title));
        ((WebView) findViewById(IdRes.webView)).getSettings().setJavaScriptEnabled(true);
        ((WebView) findViewById(IdRes.webView)).setVerticalScrollBarEnabled(false);
        // A missing url extra throws here, before loadUrl is reached.
        Objects.requireNonNull(url);
        ((WebView) findViewById(IdRes.webView)).loadUrl(url);
        ((WebView) findViewById(IdRes.webView)).setWebViewClient(new BrowserWebViewClient());
        ((TextView) findViewById(IdRes.titleTextView)).setOnClickListener(v -> {
            if (!RequestCodes.isPurchased) {
                adDialog.show();
            }else {
                finish();
            }
            // The title is disabled after the first tap so the dialog cannot be opened twice;
            // onAdClose enables it again.
            findViewById(IdRes.titleTextView).setEnabled(false);
        });

        findViewById(IdRes.home).setOnClickListener(v -> {
            // Code 222 lets the caller tell a home exit apart from a back or title exit.
            setResult(222);
            finish();
        });
    }


    @Override
    public void onAdClose() {
        findViewById(IdRes.titleTextView).setEnabled(true);
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
