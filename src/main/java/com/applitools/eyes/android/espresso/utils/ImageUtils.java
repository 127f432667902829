package com.applitools.eyes.android.espresso.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns bitmaps into the Base64 PNG strings the SDK passes around, and back.
 */
public class ImageUtils {

    /**
     * PNG is lossless, so the server compares exactly the pixels that were drawn.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG ignores the quality value of 100, because it is always lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // NO_WRAP leaves out line breaks, so the string is one line.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap stringToBitmap(String image) {
        byte[] bytes = Base64.decode(image, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
