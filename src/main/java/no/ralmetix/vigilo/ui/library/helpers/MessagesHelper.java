/*
 * Filters messages by ownership and tests text for characters in two fixed code point ranges.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.ralmetix.vigilo.api.library.models.Message;
import no.ralmetix.vigilo.ui.library.models.enums.MessagesFilterType;

public class MessagesHelper {



    public static ArrayList<Message> filterMessages(Message[] messages, MessagesFilterType filterType) {
        ArrayList<Message> filteredMessages = new ArrayList<>();
        for(Message message : messages){
            // A message is kept only when its owned flag equals the value the filter type maps to;
            // an empty array gives an empty list.
            if (filterType.toOwned() == message.getOwned().isOwned()) {
                filteredMessages.add(message);
            }
        }

        return filteredMessages;
    }

    /**
     * Returns true when at least one character anywhere in the string lies in either range; the
     * \x{...} form lets the first range reach supplementary code points beyond a single char.
     */
    public static boolean containsEmoji(String string) {
        String expression1 = "([\\x{1D000}-\\x{1F77F}])";
        String expression2 = "([\\x{2100}-\\x{27BF}])";

        return matchesPattern(string, expression1) || matchesPattern(string, expression2);
    }

    private static boolean matchesPattern(String string, String patternString) {

        Pattern pattern = Pattern.compile(patternString);

        Matcher matcher = pattern.matcher(string);

        return matcher.find();
    }
}
