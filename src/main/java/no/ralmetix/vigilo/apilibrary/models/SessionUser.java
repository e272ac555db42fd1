/*
 * Holds a user profile as one object that Gson fills from JSON and ORMLite maps through its
 * DatabaseField columns. Four fields carry SerializedName so that their JSON keys equal their
 * column names. Gson matches the remaining fields through its naming policy, which by default uses
 * the Java field name. The class only stores values and prints them, with no checking of its own.
 */
package no.ralmetix.vigilo.apilibrary.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public final class SessionUser {

    public static final String USER_ID_FIELD = "user_session_id";
    public static final String CREATED_FIELD = "created";
    public static final String LAST_MODIFIED_FIELD = "last_modified";
    public static final String FIRSTNAME_FIELD = "firstname";
    public static final String LASTNAME_FIELD = "lastname";
    public static final String EMAIL_FIELD = "e_mail";
    public static final String PHOTO_FIELD = "photo";
    public static final String EMPLOYED_TO_DATE_FIELD = "employed_to_date";
    public static final String EMPLOYED_FROM_DATE_FIELD = "employed_from_date";

    /**
     * This value is a Date, while the employment dates below stay strings, and how Gson reads it
     * depends on the Gson configuration that parses the JSON.
     */
    @DatabaseField(columnName = CREATED_FIELD)
    private Date created;

    /**
     * Stored as text in column user_session_id. It is not marked as an ORMLite id, so ORMLite
     * neither generates nor requires it.
     */
    @DatabaseField(columnName = USER_ID_FIELD)
    private String id;

    @SerializedName(LAST_MODIFIED_FIELD)
    @DatabaseField(columnName = LAST_MODIFIED_FIELD)
    private Date lastModified;

    @DatabaseField(columnName = FIRSTNAME_FIELD)
    private String firstname;

    @DatabaseField(columnName = LASTNAME_FIELD)
    private String lastname;

    /**
     * The JSON key e_mail matches the column name. Without SerializedName, Gson's default naming
     * would expect the key eMail.
     */
    @DatabaseField(columnName = EMAIL_FIELD)
    @SerializedName(EMAIL_FIELD)
    private String eMail;

    @DatabaseField(columnName = PHOTO_FIELD)
    private String photo;

    /**
     * Both employment dates are kept as received text and never parsed, so no date format is
     * checked for either of them.
     */
    @SerializedName(EMPLOYED_TO_DATE_FIELD)
    @DatabaseField(columnName = EMPLOYED_TO_DATE_FIELD)
    private String employedToDate;

    @SerializedName(EMPLOYED_FROM_DATE_FIELD)
    @DatabaseField(columnName = EMPLOYED_FROM_DATE_FIELD)
    private String employedFromDate;

    public Date getCreated() {
        return created;
    }

    public void setCreated(final Date created) {
        this.created = created;
    }

    /**
     * These accessor names follow the field name eMail as written.
     */
    public String geteMail() {
        return eMail;
    }

    public void seteMail(final String eMail) {
        this.eMail = eMail;
    }

    public String getEmployedFromDate() {
        return employedFromDate;
    }

    public void setEmployedFromDate(final String employedFromDate) {
        this.employedFromDate = employedFromDate;
    }

    public String getEmployedToDate() {
        return employedToDate;
    }

    public void setEmployedToDate(final String employedToDate) {
        this.employedToDate = employedToDate;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(final String firstname) {
        this.firstname = firstname;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(final Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(final String lastname) {
        this.lastname = lastname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(final String photo) {
        this.photo = photo;
    }

    /**
     * Prints every field, with text fields in single quotes, and a null text field shows as the
     * word null inside the quotes, for example firstname='null'.
     */
    @Override
    public String toString() {
        return "SessionUser{" +
                "created=" + created +
                ", id='" + id + '\'' +
                ", lastModified=" + lastModified +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", eMail='" + eMail + '\'' +
                ", photo='" + photo + '\'' +
                ", employedToDate='" + employedToDate + '\'' +
                ", employedFromDate='" + employedFromDate + '\'' +
                '}';
    }
}
