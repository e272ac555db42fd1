package no.ralmetix.vigilo.api.library.extensions.exceptions;

/**
 * Exception thrown whenever push queues are empty.
 */
public class PushQueueException extends Exception {

    /**
     * Constructor.
     *
     * @param detailMessage Error message.
     */
    public PushQueueException(String detailMessage) {
        // Checked exception, so callers must handle an empty queue.
        super(detailMessage);
    }
}
