package no.ralmetix.vigilo.api.library.definitions;

import no.ralmetix.vigilo.api.library.models.enums.NotificationErrorType;
import no.ralmetix.vigilo.api.library.models.enums.NotificationSucceedType;

/**
 * Used for callbacks.
 */
public interface VigiloAPIListener {

    /**
     * Called whenever an action succeeds.
     *
     * @param type Action that succeeded.
     */
    public void notifySuccess(NotificationSucceedType type);

    /**
     * Called whenever an action returns an error.
     *
     * @param type Action that retrieved the error.
     */
    public void notifyError(NotificationErrorType type);

    /**
     * Called to send custom messages to listener.
     *
     * @param action Message to send listener.
     */
    public void notifyMessage(String action);
}
