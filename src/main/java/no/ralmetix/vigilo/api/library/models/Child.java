package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.models.serializable.SerializableBitmap;

/**
 * Model - Child data. Serializable so that children can travel in intents and fragment arguments.
 * The selection flag and the photo are set by the app, not read from the server.
 */
public class Child implements Serializable, Cloneable {

    @SerializedName("id")
    private int id;

    @SerializedName("firstname")
    private String firstName;

    @SerializedName("lastname")
    private String lastName;

    /**
     * Systems (e.g. kindergarten, SFO) the child belongs to.
     */
    @SerializedName("systems")
    private ArrayList<System> systems = new ArrayList<>();

    /**
     * Every child starts selected, so the lists show all children's content until the user filters.
     */
    private boolean selected = true;

    private SerializableBitmap photo;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * First and last name joined with one space.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public ArrayList<System> getSystems() {
        return systems;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public SerializableBitmap getPhoto() {
        return photo;
    }

    public void setPhoto(SerializableBitmap photo) {
        this.photo = photo;
    }

    /**
     * Shallow copy: the clone has its own selection flag but shares the systems list and the
     * photo with this child.
     */
    @Override
    public Child clone() {
        try {
            return (Child) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
