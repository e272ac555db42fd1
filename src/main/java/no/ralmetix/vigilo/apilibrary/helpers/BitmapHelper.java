/*
 * Decodes an image from a file path, an app resource, an input stream or a Base64 string into a
 * downscaled Bitmap, and encodes a Bitmap back to Base64 JPEG text. Each decoder makes two passes
 * with the same BitmapFactory.Options. The first pass has inJustDecodeBounds set and reads only
 * width and height. calculateInSampleSize turns those into a power-of-two sampling factor, and the
 * second pass decodes the pixels at that reduced size.
 */
package no.ralmetix.vigilo.apilibrary.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapHelper {

    /**
     * Together with the height below, this is the default 1050 by 1050 pixel target, used whenever
     * a caller leaves either dimension null.
     */
    private static final int BITMAP_COMPRESS_WIDTH = 1050;

    private static final int BITMAP_COMPRESS_HEIGHT = 1050;

    // Get a smaller size bitmap, specially for thumbnail best solution to save memory

    private static int calculateInSampleSize(BitmapFactory.Options options, int compressWidth, int compressHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only an image larger than the target on some side is sampled; anything that fits keeps
        // factor 1 and is decoded at full size.
        if (height > compressHeight || width > compressWidth) {
            int heightRatio = Math.round((float) height / (float) compressHeight);
            int widthRatio = Math.round((float) width / (float) compressWidth);
            // The smaller of the two rounded ratios is taken and then rounded up to a power of
            // two. Example: 4000 by 3000 against 1050 gives ratios 4 and 3, minimum 3, log2(3)
            // about 1.58, ceiling 2, factor 4, so the decode is 1000 by 750.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            inSampleSize = (int) Math.pow(2, Math.ceil(Math.log(inSampleSize) / Math.log(2)));
        }

        return inSampleSize;
    }

    public static Bitmap compressedBitmap(String path, Integer compressWidth, Integer compressHeight) {
        // Decode bitmap with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        // Both sizes must be non-null to override the defaults; one null alone falls back to 1050
        // for both.
        if (compressWidth != null && compressHeight != null) {
            options.inSampleSize = calculateInSampleSize(options, compressWidth, compressHeight);
        } else {
            options.inSampleSize = calculateInSampleSize(options, BITMAP_COMPRESS_WIDTH, BITMAP_COMPRESS_HEIGHT);
        }
        // Cleared so that the second decode returns pixels instead of only filling in outWidth and
        // outHeight.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same two-pass decode as compressedBitmap, read from a resource id.
     */
    public static Bitmap compressedBitmapResource(Resources res, int rsid, Integer compressWidth, Integer compressHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, rsid, options);
        if (compressWidth != null && compressHeight != null) {
            options.inSampleSize = calculateInSampleSize(options, compressWidth, compressHeight);
        } else {
            options.inSampleSize = calculateInSampleSize(options, BITMAP_COMPRESS_WIDTH, BITMAP_COMPRESS_HEIGHT);
        }
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, rsid, options);
    }

    public static Bitmap compressedBitmapStream(InputStream inputStream, Integer compressWidth, Integer compressHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Marked, so that the second pass reads the stream again from its start
        BufferedInputStream stream = new BufferedInputStream(inputStream);
        // The mark limit lets the buffer keep every byte the first pass consumes until reset.
        stream.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(stream, null, options);
        if (compressWidth != null && compressHeight != null) {
            options.inSampleSize = calculateInSampleSize(options, compressWidth, compressHeight);
        } else {
            options.inSampleSize = calculateInSampleSize(options, BITMAP_COMPRESS_WIDTH, BITMAP_COMPRESS_HEIGHT);
        }
        options.inJustDecodeBounds = false;

        try {
            stream.reset();
        } catch (IOException e) {
            // If the stream cannot be rewound, null is returned rather than decoding from wherever
            // the first pass stopped.
            return null;
        }
        return BitmapFactory.decodeStream(stream, null, options);
    }

    public static Bitmap compressedBitmapFromBase64(String stringBase64, Integer compressWidth, Integer compressHeight) {
        // The string is decoded to bytes once, and the same array serves both passes, so no rewind
        // is needed.
        byte[] decodedString = Base64.decode(stringBase64, Base64.DEFAULT);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
        if (compressWidth != null && compressHeight != null) {
            options.inSampleSize = calculateInSampleSize(options, compressWidth, compressHeight);
        } else {
            options.inSampleSize = calculateInSampleSize(options, BITMAP_COMPRESS_WIDTH, BITMAP_COMPRESS_HEIGHT);
        }
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
    }

    /**
     * Compresses as JPEG at quality 80, which drops any alpha channel, and returns Base64 text
     * with DEFAULT flags, which wrap long output into lines.
     */
    public static String getBase64String(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
}
