/*
 * Stand-in for Google Mobile Ads (play-services-ads, old API), which is not available here.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /**
         * Both builder methods drop their argument, unlike the real builder, which keeps it in the
         * request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
