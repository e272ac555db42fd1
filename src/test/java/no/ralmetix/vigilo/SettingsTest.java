/*
 * Covers the Settings section and what leaving it does: saving push settings to the stub server,
 * logging out, and the state logout must wipe. Tests reach Settings through the drawer and the
 * push settings through its button, then check both the screens and either the server's demo data
 * or the local database. Helpers count table rows through the database helper's DAOs and wait on
 * bolts Tasks. Two tests call PushSettingsHelper and PhotoDao directly, without any screen.
 */
package no.ralmetix.vigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import bolts.Task;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ralmetix.vigilo.api.library.helpers.TranslatorHelper;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.PushSetting;
import no.ralmetix.vigilo.apilibrary.daos.PhotoDao;
import no.ralmetix.vigilo.apilibrary.models.Attachment;
import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;
import no.ralmetix.vigilo.apilibrary.models.Comment;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.apilibrary.models.MessageChild;
import no.ralmetix.vigilo.apilibrary.models.Photo;
import no.ralmetix.vigilo.apilibrary.models.PhotoType;
import no.ralmetix.vigilo.apilibrary.models.Report;
import no.ralmetix.vigilo.apilibrary.utils.DatabaseUtils;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.LoginActivity;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;
import no.ralmetix.vigilo.ui.library.activities.PushSettingsActivity;
import no.ralmetix.vigilo.ui.library.fingerprint.AuthCache;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;
import no.ralmetix.vigilo.ui.library.helpers.PushSettingsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends JobTestBase {

    /** Every table that logout empties. */
    private static final Class<?>[] CACHED_TABLES = {Report.class, Report.ReportChild.class,
            Report.ReportImageMetadata.class, Report.ReportLike.class, Message.class, MessageChild.class,
            Comment.class, Attachment.class, ChildImageMetadata.class, Photo.class};

    /** Opens Settings from the main screen's drawer, as a person would. */
    private static MainMaterialActivity openSettings(MainMaterialActivity main) throws Exception {
        // Settings is a section of the main screen, so the same activity is returned, and waiting
        // for the version label shows the section is in place.
        openSection(main, R.id.drawer_settings);
        shown(main, R.id.tv_app_version);
        return main;
    }

    /** Opens the push settings from Settings; the screen is the list's context. */
    private static ListView openPushSettings(MainMaterialActivity main) throws Exception {
        click(main, R.id.btn_push_notifications);
        // The push settings are a separate activity whose list fills after loading, so the helper
        // waits until it has rows.
        ListView list = next(main, PushSettingsActivity.class).findViewById(R.id.lstViewPushSettings);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static SwitchCompat switchAt(ListView list, int row) {
        // tb_value is the switch inside each row, and the row must be laid out.
        return list.getChildAt(row).findViewById(R.id.tb_value);
    }

    @Test
    public void savesAPushSettingOnTheServerAndLogsOutToTheLoginScreen() throws Exception {
        MainMaterialActivity main = openSettings(loginToMain("anne", "anne123"));
        assertEquals("0.1.119", text(main, R.id.tv_app_version));

        // Anne has messages on and reports off; this app offers only those two
        ListView list = openPushSettings(main);
        assertEquals(2, list.getCount());
        // Row 1 is reports, which starts off for anne.
        assertFalse(switchAt(list, 1).isChecked());
        switchAt(list, 1).performClick();
        // The push screen is taken from the list's context so its save menu item can be clicked.
        shadowOf((Activity) list.getContext()).clickMenuItem(R.id.action_settings_save);
        // held is the same JSON object the server keeps, so the wait sees the new value as soon as
        // the server stores it.
        JsonObject held = demo().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("push_settings");
        // The server keeps the setting before it answers, and the app shows its toast on the answer
        waitFor(() -> held.get("reports").getAsInt() == 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.settings_push_alert_message), ShadowToast.getTextOfLatestToast());
        // Reopening the push settings reads the saved value back, now on.
        assertTrue(switchAt(openPushSettings(main), 1).isChecked());

        // Logging out goes to LoginActivity, finishes main and makes the server record a logout.
        click(main, R.id.btn_reinstall_app);
        next(main, LoginActivity.class);
        waitFor(() -> main.isFinishing() && demo().has("logouts"));
        // After logout, a fresh start through the splash screen leads to login rather than to
        // main.
        assertEquals(LoginActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void showsOnlyTheOfferedSettingsAndSendsTheOthersSwitchedOff() throws Exception {
        // The server's reply becomes four settings in its order: messages, incidents, reports and
        // files, with the values 1, 1, 2 and 1.
        PushSetting[] fromServer = new TranslatorHelper().translatePushSettings(JsonParser.parseString(
                "{\"result\": {\"messages\": 1, \"incidents\": 1, \"reports\": 2, \"files\": 1}}").getAsJsonObject());

        // Shown: the offered types (messages, reports) only, in the server's order; only 1 means on
        List<PushSetting> shown = PushSettingsHelper.filterAvailablePushSettings(fromServer, false);
        assertEquals(Arrays.asList(fromServer[0], fromServer[2]), shown);
        // reports carries 2, which is not 1, so it is shown as off.
        assertEquals(Arrays.asList(true, false), values(shown));

        // Sent: every type, the ones this app does not offer switched off
        List<PushSetting> sent = PushSettingsHelper.filterAvailablePushSettings(fromServer, true);
        assertEquals(Arrays.asList(fromServer), sent);
        assertEquals(Arrays.asList(true, false, false, false), values(sent));
    }

    @Test
    public void logoutClearsTheStoredDataTablesAndMemoryCache() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        // The main screen stores the reports it loads: let that end before filling every table
        waitFor(() -> rows(Report.class) > 0);
        openSettings(main);
        Context context = RuntimeEnvironment.getApplication();
        for (Class<?> table : CACHED_TABLES) {
            // One empty row goes into each table through its DAO, so every count starts at one or
            // more. Each class needs a public no-argument constructor for newInstance.
            DatabaseUtils.getDatabaseHelper(context).getDao((Class<Object>) table).create(table.newInstance());
        }
        // The fingerprint choice and the messages held in memory are set too, so the checks below
        // see logout clear them.
        AuthCache.setUseFingerprint(context, true);
        // Loading from the network first fills what getMessagesForParent later returns.
        result(VigiloAPIManager.INSTANCE.getMessagesForParentFromNetwork());
        assertNotNull(result(VigiloAPIManager.INSTANCE.getMessagesForParent()));

        click(main, R.id.btn_reinstall_app);
        // Logging out by choice does not pass a server name on to the next screen.
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra("serverName"));
        for (Class<?> table : CACHED_TABLES) {
            assertEquals(table.getName(), 0, rows(table));
        }
        // After logout the stored passcode reads as -1.
        assertEquals(-1, PreferencesHelper.storedPasscode(context));
        assertFalse(AuthCache.hasSetFingerprintPreference(context));
        // With the in-memory messages gone, the same call now yields null.
        assertNull(result(VigiloAPIManager.INSTANCE.getMessagesForParent()));
    }

    @Test
    public void aRefusedSessionOnThePushSettingsLogsOutKeepingTheServerName() throws Exception {
        MainMaterialActivity main = openSettings(loginToMain("anne", "anne123"));
        // The password was changed elsewhere, so the server refuses the stored key
        demo().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("password", "changed");
        click(main, R.id.btn_push_notifications);
        PushSettingsActivity push = next(main, PushSettingsActivity.class);
        String sessionError = push.getString(R.string.session_error);
        // Waits for the alert whose message is the session error, not just for any dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && sessionError.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // On the refused session the spinner is hidden and the list stays empty.
        assertEquals(View.GONE, push.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, ((ListView) push.findViewById(R.id.lstViewPushSettings)).getCount());

        // Confirming the alert logs out to the login screen, which keeps the server name demo and
        // clears the passcode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginActivity login = next(push, LoginActivity.class);
        assertEquals("demo", text(login, R.id.et_login_server));
        assertEquals(-1, PreferencesHelper.storedPasscode(login));
    }

    private static List<Boolean> values(List<PushSetting> settings) {
        List<Boolean> values = new ArrayList<>();
        for (PushSetting setting : settings) {
            values.add(setting.getValue());
        }
        return values;
    }

    private static long rows(Class<?> table) throws Exception {
        // Counts the rows through the table's own DAO, and the table class is passed unchecked.
        return DatabaseUtils.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDao(table).countOf();
    }

    private static <T> T result(Task<T> task) throws Exception {
        // Waits until the bolts Task completes, then returns its result.
        waitFor(task::isCompleted);
        return task.getResult();
    }

    @Test
    public void deletingAPhotoKeepsThePhotoOfTheOtherTypeWithTheSameId() {
        // Two photos share id 7 but differ in type. Deleting the CHILD one must remove only that
        // row and leave employee.png.
        PhotoDao photos = new PhotoDao(RuntimeEnvironment.getApplication());
        photos.createPhoto(new Photo(7, "", PhotoType.CHILD, "child.png"));
        photos.createPhoto(new Photo(7, "", PhotoType.EMPLOYEE, "employee.png"));
        assertTrue(photos.deletePhoto(new Photo(7, "", PhotoType.CHILD, "child.png")));
        assertEquals(1, photos.getPhotos().size());
        assertEquals("employee.png", photos.getPhotos().get(0).getPhotoURL());
    }
}
