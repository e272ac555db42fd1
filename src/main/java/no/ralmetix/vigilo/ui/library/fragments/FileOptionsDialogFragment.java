/*
 * Shows a list dialog of file actions for either a File or a SerializableBitmap and reports the
 * chosen FileOptionType back to the host activity. Each factory stores its subject and an options
 * array in the fragment arguments. onCreateDialog later tells the two modes apart only by whether
 * that array holds every FileOptionType value. The host activity must implement
 * OnFileOptionSelectedListener, which onAttach checks, and the click handler calls whichever
 * listener overload matches the mode.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.serializable.SerializableBitmap;
import no.ralmetix.vigilo.ui.library.models.enums.FileOptionType;

/**
 * Object Describes a FileOptionsDialogFragment Fragment
 */
public class FileOptionsDialogFragment extends DialogFragment {

    /**
     * Only one of file and bitmap is ever filled, in onCreateDialog, depending on the mode.
     */
    private File file;
    private SerializableBitmap bitmap;

    private OnFileOptionSelectedListener listener;

    /**
     * Offers two options for a bitmap; because this array is shorter than the full enum,
     * onCreateDialog later picks bitmap mode.
     */
    public static FileOptionsDialogFragment newInstance(SerializableBitmap bitmap) {
        FileOptionsDialogFragment fragment = new FileOptionsDialogFragment();
        Bundle args = new Bundle();

        FileOptionType[] options = {
                FileOptionType.FILE_OPTION_TYPE_SAVE,
                FileOptionType.FILE_OPTION_TYPE_EMAIL
        };

        args.putSerializable(BITMAP_KEY, bitmap);
        args.putSerializable(OPTIONS_KEY, options);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Offers every FileOptionType in declaration order for a file; a full-length array is what
     * marks file mode.
     */
    public static FileOptionsDialogFragment newInstance(File file) {
        FileOptionsDialogFragment fragment = new FileOptionsDialogFragment();
        Bundle args = new Bundle();

        FileOptionType[] options = FileOptionType.values();

        args.putSerializable(FILE_KEY, file);
        args.putSerializable(OPTIONS_KEY, options);
        fragment.setArguments(args);

        return fragment;
    }

    private static final String OPTIONS_KEY = "Options";
    private static final String FILE_KEY = "File";
    private static final String BITMAP_KEY = "Bitmap";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the host activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast happens here, so a host without the interface fails with a clear message as
            // soon as it attaches rather than later at click time.
            listener = (OnFileOptionSelectedListener) activity;
        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString()
                    + " must implement FileOptionsDialogFragment.OnFileOptionSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        FileOptionType[] options = (FileOptionType[]) getArguments().getSerializable(OPTIONS_KEY);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayList<String> items = new ArrayList<>();

        for (FileOptionType fileOptionType : options) {
            items.add(getString(fileOptionType.toResourceId()));
        }

        // The mode is inferred from the option count, which matches what the two factories store.
        if (options.length == FileOptionType.values().length) {
            file = (File) getArguments().getSerializable(FILE_KEY);
        } else {
            bitmap = (SerializableBitmap) getArguments().getSerializable(BITMAP_KEY);
        }


        // The click handler captures items and reads the file or bitmap field that was set just
        // above.
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // items has one entry per option, so its size gives the mode the same way
                // options.length did.
                if (items.size() == FileOptionType.values().length) {
                    listener.onFileOptionSelected(FileOptionType.values()[which], file);
                } else {
                    // In bitmap mode the clicked index is shifted by one before it indexes the
                    // full enum list, so row 0 maps to values()[1] and row 1 maps to values()[2].
                    listener.onFileOptionSelected(FileOptionType.values()[which + 1], bitmap);
                }

            }
        });

        return builder.create();
    }

    /**
     * Interface to implement for receive option selected callback to the owner activity
     */
    public interface OnFileOptionSelectedListener {
        public void onFileOptionSelected(FileOptionType selectedOption, File file);

        public void onFileOptionSelected(FileOptionType selectedOption, SerializableBitmap bitmap);
    }
}
