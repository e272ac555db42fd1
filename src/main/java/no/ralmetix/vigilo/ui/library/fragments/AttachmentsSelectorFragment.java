/*
 * Shows a list dialog of attachment file names, taken from the bundle that newInstance fills, and
 * reports the tapped attachment to the host activity. onAttach requires that activity to implement
 * OnAttachmentSelectedListener and throws ClassCastException otherwise, so the listener is set
 * before any tap.
 */
package no.ralmetix.vigilo.ui.library.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import no.ralmetix.vigilo.apilibrary.models.Attachment;
import no.ralmetix.vigilo.ui.library.R;

public class AttachmentsSelectorFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the attachment list and onCreateDialog reads it
     * back.
     */
    public static final String ATTACHMENTS = "no.ralmetix.vigilo.ui.library.fragments.AttachmentsSelectorFragment.Attachments";

    private OnAttachmentSelectedListener listener;

    public static AttachmentsSelectorFragment newInstance(ArrayList<Attachment> attachments) {

        AttachmentsSelectorFragment fragment = new AttachmentsSelectorFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(AttachmentsSelectorFragment.ATTACHMENTS, attachments);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnAttachmentSelectedListener) {
            listener = (OnAttachmentSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement AttachmentsSelectorFragment.OnAttachmentSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // If no list is stored, no dialog is built and onCreateDialog returns null.
        final ArrayList<Attachment> attachments = getArguments().getParcelableArrayList(
                AttachmentsSelectorFragment.ATTACHMENTS);

        AlertDialog alertDialog = null;

        if (attachments != null) {
            String[] filenames = new String[attachments.size()];

            int counter = 0;
            for (Attachment attachment : attachments) {
                // Names fill the array in list order, so which in the click handler indexes
                // attachments directly.
                filenames[counter++] = attachment.getFileName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.messages_attachments));
            builder.setItems(filenames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onAttachmentSelected(attachments.get(which));
                }
            });
            alertDialog = builder.create();
        }

        return alertDialog;
    }

    /**
     * The host activity implements this to receive the chosen attachment; it is called once per
     * tap.
     */
    public interface OnAttachmentSelectedListener {
        void onAttachmentSelected(Attachment attachment);
    }
}
