/*
 * Local database access for reports and three kinds of records tied to a report by its server id,
 * built on ORMLite. The outer class and each nested class follow one pattern. The constructor
 * fetches an ORMLite Dao for one entity from the shared database helper. Each method wraps one
 * call in a try block that logs failures through LogUtils and returns a fallback value instead of
 * throwing. Every by-report lookup filters on the server_report_id column, so passing the same id
 * to each class gathers all rows for one report. Instances hold only the context and the Dao, and
 * after construction no call order is required.
 */
package no.ralmetix.vigilo.apilibrary.daos;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import no.ralmetix.vigilo.apilibrary.models.Report;
import no.ralmetix.vigilo.apilibrary.utils.DatabaseUtils;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public class ReportDao {

    public static final String TAG = "ReportDao";
    /**
     * Stays null when the constructor's lookup fails; that error is only logged, so the object is
     * still returned.
     */
    private Dao<Report, Integer> reportDao;
    private final Context context;

    public ReportDao(Context context) {
        this.context = context;
        try {
            reportDao = DatabaseUtils.getDatabaseHelper(context).getDao(Report.class);
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "Error creating ReportDao: " + e.getMessage());
        }
    }

    /**
     * Sets the like column to isLike on every Report row whose server_report_id equals reportId,
     * and returns how many rows changed. Several rows can share that id, so the count may exceed
     * one. Zero means either that nothing matched or that a SQLException was logged, and the
     * caller cannot tell which.
     */
    public int updateLike(String reportId, boolean isLike) {
        int count = 0;

        try {
            UpdateBuilder<Report, Integer> updateBuilder = reportDao.updateBuilder();
            updateBuilder.where()
                    .eq("server_report_id", reportId);

            updateBuilder.updateColumnValue("like", isLike);

            count = updateBuilder.update();
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "Error updating like: " + e.getMessage());
        }

        return count;
    }

    /**
     * Deletes every Report row but keeps the table, returning false only after a logged
     * SQLException. It takes the connection source from the helper directly rather than going
     * through the reportDao field.
     */
    public boolean clearTable() {
        boolean state = true;
        try {
            ConnectionSource connectionSource = DatabaseUtils.getDatabaseHelper(context).getConnectionSource();
            TableUtils.clearTable(connectionSource, Report.class);
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "clearTable - Error: " + e.getMessage());
            state = false;
        }
        return state;
    }

    /**
     * Returns every Report row whose server_report_id equals serverReportId, and an id with no
     * match gives an empty list. Any Exception, not only SQLException, is logged and gives null,
     * so callers must handle null apart from empty.
     */
    public ArrayList<Report> getByServerId(String serverReportId) {
        ArrayList<Report> reports = null;

        try {
            LogUtils.info(context, TAG, "getting report list by serverId.");

            // The cast narrows the List that query returns to ArrayList, and a failed cast lands
            // in the catch below and yields null.
            reports = (ArrayList<Report>) reportDao.queryBuilder().where().
                    eq("server_report_id", serverReportId).
                    query();

        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(context, TAG, "getByServerId - Error: " + e.getMessage());
        }
        return reports;
    }

    /**
     * Inserts report as a new row, returning true on success and false after a logged
     * SQLException.
     */
    public boolean createEntry(Report report) {
        boolean current = true;
        try {
            reportDao.create(report);
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "createEntry - Error: " + e.getMessage());
            current = false;
        }

        return current;
    }


    /**
     * Applies the outer class's pattern to image metadata rows, which link to a report through
     * their own server_report_id column.
     */
    public static class ReportImageMetadataDao {

        public static final String TAG = "ReportImageMetadataDao";
        private final Context context;
        private Dao<Report.ReportImageMetadata, Integer> reportImageMetadataDao;

        public ReportImageMetadataDao(Context context) {
            this.context = context;
            try {
                reportImageMetadataDao = DatabaseUtils.getDatabaseHelper(context).getDao(Report.ReportImageMetadata.class);
            } catch (SQLException e) {
                LogUtils.error(context, TAG, "Error creating ReportImageMetadata: " + e.getMessage());
            }
        }

        public boolean clearTable() {
            boolean state = true;
            try {
                ConnectionSource connectionSource = DatabaseUtils.getDatabaseHelper(context).getConnectionSource();
                TableUtils.clearTable(connectionSource, Report.ReportImageMetadata.class);
            } catch (SQLException e) {
                LogUtils.error(context, TAG, "clearTable - Error: " + e.getMessage());
                state = false;
            }
            return state;
        }

        /**
         * Image metadata rows for one report, matched on server_report_id. The result is null
         * after any logged Exception and empty when nothing matches.
         */
        public ArrayList<Report.ReportImageMetadata> getByReportServerId(String reportServerId) {
            ArrayList<Report.ReportImageMetadata> imageMetadataList = null;

            try {
                LogUtils.info(context, TAG, "getting report image metadata list by serverId.");

                imageMetadataList = (ArrayList<Report.ReportImageMetadata>) reportImageMetadataDao.queryBuilder().where().
                        eq("server_report_id", reportServerId).
                        query();

            }catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(context, TAG, "getByServerId - Error: " + e.getMessage());
            }
            return imageMetadataList;
        }

        public boolean createEntry(Report.ReportImageMetadata report) {
            boolean current = true;
            try {
                reportImageMetadataDao.create(report);
            } catch (SQLException e) {
                LogUtils.error(context, TAG, "createEntry - Error: " + e.getMessage());
                current = false;
            }

            return current;
        }
    }

    /**
     * Applies the same pattern to like records of a report. It only reads and inserts them and
     * never changes the like column that updateLike writes on Report rows.
     */
    public static class ReportLikeDao {

        public static final String TAG = "ReportLikeDao";
        private final Context context;
        private Dao<Report.ReportLike, Integer> reportLikeDao;

        public ReportLikeDao(Context context) {
            this.context = context;
            try {
                reportLikeDao = DatabaseUtils.getDatabaseHelper(context).getDao(Report.ReportLike.class);
            } catch (SQLException e) {
                LogUtils.error(context, TAG, "Error creating ReportLikeDao: " + e.getMessage());
            }
        }

        public boolean clearTable() {
            boolean state = true;
            try {
                ConnectionSource connectionSource = DatabaseUtils.getDatabaseHelper(context).getConnectionSource();
                TableUtils.clearTable(connectionSource, Report.ReportLike.class);
            } catch (SQLException e) {
                LogUtils.error(context, TAG, "clearTable - Error: " + e.getMessage());
                state = false;
            }
            return state;
        }

        public ArrayList<Report.ReportLike> getByReportServerId(String reportServerId) {
            ArrayList<Report.ReportLike> likes = null;

            try {
                LogUtils.info(context, TAG, "getting report likes list by serverId.");

                likes = (ArrayList<Report.ReportLike>) reportLikeDao.queryBuilder().where().
                        eq("server_report_id", reportServerId).
                        query();

            }catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(context, TAG, "getByServerId - Error: " + e.getMessage());
            }
            return likes;
        }

        public boolean createEntry(Report.ReportLike report) {
            boolean current = true;
            try {
                reportLikeDao.create(report);
            } catch (SQLException e) {
                LogUtils.error(context, TAG, "createEntry - Error: " + e.getMessage());
                current = false;
            }

            return current;
        }
    }

    /**
     * Applies the same pattern to child records, which can be looked up by the report they belong
     * to or by their own server child id.
     */
    public static class ReportChildDao {

        public static final String TAG = "ReportChildDao";
        private final Context context;
        private Dao<Report.ReportChild, Integer> reportChildDao;

        public ReportChildDao(Context context) {
            this.context = context;
            try {
                reportChildDao = DatabaseUtils.getDatabaseHelper(context).getDao(Report.ReportChild.class);
            } catch (SQLException e) {
                LogUtils.error(context, TAG, "Error creating ReportChildDao: " + e.getMessage());
            }
        }

        public boolean clearTable() {
            boolean state = true;
            try {
                ConnectionSource connectionSource = DatabaseUtils.getDatabaseHelper(context).getConnectionSource();
                TableUtils.clearTable(connectionSource, Report.ReportChild.class);
            } catch (SQLException e) {
                LogUtils.error(context, TAG, "clearTable - Error: " + e.getMessage());
                state = false;
            }
            return state;
        }

        public ArrayList<Report.ReportChild> getByReportServerId(String reportServerId) {
            ArrayList<Report.ReportChild> children = null;

            try {
                LogUtils.info(context, TAG, "getting report child list by serverId.");

                children = (ArrayList<Report.ReportChild>) reportChildDao.queryBuilder().where().
                        eq("server_report_id", reportServerId).
                        query();

            }catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(context, TAG, "getByServerId - Error: " + e.getMessage());
            }
            return children;
        }

        /**
         * Matches server_child_id instead of server_report_id, so it finds child rows by their own
         * id, and every row sharing that id comes back. Failures are logged under the
         * getByServerId label, as in the other lookups.
         */
        public ArrayList<Report.ReportChild> getByServerChildId(String childId) {
            ArrayList<Report.ReportChild> children = null;

            try {
                LogUtils.info(context, TAG, "getting report child list by serverId.");

                children = (ArrayList<Report.ReportChild>) reportChildDao.queryBuilder().where().
                        eq("server_child_id", childId).
                        query();

            }catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(context, TAG, "getByServerId - Error: " + e.getMessage());
            }
            return children;
        }

        /**
         * Inserts one child row, returning false only after a logged SQLException.
         */
        public boolean createEntry(Report.ReportChild report) {
            boolean current = true;
            try {
                reportChildDao.create(report);
            } catch (SQLException e) {
                LogUtils.error(context, TAG, "createEntry - Error: " + e.getMessage());
                current = false;
            }

            return current;
        }
    }

}
