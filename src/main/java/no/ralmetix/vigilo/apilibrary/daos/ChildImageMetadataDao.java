/*
 * Reads and writes ChildImageMetadata rows through an ORMLite Dao taken from the shared database
 * helper. Each operation catches database failures, logs them and reports false or null instead of
 * throwing, so callers must check the result.
 */
package no.ralmetix.vigilo.apilibrary.daos;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.apilibrary.utils.DatabaseUtils;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public class ChildImageMetadataDao {

    private static String TAG = ChildImageMetadataDao.class.getSimpleName();

    private final Context context;
    /**
     * Stays null if the helper fails in the constructor; createEntry then throws
     * NullPointerException, since it catches only SQLException.
     */
    private Dao<ChildImageMetadata, Integer> childImageMetadataDao;

    public ChildImageMetadataDao(Context context) {
        this.context = context;
        try {
            childImageMetadataDao = DatabaseUtils.getDatabaseHelper(context).getDao(ChildImageMetadata.class);
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "Error creating ChildImageMetadataDao: " + e.getMessage());
        }
    }

    /**
     * Deletes every row but keeps the table itself; true means the clear succeeded.
     */
    public boolean clearTable() {
        try {
            TableUtils.clearTable(DatabaseUtils.getDatabaseHelper(context).getConnectionSource(), ChildImageMetadata.class);
            return true;
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "clearTable - Error: " + e.getMessage());
        }

        return false;
    }

    public boolean createEntry(ChildImageMetadata childImageMetadata) {
        try {
            childImageMetadataDao.create(childImageMetadata);
            return true;
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "createEntry - Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Filters on the serverChildId column and returns null on any error, including a missing Dao;
     * the cast expects the query to return an ArrayList.
     */
    public ArrayList<ChildImageMetadata> getByChildServerId(String serverChildId) {
        try {
            LogUtils.info(context, TAG, "getting image metadata list by childServerId.");
            return (ArrayList<ChildImageMetadata>) childImageMetadataDao.queryBuilder().where().eq("serverChildId", serverChildId).query();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(context, TAG, "getByChildServerId - Error: " + e.getMessage());
        }

        return null;
    }
}
