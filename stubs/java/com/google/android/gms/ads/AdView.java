/*
 * Stand-in for Google Mobile Ads (play-services-ads, old API), which is not available here.
 * A loaded banner is a plain placeholder: the word "Ad" on a coloured bar.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Shows a fixed placeholder and always reports success, unlike the real view, which fetches an
     * ad over the network and may call onAdFailedToLoad instead.
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
        addView(placeholder(getContext(), "Ad"), new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
        post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    static TextView placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        return view;
    }
}
