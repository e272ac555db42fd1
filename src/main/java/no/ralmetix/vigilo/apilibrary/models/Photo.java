/*
 * A deprecated ORMLite row for a photo, holding an integer id, an optional base64 image text, a
 * PhotoType and a URL, each mapped to a column through the name constants.
 */
package no.ralmetix.vigilo.apilibrary.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "photo")
@Deprecated
public final class Photo {

    public static final String PHOTO_ID_FIELD = "photo_id";
    public static final String PHOTO_TYPE_FIELD = "photo_type";
    public static final String PHOTO_URL_FIELD = "photo_url";
    public static final String PHOTO_BASE_64_FIELD = "photo_base_64";

    /**
     * This is a plain column, not a generated or declared id, so ORMLite never fills it.
     */
    @DatabaseField(columnName = PHOTO_ID_FIELD)
    private Integer id;

    @DatabaseField(columnName = PHOTO_BASE_64_FIELD)
    private String photoBase64;

    /**
     * ORMLite stores an enum by its constant name by default, so renaming CHILD or EMPLOYEE
     * changes how existing rows read back.
     */
    @DatabaseField(columnName = PHOTO_TYPE_FIELD)
    private PhotoType photoType;

    @DatabaseField(columnName = PHOTO_URL_FIELD)
    private String photoURL;

    /**
     * ORMLite builds a Photo from a row through this no-argument constructor.
     */
    public Photo() {
    }

    /**
     * Sets all four fields at once without checking any of them, so any may be null.
     */
    public Photo(final Integer id, final String photoBase64, final PhotoType photoType, final String photoURL) {
        this.id = id;
        this.photoBase64 = photoBase64;
        this.photoType = photoType;
        this.photoURL = photoURL;
    }

    public PhotoType getPhotoType() {
        return photoType;
    }

    public void setPhotoType(final PhotoType photoType) {
        this.photoType = photoType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public String getPhotoBase64() {
        return photoBase64;
    }

    public void setPhotoBase64(final String photoBase64) {
        this.photoBase64 = photoBase64;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(final String photoURL) {
        this.photoURL = photoURL;
    }
}
