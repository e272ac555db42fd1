/*
 * Three plain constants naming the message, settings and comment success kinds, matching
 * NotificationErrorType one for one.
 */
package no.ralmetix.vigilo.api.library.models.enums;

public enum  NotificationSucceedType {

    SUCCEED_TYPE_MESSAGE,
    SUCCEED_TYPE_SETTINGS,
    SUCCEED_TYPE_COMMENT
}
