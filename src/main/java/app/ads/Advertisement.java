package app.ads;

import android.graphics.Bitmap;

/**
 * A snapshot of a native ad that was shown, reused when its row is bound again.
 */
public class Advertisement {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
