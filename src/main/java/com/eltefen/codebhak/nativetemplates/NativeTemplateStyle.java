/*
 * The builder fills one style object, and build returns that same object, so later builder calls
 * still change a style already handed out. Only the background is carried; null means none was
 * set.
 */
package com.eltefen.codebhak.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * How a TemplateView shows its native ad.
 */
public class NativeTemplateStyle {

    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class NativeTemplateStyleBuilder {

        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public NativeTemplateStyleBuilder withMainBackgroundColor(ColorDrawable color) {
            styles.mainBackgroundColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
