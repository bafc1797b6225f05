/*
 * Turns an image stream into a bitmap that fits a given box, then into JPEG bytes, then into a
 * Base64 string. Each step is a separate method, so a caller chains them in that order.
 */
package com.dorranix.gfree.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the image scaled down to fit within maxWidth by maxHeight.
     *
     * @throws FileNotFoundException if the stream can't be read or holds no image
     */
    public static Bitmap decodeSampledBitmap(InputStream input, int maxWidth, int maxHeight) throws FileNotFoundException {
        // Two decode passes read the same stream, so it must support mark and reset. Other streams
        // are wrapped in a buffer.
        InputStream in = input.markSupported() ? input : new BufferedInputStream(input);
        Bitmap bitmap;
        try {
            // Integer.MAX_VALUE as the read limit keeps the mark valid however many bytes the
            // bounds pass reads.
            in.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass fills only outWidth and outHeight and returns no bitmap.
            BitmapFactory.decodeStream(in, null, options);
            in.reset();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while halving again would still meet the maximum on either
            // side. For example, 5000×3000 into 1000×1000 stops at 4 and decodes 1250×750.
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            bitmap = null;
        } finally {
            try {
                // Closing the wrapper also closes the caller's stream.
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (bitmap == null) {
            throw new FileNotFoundException("No image could be decoded");
        }
        // Finishes the sizing that a power-of-two sample can't: 1250×750 into 1000×1000 gives
        // scale 0.8 and 1000×600. Images already inside the box are returned as they are and never
        // enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        return scale == 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public static byte[] compressToJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
