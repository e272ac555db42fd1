/*
 * Gson reads a system's id and name from the server. It is Serializable so that a Child, which
 * keeps a list of these, can itself be serialized.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model - System (e.g. kindergarten or SFO) a {@link Child} belongs to. Its name clashes with
 * java.lang.System, so code outside this package names it in full where both are needed.
 */
public class System implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
