/*
 * Writes files into a named folder under the external storage root. One method copies an input
 * stream byte for byte, and the other encodes a Bitmap as PNG. Both resolve the folder through
 * getDirectory, which creates it when absent, and both overwrite any existing file of the same
 * name.
 */
package no.ralmetix.vigilo.apilibrary.helpers;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public abstract class FileStorageHelper {

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private static File getDirectory(String folderPath) {
        File directory = new File(Environment.getExternalStorageDirectory().toString() + "/" + folderPath);

        if (!directory.exists()) {
            // mkdir creates only the last folder, so every parent in folderPath must already
            // exist.
            directory.mkdir();
        }

        return directory;
    }

    public static File storeFile(String folderPath, String fileName, InputStream inputStream) throws IOException {
        File directory = getDirectory(folderPath);
        // The name is URL-encoded so that a slash or space in it does not form a path; for example
        // "a b/c.jpg" becomes "a+b%2Fc.jpg".
        File file = new File(directory, URLEncoder.encode(fileName, "UTF-8"));

        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int bytesRead = -1;

        try {
            // Copies in 1024-byte chunks until read returns -1; the input stream is left open and
            // stays the caller's to close.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
        } finally {
            fos.close();
        }

        return file;
    }

    public static String storeBitmap(String folderPath, String fileName, Bitmap bitmap) throws IOException {
        File directory = getDirectory(folderPath);
        // Unlike storeFile, the name is used unencoded with ".png" appended, and the full path is
        // returned as a string.
        String filePath = String.format(directory.getAbsolutePath() + "/%s.png", fileName);
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream .toByteArray();

            fileOutputStream.write(bytes);
        } finally {
            fileOutputStream.close();
        }

        return filePath;
    }
}
