/*
 * Turns a message's comments into CommentItem rows in the order the message holds them; a message
 * with no comment list gives an empty list.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import java.util.ArrayList;

import no.ralmetix.vigilo.apilibrary.models.Comment;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.ui.library.models.CommentItem;
import no.ralmetix.vigilo.ui.library.models.enums.CommentItemType;

public class CommentsHelper
{
	public static ArrayList<CommentItem> getItems(Message message)
	{
		ArrayList<CommentItem> result = new ArrayList<CommentItem>();

		if (message.getComments() != null)
		{
			for (Comment comment : message.getComments())
			{
				// The owner flag sets both the item type, sent for the user's own comments and
				// received for others, and the owned field.
				CommentItem.CommentItemBuilder builder = new CommentItem.CommentItemBuilder(comment.getIsOwner() ? CommentItemType.COMMENT_ITEM_TYPE_SENT : CommentItemType.COMMENT_ITEM_TYPE_RECEIVED);
				CommentItem commentItem = builder.date(comment.getCreationDate())
						.text(comment.getContentComment())
						.sender(comment.getSender())
						.owned(comment.getIsOwner())
						.build();

				result.add(commentItem);
			}
		}

		return result;
	}
}
