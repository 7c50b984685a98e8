/*
 * Minimal AppCompat base whose onCreate applies the language stored in AppSettings through
 * LocaleHelper, and keeps the device locale when none is set.
 */
package com.eltefen.codebhak.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.eltefen.codebhak.data.LocaleHelper;

import app.ads.manager.AppSettings;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLanguage();
    }

    /**
     * Apply the application language from settings.
     */
    private void applyLanguage() {
        String language = AppSettings.sharedInstance().appLanguage;
        if (language != null)
            LocaleHelper.setLanguage(this, language);
    }
}
