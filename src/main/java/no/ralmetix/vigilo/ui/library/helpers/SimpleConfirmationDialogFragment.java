/*
 * Shows a two-button Material confirmation dialog and reports which button was pressed.
 * newInstance stores the four texts as fragment arguments, and onCreateDialog reads them back to
 * build the dialog. The owner hears the choice through a Callback set with setCallback. The
 * framework keeps the arguments when it recreates the fragment but not the callback field, so
 * setCallback must be called again after recreation or clicks go unreported.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class SimpleConfirmationDialogFragment extends DialogFragment {
    /**
     * Null until setCallback is called; both button handlers check for null, so an unset callback
     * only means nobody is told.
     */
    private Callback callback;

    public interface Callback {
        void onNegative();
        void onPositive();
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so texts must travel
     * through newInstance's arguments, not constructor parameters.
     */
    public SimpleConfirmationDialogFragment() {}

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    public static SimpleConfirmationDialogFragment newInstance(String title, String content, String positiveText, String negativeText) {
        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getString, which works because the values
        // are Strings.
        args.putSerializable("title", title);
        args.putSerializable("content", content);
        args.putSerializable("positiveText", positiveText);
        args.putSerializable("negativeText", negativeText);

        SimpleConfirmationDialogFragment frag =  new SimpleConfirmationDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only newInstance sets arguments; a fragment made with the plain constructor has none,
        // and args.getString then throws.
        Bundle args = getArguments();
        String title = args.getString("title");
        String content = args.getString("content");
        String positiveText = args.getString("positiveText");
        String negativeText = args.getString("negativeText");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .title(title)
                .content(content)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (callback != null){
                            callback.onPositive();
                        }
                    }
                })
                .positiveText(positiveText)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (callback != null){
                            callback.onNegative();
                        }
                    }
                })
                .negativeText(negativeText);
        return builder.build();
    }
}
