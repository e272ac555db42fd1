/*
 * Request parameter type with no fields of its own beyond those inherited from BaseParams.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

public final class GetAuthParams extends BaseParams
{
}
