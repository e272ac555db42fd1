/*
 * Shows coloured Snackbars on a given view for three kinds of feedback: validation errors briefly
 * on red_400, server errors for longer on red_700, and successes briefly on green_500. Each kind
 * takes either a string resource id or ready text, and every call builds, colours and shows a new
 * Snackbar.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import no.ralmetix.vigilo.ui.library.R;

public class SnackBarHelper {
    /**
     * viewToHook is where Snackbar starts looking for a parent to attach to, so any view on the
     * current screen works; the colour is set on the Snackbar's own view before show().
     */
    public static void showValidationErrorMessage(View viewToHook, Context context, int resourceId){
        Snackbar snackbar = Snackbar.make(viewToHook, context.getText(resourceId), Snackbar.LENGTH_SHORT);
        View snack = snackbar.getView();
        int color = ContextCompat.getColor(context, R.color.red_400);
        snack.setBackgroundColor(color);
        snackbar.show();
    }

    public static void showServerErrorMessage(View viewToHook, Context context, int resourceId) {
        Snackbar snackbar = Snackbar.make(viewToHook, context.getText(resourceId), Snackbar.LENGTH_LONG);
        View snack = snackbar.getView();
        int color = ContextCompat.getColor(context, R.color.red_700);
        snack.setBackgroundColor(color);
        snackbar.show();
    }

    /**
     * Same as the resource-id version, but shows the given text directly.
     */
    public static void showServerErrorMessage(View viewToHook, Context context, String msj) {
        Snackbar snackbar = Snackbar.make(viewToHook, msj, Snackbar.LENGTH_LONG);
        View snack = snackbar.getView();
        int color = ContextCompat.getColor(context, R.color.red_700);
        snack.setBackgroundColor(color);
        snackbar.show();
    }

    public static void showSuccessMessage(View viewToHook, Context context, int resourceId){
        Snackbar snackbar = Snackbar.make(viewToHook, context.getText(resourceId), Snackbar.LENGTH_SHORT);
        View snack = snackbar.getView();
        int color = ContextCompat.getColor(context, R.color.green_500);
        snack.setBackgroundColor(color);
        snackbar.show();
    }

    public static void showSuccessMessage(View viewToHook, Context context, String msj){
        Snackbar snackbar = Snackbar.make(viewToHook, msj, Snackbar.LENGTH_SHORT);
        View snack = snackbar.getView();
        int color = ContextCompat.getColor(context, R.color.green_500);
        snack.setBackgroundColor(color);
        snackbar.show();
    }
}
