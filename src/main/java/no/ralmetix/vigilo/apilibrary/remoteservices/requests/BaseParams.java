/*
 * Holds the credentials each request sends. privateKey goes out under the key private_key, token
 * goes out under its own name, and both start null.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Fields shared by the request params. Gson leaves out the ones left null, so a request carries
 * the token only when it was set.
 */
public abstract class BaseParams
{
    @SerializedName("private_key")
    private String privateKey;

    private String token;

    public String getPrivateKey()
    {
        return privateKey;
    }

    public void setPrivateKey(String privateKey)
    {
        this.privateKey = privateKey;
    }

    public void setToken(String token)
    {
        this.token = token;
    }
}
