package no.ralmetix.vigilo.api.library.definitions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Interface used to implement loggers. Users are free to use this interface
 * to define their own logging system, such as debug logging, statistics, etc.
 */
public interface VigiloAPILogger {

    /**
     * Called every time a request is being sent out.
     *
     * @param request Generated requests.
     */
    void logRequest(JsonObject request);

    /**
     * Called every time a response is being parsed out.
     *
     * @param element Generated response.
     */
    void logResponse(JsonElement element);

}
