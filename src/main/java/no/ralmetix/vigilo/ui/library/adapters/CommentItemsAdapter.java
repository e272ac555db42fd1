package no.ralmetix.vigilo.ui.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;
import no.ralmetix.vigilo.ui.library.models.CommentItem;
import no.ralmetix.vigilo.ui.library.models.enums.CommentItemType;

/**
 * Shows received and sent comments with separate row layouts. Sent comments use a bubble tinted
 * with the primary colour.
 */
public class CommentItemsAdapter extends ArrayAdapter<CommentItem> {

    /**
     * The drawable that will be used for the chat message balloon of outgoing messages, tinted to match the
     * application style. Each row gets its own copy, since a drawable keeps the bounds and callback
     * of one view.
     */
    private final Drawable sentMessageBubbleDrawable;

    /**
     * The color of the sent messages text.
     */
    @ColorInt
    private final int sentMessageTextColor;

    public CommentItemsAdapter(Context context, int resource) {
        super(context, resource);


        @ColorInt int bubbleBackgroundColor = ContextCompat.getColor(context, R.color.color_primary);

        // Initialize outgoing messages bubble drawable
        sentMessageBubbleDrawable = ContextCompat.getDrawable(context, R.drawable.hairline_right);
        // mutate() keeps the colour filter from spreading to other uses of the same drawable
        // resource.
        sentMessageBubbleDrawable.mutate();
        sentMessageBubbleDrawable.setColorFilter(bubbleBackgroundColor, PorterDuff.Mode.SRC_ATOP);

        // Black text on a light bubble, white on a dark one. A luminance of 0.5 or more counts as
        // light.
        sentMessageTextColor = (luminance(bubbleBackgroundColor) >= 0.5f) ? Color.BLACK : Color.WHITE;
    }

    /**
     * Returns the relative luminance of the specified color.
     * <p>
     * The relative luminance is defined as Y in the CIE 1931 XYZ color space, and is relative to the reference white of D65.
     *
     * @param color {@link ColorInt}.
     * @return a value between 0.0 and 1.0 where 0 represents black and 1 represents white.
     */
    private static float luminance(@ColorInt final int color) {
        // Each channel is scaled to 0..1 and linearised. Values below 0.03928 are divided by
        // 12.92; higher values go through the 2.4 power curve. A channel of 128 gives 0.502, which
        // becomes about 0.216.
        double red = Color.red(color) / 255.0;
        red = red < 0.03928 ? red / 12.92 : Math.pow((red + 0.055) / 1.055, 2.4);

        double green = Color.green(color) / 255.0;
        green = green < 0.03928 ? green / 12.92 : Math.pow((green + 0.055) / 1.055, 2.4);

        double blue = Color.blue(color) / 255.0;
        blue = blue < 0.03928 ? blue / 12.92 : Math.pow((blue + 0.055) / 1.055, 2.4);

        // Weighted sum of the linear channels. Mid grey (128,128,128) gives about 0.216, so its
        // text is white. Pure white gives 1.0, so its text is black.
        return (float) (0.2126 * red + 0.7152 * green + 0.0722 * blue);
    }

    @Override
    public int getItemViewType(int position) {
        CommentItem item = getItem(position);
        // ListView needs every value here to lie between 0 and getViewTypeCount() - 1. It also
        // reuses a convertView only for the same type, so a recycled row always has the matching
        // layout.
        return item.getItemType().toInt();
    }

    @Override
    public int getViewTypeCount() {
        return CommentItemType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CommentItem comment = getItem(position);

        boolean isItemTypeReceived = comment.getItemType() == CommentItemType.COMMENT_ITEM_TYPE_RECEIVED;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            if (isItemTypeReceived) {
                convertView = inflater.inflate(R.layout.comment_received_row_layout, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.comment_sent_row_layout, parent, false);
            }
        }

        TextView txtContent = (TextView) convertView.findViewById(R.id.txtMessageContent);

        // Only change the background for sent messages
        if (!isItemTypeReceived) {
            Drawable bubble = sentMessageBubbleDrawable.getConstantState().newDrawable();
            bubble.setColorFilter(sentMessageBubbleDrawable.getColorFilter());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                txtContent.findViewById(R.id.txtMessageContent).setBackground(bubble);
            } else {
                txtContent.setBackgroundDrawable(bubble);
            }

            txtContent.setTextColor(sentMessageTextColor);
        }

        TextView txtDate = (TextView) convertView.findViewById(R.id.txtMessageDate);
        TextView txtOwnName = (TextView) convertView.findViewById(R.id.txtNameOwn);

        // The sender's name is shown only for comments not owned by the user.
        if (comment.getOwned() == false) {
            txtOwnName.setText(comment.getSender());
            txtOwnName.setVisibility(View.VISIBLE);
        } else {
            txtOwnName.setVisibility(View.GONE);
        }

        txtContent.setText(comment.getText());
        txtDate.setText(FormatHelper.formatDateTime(comment.getDate()));

        return convertView;
    }
}
