// Stand-in for io.simi's Image: wraps a Bitmap and gives it back, or as JPEG bytes.
package io.simi.graphics;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Image {
    private final Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public byte[] toJPGByte() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public Bitmap toBitmap() {
        return bitmap;
    }
}
