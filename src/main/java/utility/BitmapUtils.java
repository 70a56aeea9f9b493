/*
 * Copies a bitmap's pixel memory into a heap buffer and counts its zero bytes; a null bitmap gives
 * 0.
 */
package utility;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapUtils {
    // Share of zero bytes in the bitmap's raw pixel data
    public static float blackPixelRatio(Bitmap screenBitmap) {
        if (screenBitmap == null)
            return 0f;
        ByteBuffer buffer = ByteBuffer.allocate(screenBitmap.getHeight() * screenBitmap.getRowBytes());
        screenBitmap.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();
        int zeroBytes = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == 0)
                zeroBytes++;
        }
        // For a 100×100 ARGB_8888 bitmap the buffer holds 40000 bytes, so 10000 zero bytes give
        // 0.25.
        return (float) zeroBytes / pixels.length;
    }

}
