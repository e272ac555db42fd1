/*
 * Gson fills id and error by reflection. ServerError has no setters, so only deserialization sets
 * its code and message, and getCode is its only accessor for them.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

/**
 * The JSON-RPC envelope that every reply shares: the request id and, on failure, an error object
 * {"code": ..., "message": ...}. Subclasses add their own "result" field.
 */
public abstract class BaseServerResponse
{
    private String id;
    private ServerError error;

    public void setId( String id )
    {
        this.id = id;
    }

    /**
     * Null when the reply carried no error object.
     */
    public ServerError getError()
    {
        return error;
    }

    public void setError( ServerError error )
    {
        this.error = error;
    }

    @Override
    public String toString()
    {
        return "BaseServerResponse{" +
                "id='" + id + '\'' +
                ", error=" + error +
                '}';
    }

    public static final class ServerError
    {
        /**
         * A primitive, so it reads 0 when the error object has no code.
         */
        private int code;
        private String message;

        public int getCode()
        {
            return code;
        }

        @Override
        public String toString()
        {
            return "ServerError{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
}
