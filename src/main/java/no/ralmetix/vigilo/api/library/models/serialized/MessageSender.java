/*
 * Wraps a single string and is Serializable so that a Message holding it can be serialized. The
 * value is null until setSender is called.
 */
package no.ralmetix.vigilo.api.library.models.serialized;

import java.io.Serializable;

/**
 * Full name of whoever sent a message or comment, as "firstname lastname".
 */
public class MessageSender implements Serializable {
    private String sender;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
