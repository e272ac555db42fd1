/*
 * Plain data holder that Gson fills from a reply and ORMLite maps to columns, using the same
 * constants for both. The is_active and fk_owner_id constants name the JSON key and the column at
 * once, while id is read from JSON key id. Getters only read. setOwnerData is the only setter, so
 * after a database load the owner has to be attached through it.
 */
package no.ralmetix.vigilo.apilibrary.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A signed-in session, read from the get_auth reply with Gson and stored in table sessions. Its
 * owner is stored apart, in the SessionUser table, and found again through fkOwnerId.
 */
@DatabaseTable(tableName = "sessions")
public final class Session {

    /**
     * These are shared by the annotations below and are public, so other code can use them.
     * Renaming IS_ACTIVE_FIELD or FK_OWNER_ID_FIELD changes both the JSON key read and the column
     * used.
     */
    public static final String ID_FIELD = "session_id";
    public static final String IS_ACTIVE_FIELD = "is_active";
    public static final String FK_OWNER_ID_FIELD = "fk_owner_id";
    public static final String OWNER_DATA_FIELD = "owner_data";

    /**
     * JSON key "id", stored in column session_id.
     */
    @DatabaseField(columnName = ID_FIELD)
    private String id;

    /**
     * Boxed, so a reply without is_active leaves it null rather than false, and callers that unbox
     * it must handle null.
     */
    @SerializedName(IS_ACTIVE_FIELD)
    @DatabaseField(columnName = IS_ACTIVE_FIELD)
    private Boolean isActive;

    /**
     * The owner's id, matched against the SessionUser column user_session_id.
     */
    @SerializedName(FK_OWNER_ID_FIELD)
    @DatabaseField(columnName = FK_OWNER_ID_FIELD)
    private String fkOwnerId;

    /**
     * Not persisted with the session; SessionDao stores and loads it as a SessionUser row.
     */
    @SerializedName(OWNER_DATA_FIELD)
    private SessionUser ownerData;

    /**
     * ORMLite builds rows through this no-argument constructor, and Gson can use it too.
     */
    public Session() {
    }

    public String getId() {
        return id;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getFkOwnerId() {
        return fkOwnerId;
    }

    public SessionUser getOwnerData() {
        return ownerData;
    }

    public void setOwnerData(SessionUser ownerData) {
        this.ownerData = ownerData;
    }

    @Override
    public String toString() {
        return "Session{" +
                "id='" + id + '\'' +
                ", isActive=" + isActive +
                ", fkOwnerId='" + fkOwnerId + '\'' +
                ", ownerData=" + ownerData +
                '}';
    }
}
