/*
 * Only the XML inflation constructor exists, so the picker is created from layouts. Blocking
 * descendant focus keeps the inner text field from taking focus or opening the keyboard.
 */
package no.ralmetix.vigilo.ui.library.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker that is only scrolled, never typed into: NumberPicker.getValue ignores text typed
 * into its field until the field loses focus, so a typed digit could be lost when the dialog's
 * button is pressed.
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
