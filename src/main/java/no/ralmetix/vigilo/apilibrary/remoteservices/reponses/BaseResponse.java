/*
 * Outcome of a remote request as handed to OnRequestListener: an int result code, a message and
 * the parsed server payload. All three fields can be changed through setters after construction.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

public final class BaseResponse
{
    /**
     * Result codes are compared against getResult; the field is a plain int, so setResult also
     * accepts values other than these two.
     */
    public static final int OK = 0;
    public static final int ERROR = 1;

    private String message;
    private int result;
    /**
     * Typed as the common base so that any response subclass in this package can be carried here;
     * reading its specific data needs a cast.
     */
    private BaseServerResponse serverResponse;

    public BaseResponse( int result, String message, BaseServerResponse serverResponse )
    {
        this.message = message;
        this.result = result;
        this.serverResponse = serverResponse;
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

    public int getResult()
    {
        return result;
    }

    public void setResult( int result )
    {
        this.result = result;
    }

    public BaseServerResponse getServerResponse()
    {
        return serverResponse;
    }

    public void setServerResponse( BaseServerResponse serverResponse )
    {
        this.serverResponse = serverResponse;
    }

    @Override
    public String toString()
    {
        // serverResponse is embedded through its own toString, so the subclass overrides print
        // their payload inside this text.
        return "BaseResponse{" +
                "message='" + message + '\'' +
                ", result=" + result +
                ", serverResponse=" + serverResponse +
                '}';
    }
}
