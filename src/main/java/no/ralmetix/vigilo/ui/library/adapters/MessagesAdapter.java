/*
 * Binds message summaries to list rows showing the title, content, date or time, a reply icon and
 * read or unread styling. Each row view is inflated once from the constructor's layout resource.
 * Its child views are cached in a ViewHolder tag, so recycled rows skip the lookups.
 */
package no.ralmetix.vigilo.ui.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.helpers.FormatHelper;

public class MessagesAdapter extends ArrayAdapter<Message> {

    private int resourceId;

    public MessagesAdapter(Context context, int resource) {
        super(context, resource);

        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(resourceId, null);

            ViewHolder holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.message_row_layout);
            holder.iv_reply_icon = (ImageView) convertView.findViewById(R.id.iv_reply_icon);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_message_title);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txt_message_content);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        Message message = getItem(position);
        // When there is more than one comment, the title gets the remitted prefix and a space. A
        // null list or a single comment shows the plain title.
        if (message.getComments() != null && message.getComments().size() > 1) {
            String title = getContext().getResources().getString(R.string.messages_remitted_prefix) + " " + message.getMessageTitle();
            holder.txtTitle.setText(title);
        } else {
            holder.txtTitle.setText(message.getMessageTitle());
        }
        holder.txtContent.setText(message.getMessageContent());

        // Read rows get a normal title on white, and unread rows a bold title on the new-message
        // background. Both branches set both values because rows are recycled.
        if (message.getIsRead()) {
            holder.txtTitle.setTypeface(null, Typeface.NORMAL);
	        holder.layout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else {
            holder.txtTitle.setTypeface(null, Typeface.BOLD);
            holder.layout.setBackgroundResource(R.drawable.background_cell_list_new);
        }

        // Both dates go through the same formatDate, so equal strings mean the same calendar day.
        // A message from today shows only its time, and older messages show only the date.
        String todaySt = FormatHelper.formatDate(new Date());
        String dateOfMessage = FormatHelper.formatDate(message.getCreationDate());
        if (todaySt.equals(dateOfMessage)) {
            holder.txtDate.setText(FormatHelper.formatTime(message.getCreationDate()));
        } else {
            holder.txtDate.setText(FormatHelper.formatDate(message.getCreationDate()));
        }

        // The reply icon is shown only for messages the user owns; both visibilities are set so a
        // recycled row is reset.
        if (!message.getIsOwner()) {
            holder.iv_reply_icon.setVisibility(View.GONE);
        } else {
            holder.iv_reply_icon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout layout;
        ImageView iv_reply_icon;
        TextView txtDate;
        TextView txtTitle;
        TextView txtContent;
    }
}
