/*
 * Built once per call and serialized by Gson. The fields have no getters and are set only in the
 * constructor. params is stored as passed, so later changes to that list still show in the body.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

import java.util.List;

/**
 * JSON-RPC request body: {"method": ..., "id": ..., "params": [...]}.
 */
public final class BaseRequest
{
    private String method;
    private Integer id;
    private List<BaseParams> params;

    public BaseRequest(String method, Integer id, List<BaseParams> params)
    {
        this.method = method;
        this.id = id;
        this.params = params;
    }
}
