/*
 * Writes bitmaps as PNG files in a Vigilo folder on external storage. Each file is named by the
 * MD5 of the image's PNG bytes, so the same image always maps to the same file and is written only
 * once. Saving runs on a background task. The follow-up steps run as continuations on the UI
 * thread: they show a toast and either register the file with the media scanner or build an email
 * share intent. shareFileByEmail and openFile act on an existing file with the caller's own
 * context. The other public methods use the stored context field.
 */
package no.ralmetix.vigilo.ui.library.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import no.ralmetix.vigilo.api.library.models.serializable.SerializableBitmap;
import no.ralmetix.vigilo.ui.library.R;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public enum FilesManager {
    INSTANCE;

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /*
     * Public methods
     */
    public Task<Void> saveFileOnGallery(final Bitmap bitmap) {
        // Runs on the UI thread because it shows toasts. A failed save only shows a toast, and the
        // continuation returns null, so the returned Task completes without an error.
        return getFileOnGallery(bitmap).continueWith(new Continuation<File, Void>() {
            @Override
            public Void then(Task<File> task) throws Exception {
                if (task.isFaulted()) {
                    // cannot save
                    Toast.makeText(
                            getContext(),
                            context.getResources().getText(R.string.picture_not_saved),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Registers the new file with the media scanner so gallery apps list it. The
                    // mime type is fixed to PNG, matching the format saveFile writes.
                    MediaScannerConnection.scanFile(
                            context,
                            new String[]{task.getResult().getPath()},
                            new String[]{"image/png"},
                            null
                    );
                    Toast.makeText(
                            context,
                            context.getResources().getText(R.string.picture_saved),
                            Toast.LENGTH_SHORT)
                            .show();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Unlike saveFileOnGallery, this rethrows the save error after the toast, so the returned Task
     * faults and yields no intent.
     */
    public Task<Intent> getIntentForSharingByEmail(SerializableBitmap serializableBitmap) {
        return getFileOnGallery(serializableBitmap.getImage())
                .continueWith(new Continuation<File, Intent>() {
                    @Override
                    public Intent then(Task<File> task) throws Exception {
                        if (task.isFaulted()) {
                            Toast.makeText(
                                    context,
                                    context.getResources().getText(R.string.picture_not_saved),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            throw task.getError();
                        } else {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(task.getResult()));
                            // message/rfc822 marks the shared content as an email message.
                            shareIntent.setType("message/rfc822");
                            return shareIntent;
                        }
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Builds the same send intent as getIntentForSharingByEmail, but starts it at once without
     * checking that any app can handle it.
     */
    public void shareFileByEmail(Context context, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareIntent.setType("message/rfc822");
        context.startActivity(shareIntent);
    }


    /**
     * Returns the text after the last dot. For example, /sdcard/Vigilo/ab.png gives png. A path
     * with no dot returns the whole path, and a dot only in a folder name such as /a.b/file gives
     * b/file.
     */
    private String getFileExtensionFromPath(String path) {
        String[] tokens = path.split("\\.");
        return tokens[tokens.length - 1];
    }

    public void openFile(Context context, File file) {
        String extension = getFileExtensionFromPath(file.getAbsolutePath());
        // An extension MimeTypeMap does not know yields a null mime type.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        openFileIntent.setDataAndType(Uri.fromFile(file), mime);
        // Checking for a handler first avoids startActivity throwing ActivityNotFoundException
        // when no app can open the file.
        List<ResolveInfo> appFileList = context.getPackageManager().queryIntentActivities(openFileIntent, 0);

        // check if any application can open the intent
        boolean isIntentSafe = !appFileList.isEmpty();
        if (isIntentSafe) {
            context.startActivity(openFileIntent);
        } else {
            Toast.makeText(
                    context,
                    context.getResources().getText(R.string.messages_attachments_open_error),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /*
     * Helpers
     */
    private Task<File> getFileOnGallery(final Bitmap bitmap) {
        // Runs saveFile off the main thread, and an IOException from it faults the returned task.
        return Task.callInBackground(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return saveFile(bitmap);
            }
        });
    }

    private File saveFile(Bitmap bitmap) throws IOException {
        // If the folder cannot be created, the failure shows up when the FileOutputStream opens
        // below.
        File path = new File((Environment.getExternalStorageDirectory().toString()) + "/Vigilo");

        if (!(path.isDirectory())) {
            path.mkdir();
        }

        // Because the name is the content hash, saving an identical bitmap twice yields the same
        // file, and the second call skips writing.
        File file = new File(path, hashBitmap(bitmap) + ".png");

        if (!file.exists()) {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (IOException e) {
                // A partial file would be reused by its name on the next save.
                file.delete();
                throw e;
            } finally {
                // Closes the stream on both the success and the failure path.
                out.close();
            }
        }

        return file;
    }

    /**
     * Encodes the whole bitmap to PNG in memory just for hashing, so each new save encodes the
     * image twice. The 16-byte MD5 becomes 32 lowercase hex characters.
     */
    private String hashBitmap(Bitmap bitmap) {
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* Ignored for PNGs */, blob);
        byte[] bitmapbytes = blob.toByteArray();
        return new String(Hex.encodeHex(DigestUtils.md5(bitmapbytes)));
    }
}
