/*
 * Custom writeObject and readObject carry the transient Bitmap through Java serialization. Writing
 * compresses it to PNG and stores the byte array after the default fields; reading takes that
 * array back in the same order and decodes it. A null image is written as a null array and comes
 * back null.
 */
package no.ralmetix.vigilo.api.library.models.serializable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Wraps a Bitmap, which is not Serializable, so that it can travel in a Bundle or Intent. The
 * image is written as PNG bytes and decoded again when read back.
 */
public class SerializableBitmap implements Serializable {

    private transient Bitmap image;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] bytes = null;
        if (image != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
        }
        out.writeObject(bytes);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = (byte[]) in.readObject();
        // decodeByteArray returns null when the bytes cannot be decoded, so image can be null
        // after reading even if it was set when written.
        image = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
