/*
 * Builds its content in code: one centred black TextView that fills the frame. setStyles applies
 * the background only when the style has one, otherwise the current background stays, and
 * setNativeAd copies only the ad's headline into the text.
 */
package com.eltefen.codebhak.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A native ad in a list row: its headline on the style's background.
 */
public class TemplateView extends FrameLayout {

    private final TextView headline;

    /**
     * The two-argument constructor is the one used when the view is inflated from a layout.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headline = new TextView(context);
        headline.setGravity(Gravity.CENTER);
        headline.setTextColor(Color.BLACK);
        addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) setBackground(styles.getMainBackgroundColor());
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // Body, icon and call to action of the ad are not shown.
        headline.setText(nativeAd.getHeadline());
    }
}
