/*
 * Logs the user out by wiping stored preferences, the local database tables and the AuthCache,
 * then opening LoginActivity. When the server name is kept, it is read from VigiloAPIManager
 * before that manager's memory cache is invalidated. The login screen is started last.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.content.Context;
import android.content.Intent;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.apilibrary.daos.ChildImageMetadataDao;
import no.ralmetix.vigilo.apilibrary.daos.MessageDao;
import no.ralmetix.vigilo.apilibrary.daos.PhotoDao;
import no.ralmetix.vigilo.apilibrary.daos.ReportDao;
import no.ralmetix.vigilo.ui.library.activities.LoginActivity;
import no.ralmetix.vigilo.ui.library.fingerprint.AuthCache;

/**
 * Class with handling of logic related to logout and delete cached data
 */
public class LogoutHelper {


    public static void logout(Context activityContext, boolean shouldKeepServerName) {
        PreferencesHelper.deleteStoredData(activityContext);

        deleteDatabase(activityContext);

        AuthCache.clearAll(activityContext);

        // With shouldKeepServerName the login screen receives the current server name under the
        // extra key "serverName"; otherwise no extra is set.
        Intent intent = new Intent(activityContext, LoginActivity.class);
        if (shouldKeepServerName) {
            intent.putExtra("serverName", VigiloAPIManager.INSTANCE.getServerName());
        }
        VigiloAPIManager.INSTANCE.invalidateMemoryCache();

        activityContext.startActivity(intent);
    }

    /**
     * Empties each table through its DAO; the report child, image metadata and like tables are
     * cleared along with the reports table.
     */
    private static void deleteDatabase(Context activityContext){
        // Child images
        new ChildImageMetadataDao(activityContext).clearTable();

        // Messages
        new MessageDao(activityContext).clearMessageTable();

        // Reports
        new ReportDao(activityContext).clearTable();
        new ReportDao.ReportChildDao(activityContext).clearTable();
        new ReportDao.ReportImageMetadataDao(activityContext).clearTable();
        new ReportDao.ReportLikeDao(activityContext).clearTable();

        // Photos
        new PhotoDao(activityContext).clearTable();

    }

}
