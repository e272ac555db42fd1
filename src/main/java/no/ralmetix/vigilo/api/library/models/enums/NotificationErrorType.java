/*
 * Three plain constants naming the message, settings and comment error kinds.
 */
package no.ralmetix.vigilo.api.library.models.enums;

public enum NotificationErrorType {

    ERROR_TYPE_MESSAGE,
    ERROR_TYPE_SETTINGS,
    ERROR_TYPE_COMMENT
}
