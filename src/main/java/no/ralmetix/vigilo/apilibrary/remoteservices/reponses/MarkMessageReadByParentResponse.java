package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

/**
 * The reply's result is not read, so only the shared id and error are kept.
 */
public final class MarkMessageReadByParentResponse extends BaseServerResponse
{
}
