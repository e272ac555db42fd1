/*
 * SQLite helper built on ORMLite that owns the schema of the library's local store. On first
 * creation it builds one table per model class, twelve in all. When the stored schema version is
 * below DATABASE_VERSION, it drops those same tables and rebuilds them, so an upgrade discards
 * every locally stored row. Failures are logged through LogUtils and rethrown unchecked.
 */
package no.ralmetix.vigilo.apilibrary.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import no.ralmetix.vigilo.apilibrary.models.Attachment;
import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.apilibrary.models.Comment;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.models.MessageChild;
import no.ralmetix.vigilo.apilibrary.models.Photo;
import no.ralmetix.vigilo.apilibrary.models.Report;
import no.ralmetix.vigilo.apilibrary.models.Session;
import no.ralmetix.vigilo.apilibrary.models.SessionUser;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Raising this number makes the platform call onUpgrade on devices holding an older database,
     * which wipes and recreates every table.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "VigiloForesattDB";

    /**
     * Used only to pass to LogUtils in the lifecycle callbacks.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        LogUtils.info(context, TAG, "onCreate");

        // Each class here needs a matching dropTable line in onUpgrade; otherwise an upgrade would
        // call createTable on a table that still exists and fail.
        try {
            TableUtils.createTable(connectionSource, Session.class);
            TableUtils.createTable(connectionSource, SessionUser.class);
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, Comment.class);
            TableUtils.createTable(connectionSource, Attachment.class);
            TableUtils.createTable(connectionSource, MessageChild.class);
            TableUtils.createTable(connectionSource, ChildImageMetadata.class);
            TableUtils.createTable(connectionSource, Report.class);
            TableUtils.createTable(connectionSource, Report.ReportChild.class);
            TableUtils.createTable(connectionSource, Report.ReportImageMetadata.class);
            TableUtils.createTable(connectionSource, Report.ReportLike.class);
            TableUtils.createTable(connectionSource, Photo.class);
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "onCreate Error, " + e.getMessage());
            // Wrapped unchecked because the overridden callback cannot declare SQLException, so
            // the database open that triggered creation fails with it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LogUtils.info(context, TAG, "onUpgrade");

        try {
            // The true argument makes ORMLite ignore errors, so a table that is absent in the
            // older schema does not stop the upgrade.
            TableUtils.dropTable(connectionSource, Session.class, true);
            TableUtils.dropTable(connectionSource, SessionUser.class, true);
            TableUtils.dropTable(connectionSource, Message.class, true);
            TableUtils.dropTable(connectionSource, Comment.class, true);
            TableUtils.dropTable(connectionSource, Attachment.class, true);
            TableUtils.dropTable(connectionSource, MessageChild.class, true);
            TableUtils.dropTable(connectionSource, ChildImageMetadata.class, true);
            TableUtils.dropTable(connectionSource, Report.class, true);
            TableUtils.dropTable(connectionSource, Report.ReportChild.class, true);
            TableUtils.dropTable(connectionSource, Report.ReportImageMetadata.class, true);
            TableUtils.dropTable(connectionSource, Report.ReportLike.class, true);
            TableUtils.dropTable(connectionSource, Photo.class, true);
            // Rebuilds the current schema in the now empty database; no rows are carried over.
            onCreate(database, connectionSource);
        } catch (Exception e) {
            LogUtils.error(context, TAG, "onUpgrade Error, " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
