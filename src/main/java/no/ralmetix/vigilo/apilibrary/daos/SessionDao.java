/*
 * Stores login sessions and their owning users in two ORMLite tables and reads them back together.
 * createSession writes the Session row and then its owner as a separate SessionUser row.
 * getSessions rejoins them by matching each session's owner foreign key against the
 * user_session_id column. Methods log failures through LogUtils and return false or null rather
 * than throwing SQL errors.
 */
package no.ralmetix.vigilo.apilibrary.daos;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import no.ralmetix.vigilo.apilibrary.models.Session;
import no.ralmetix.vigilo.apilibrary.models.SessionUser;
import no.ralmetix.vigilo.apilibrary.utils.DatabaseUtils;
import no.ralmetix.vigilo.apilibrary.utils.LogUtils;

/**
 * DAO for the {@link no.ralmetix.vigilo.apilibrary.models.Session} entity
 */
public final class SessionDao {
    private Dao<Session, Integer> sessionDao;
    /**
     * Holds the owner rows that createSession writes beside each session. Both Dao fields stay
     * null if the constructor's lookup fails.
     */
    private Dao<SessionUser, Integer> sessionUserDao;
    private static String TAG = SessionDao.class.getSimpleName();
    private Context context;

    public SessionDao(Context context) {
        LogUtils.info(context, TAG, "creating Session DAO");
        this.context = context;
        try {
            this.sessionDao = DatabaseUtils.getDatabaseHelper(context).getDao(Session.class);
            this.sessionUserDao = DatabaseUtils.getDatabaseHelper(context).getDao(SessionUser.class);
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * Inserts the session and then its owner, and skips both when a row with the same session_id
     * already exists. A skip still returns true, so true means no SQL error rather than a row
     * written. The id must parse as an int, since a NumberFormatException is not caught here. If
     * the owner insert fails, the session row already written stays and the result is false.
     */
    public boolean createSession(Session s) {
        boolean current = true;
        try {
            LogUtils.info(context, TAG, "creating Session with ID = " + s.getId());
            // getSessionByID also returns null on a failed query, so a lookup error counts as not
            // present and the insert goes ahead.
            if (getSessionByID(Integer.parseInt(s.getId())) == null) {
                this.sessionDao.create(s);
                this.sessionUserDao.create(s.getOwnerData());
                LogUtils.info(context, TAG, "the Session was created");
            }
            else
                LogUtils.error(context, TAG, "the session already exits");
        } catch (SQLException e) {
            LogUtils.error(context, TAG, "createSession - Error: " + e.getMessage());
            current = false;
        }
        return current;
    }

    public List<Session> getSessions()
    {
        List<Session> sessions = null;
        try {
            LogUtils.info(context, TAG, "getting Sessions");

            // sessions is assigned before the loop. A failure mid-loop therefore returns the list
            // with only earlier sessions given their owners.
            sessions = this.sessionDao.queryForAll();
            // Runs one extra query per session. queryForFirst gives null when no owner row
            // matches, so ownerData can end up null.
            for (Session session : sessions) {
                SessionUser sessionUser = this.sessionUserDao.queryBuilder().where().
                        eq("user_session_id", session.getFkOwnerId()).
                        queryForFirst();
                session.setOwnerData(sessionUser);
            }
        }
        catch(Exception e){
            LogUtils.error(context, TAG, "getSessions - Error: " + e.getMessage());
        }
        return sessions;
    }

    /**
     * Returns the first row whose session_id equals sessionId. It gives null both when nothing
     * matches and when any Exception was logged.
     */
    public Session getSessionByID(Integer sessionId) {
        Session session = null;
        try {
            LogUtils.info(context, TAG, "getting Sessions by id");

            session = this.sessionDao.queryBuilder().where().
                    eq("session_id", sessionId).
                    queryForFirst();

        }
        catch(Exception e){
            LogUtils.error(context, TAG, "getSessionByID - Error: " + e.getMessage());
        }
        return session;
    }

    /**
     * Deletes Session rows whose session_id matches the session's id and returns true only when at
     * least one row was removed. The owner's SessionUser row is left in place.
     */
    public boolean deleteSession(Session session) {
        boolean current = false;
        try {
            LogUtils.info(context, TAG, "deleting Session by id");

            DeleteBuilder<Session,Integer> deleteBuilder = this.sessionDao.deleteBuilder();
            deleteBuilder.where().eq("session_id", session.getId());
            int rowsDeleted = this.sessionDao.delete(deleteBuilder.prepare());
            if(rowsDeleted > 0)
                current = true;

        }
        catch(Exception e){
            LogUtils.error(context, TAG, "deleteSession - Error: " + e.getMessage());
        }
        return current;
    }

    /**
     * Writes only is_active, taken from session, to rows matching its id. Returns true only when
     * at least one row changed.
     */
    public boolean updateStatusSessionByID(Session session) {
        // Stays false on any Exception, so a failed update and a missing id look the same to the
        // caller.
        boolean current = false;
        try {
            LogUtils.info(context, TAG, "updating Session by id");

            UpdateBuilder<Session,Integer> updateBuilder = this.sessionDao.updateBuilder();
            updateBuilder.where().eq("session_id", session.getId());
            updateBuilder.updateColumnValue("is_active", session.getIsActive());
            int rowsUpdated = updateBuilder.update();
            if(rowsUpdated > 0)
                current = true;
        }
        catch(Exception e){
            LogUtils.error(context, TAG, "updateStatusSessionByID - Error: " + e.getMessage());
        }
        return current;
    }
}
