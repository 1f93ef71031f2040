/*
 * Resizes a bitmap to a target width while keeping its aspect ratio: scaleToWidth derives the
 * matching height, and scaleBitmap applies both scale factors through a Matrix to build a new
 * bitmap.
 */
package app.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Simple class to scale bitmaps to a certain width, keeping the aspect ratio.
 */
public abstract class BitmapScaler {

    private static Bitmap scaleBitmap(Bitmap bm, float newHeight, float newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, float width) {
        // For example, a 400x300 bitmap scaled to width 200 gives a ratio of 0.5 and a height of
        // 150.
        float scaleRatio = width / (float) bitmap.getWidth();
        float height = bitmap.getHeight() * scaleRatio;

        return scaleBitmap(bitmap, height, width);
    }
}
