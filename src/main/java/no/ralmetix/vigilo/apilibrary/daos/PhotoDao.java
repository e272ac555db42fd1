/*
 * Keeps Photo rows in an ORMLite table where each photo is identified by the pair of photo id and
 * photo type, which every lookup, update and delete filters on. createPhoto checks that pair
 * before inserting, and updatePhotoByID rewrites only the URL and Base64 columns of matching rows.
 * Failures are logged and reported as false, null or an empty list.
 */
package no.ralmetix.vigilo.apilibrary.daos;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.models.Photo;
import no.ralmetix.vigilo.apilibrary.models.PhotoType;
import no.ralmetix.vigilo.apilibrary.utils.DatabaseUtils;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public final class PhotoDao {

    private static String TAG = PhotoDao.class.getSimpleName();
    /**
     * Null if the helper fails in the constructor; methods that catch only SQLException would then
     * throw NullPointerException.
     */
    private Dao<Photo, Integer> photoDao;
    private Context context;

    public PhotoDao(Context context) {
        LogUtils.info(context, TAG, "creating photo DAO");
        this.context = context;
        try {
            photoDao = DatabaseUtils.getDatabaseHelper(context).getDao(Photo.class);
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * Inserts only when no row has the same id and type, and returns true in both cases; because a
     * failing lookup reads as absent, the insert is still attempted.
     */
    public boolean createPhoto(Photo photo) {
        try {
            LogUtils.info(context, TAG, "creating Photo with ID = " + photo.getId());
            if (getPhotoByID(photo.getId(), photo.getPhotoType()) == null) {
                photoDao.create(photo);
                LogUtils.info(context, TAG, "the Photo was created");
            } else {
                LogUtils.error(context, TAG, "the Photo already exits");
            }
            return true;
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "createPhoto - Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Both columns must match, so the same id with a different type counts as a separate photo.
     */
    public Photo getPhotoByID(Integer photoID, PhotoType photoType) {
        try {
            LogUtils.info(context, TAG, "getting a photo by id");
            return photoDao.queryBuilder().where().eq("photo_id", photoID).and().eq("photo_type", photoType).queryForFirst();
        } catch (Exception e) {
            LogUtils.error(context, TAG, "getPhotoByID - Error: " + e.getMessage());

            return null;
        }
    }
    /**
     * Returns an empty list instead of null on failure, unlike getPhotoByID.
     */
    public List<Photo> getPhotos() {
        List<Photo> photos;
        try {
            LogUtils.info(context, TAG, "getting Photos");
            photos = photoDao.queryForAll();
        } catch (Exception e) {
            LogUtils.error(context, TAG, "getPhotos - Error: " + e.getMessage());

            photos =  new ArrayList<>();
        }

        return photos;
    }

    /**
     * Deletes by id and type, not by the object's primary key; it returns false when nothing
     * matched or on error.
     */
    public boolean deletePhoto(Photo photo) {
        try {
            LogUtils.info(context, TAG, "deleting photo by id");
            DeleteBuilder<Photo, Integer> deleteBuilder = photoDao.deleteBuilder();
            deleteBuilder.where().eq("photo_id", photo.getId()).and().eq("photo_type", photo.getPhotoType());
            int rowsUpdated = photoDao.delete(deleteBuilder.prepare());
            if (rowsUpdated > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.error(context, TAG, "deletePhoto - Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Updates every row matching id and type, and returns true only when at least one row changed,
     * so a missing photo is never created here.
     */
    public boolean updatePhotoByID(Photo photo) {
        try {
            LogUtils.info(context, TAG, "updating Session by id");
            UpdateBuilder<Photo, Integer> builder = photoDao.updateBuilder();
            builder.where().eq("photo_id", photo.getId()).and().eq("photo_type", photo.getPhotoType());
            builder.updateColumnValue("photo_url", photo.getPhotoURL());
            builder.updateColumnValue("photo_base_64", photo.getPhotoBase64());
            int rowsUpdated = builder.update();
            if (rowsUpdated > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.error(context, TAG, "updatePhotoByID - Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Clears the Photo table, then the PhotoType table; if the second clear fails, the first table
     * is already empty.
     */
    public boolean clearTable() {
        try {
            TableUtils.clearTable(DatabaseUtils.getDatabaseHelper(context).getConnectionSource(), Photo.class);
            TableUtils.clearTable(DatabaseUtils.getDatabaseHelper(context).getConnectionSource(), PhotoType.class);
            return true;
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "clearTable - Error: " + e.getMessage());
        }

        return false;
    }
}
