/*
 * Turns a Bitmap into text and back: bitmapToString compresses it to PNG and Base64-encodes the
 * bytes, and stringToBitmap reverses both steps.
 */
package jp.gardanex.dakar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * BitmapをKVSに保存できる文字列(Base64のPNG)と相互変換する
 */
public class BitmapUtils {

    private BitmapUtils() {

    }

    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and a round trip keeps the
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap stringToBitmap(String data) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // decodeByteArray returns null when the decoded bytes are not an image it can read.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
