/*
 * Robolectric tests of push handling. A broadcast is sent as the push service would send it, the
 * service the receiver starts is run by hand, and then the notification, the drawer badges and the
 * per-section counters kept in preferences are checked. The last test breaks the server's data in
 * place through demo() so that device registration and the settings sync fail at login. It then
 * repairs the data and checks that a pause and resume retries both and clears the retry flags.
 */
package no.ralmetix.vigilo;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import no.ralmetix.vigilo.apilibrary.helpers.GCMHelper;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;
import no.ralmetix.vigilo.ui.library.activities.PasscodeActivity;
import no.ralmetix.vigilo.ui.library.activities.SplashActivityAnimated;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;
import no.ralmetix.vigilo.ui.library.services.GCMIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends JobTestBase {

    /**
     * Used by the helpers to send broadcasts, read services and read preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a push as the push service does and runs the service the manifest's receiver starts. */
    private void receivePush(String... extras) throws Exception {
        // The package makes the broadcast explicit to this app's receiver; extras come as key and
        // value pairs, so their number must be even.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(push);
        // Lets the receiver run and start its service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built from the recorded
        // intent and its intent is handled directly.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        // Runs UI updates posted by the service, such as the badge change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number on a drawer item's badge, or null when the badge is hidden. */
    private static String badge(MainMaterialActivity main, int itemId) {
        // The badge is the menu item's action view, and the count sits in its counter text.
        View badge = ((NavigationView) main.findViewById(R.id.nv_main_menu)).getMenu().findItem(itemId).getActionView();
        return badge.getVisibility() == View.VISIBLE ? text(badge, R.id.tv_counter) : null;
    }

    @Test
    public void aPushForMessagesShowsANotificationAndABadgeOnMessages() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        JsonArray devices = demo().getAsJsonArray("devices");
        assertEquals(1, devices.size());
        // Logging in registered exactly one device, carrying the app's current registration id.
        assertEquals(GCMHelper.getRegistrationId(app), devices.get(0).getAsJsonObject().get("devicetoken").getAsString());
        // Anne's push queue holds two messages
        assertEquals("2", badge(main, R.id.drawer_messages));

        // A messages count of 1 adds to the badge, so 2 becomes 3.
        receivePush("message", "Ny melding fra skolen", "vigilo_messages", "1");

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Ny melding fra skolen", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens the splash screen.
        assertEquals(SplashActivityAnimated.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("3", badge(main, R.id.drawer_messages));
    }

    @Test
    public void countersAddUpPerSectionAndOpeningASectionClearsOnlyItsOwn() throws Exception {
        // Per's push queue: messages 1, incidents 1, reports 0, files 1
        MainMaterialActivity main = loginToMain("per", "per123");
        assertEquals("1", badge(main, R.id.drawer_messages));
        assertNull(badge(main, R.id.drawer_reports));

        // Counts add per section: messages 1 + 1 = 2 and reports 0 + 2 = 2.
        receivePush("vigilo_messages", "1", "vigilo_reports", "2");
        assertEquals("2", badge(main, R.id.drawer_messages));
        assertEquals("2", badge(main, R.id.drawer_reports));
        // A push without an events key leaves that counter as it was.
        assertEquals(1, PreferencesHelper.getPushCounter(app, MenuSelectionType.MENU_SELECTION_TYPE_EVENTS).getCount());

        ((NavigationView) main.findViewById(R.id.nv_main_menu)).getMenu().performIdentifierAction(R.id.drawer_messages, 0);
        assertNull(badge(main, R.id.drawer_messages));
        assertEquals(0, PreferencesHelper.getPushCounter(app, MenuSelectionType.MENU_SELECTION_TYPE_MESSAGES).getCount());
        assertEquals("2", badge(main, R.id.drawer_reports));

        // Unlocking again fetches the push queue, which the server has already handed out
        PasscodeActivity unlock = Robolectric.buildActivity(PasscodeActivity.class, startFromSplash()).setup().get();
        type(unlock, R.id.et_passcode, "1234");
        MainMaterialActivity again = next(unlock, MainMaterialActivity.class);
        // The server does not hand out the queue again, so the counts stay as they were left.
        assertNull(badge(again, R.id.drawer_messages));
        assertEquals("2", badge(again, R.id.drawer_reports));
        assertEquals(1, PreferencesHelper.getPushCounter(app, MenuSelectionType.MENU_SELECTION_TYPE_EVENTS).getCount());
    }

    @Test
    public void failedDeviceRegistrationAndSettingsSyncAreRetriedOnResumeUntilTheySucceed() throws Exception {
        // The server fails registerDevice (its device list is broken) and getNotificationPreferences
        demo().add("devices", JsonNull.INSTANCE);
        JsonObject anne = demo().getAsJsonArray("accounts").get(0).getAsJsonObject();
        // Removed so the settings fetch fails; the element is kept to be put back later.
        JsonElement settings = anne.remove("push_settings");

        MainMaterialActivity main = loginToMain("anne", "anne123");
        // The failed setup at login shows the push error toast.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.push_error)));
        // The main screen's first retries run against the still failing server and keep both flags
        int[] polls = {0};
        // The condition only counts polls, so it returns after more than ten waits; the array lets
        // the lambda change the count.
        waitFor(() -> ++polls[0] > 10);
        assertTrue(PreferencesHelper.getShouldRetryDeviceRegistration(app));
        assertTrue(PreferencesHelper.getShouldRetrySettingsInitialSync(app));

        demo().remove("devices");
        anne.add("push_settings", settings);
        // A pause and resume triggers the retry of both failed steps.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> !PreferencesHelper.getShouldRetryDeviceRegistration(app) && !PreferencesHelper.getShouldRetrySettingsInitialSync(app));
        assertEquals(main.getString(R.string.push_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(GCMHelper.getRegistrationId(app), demo().getAsJsonArray("devices").get(0).getAsJsonObject().get("devicetoken").getAsString());
        // The sync switches off the sections this app does not have
        assertEquals(0, settings.getAsJsonObject().get("incidents").getAsInt());
        assertEquals(0, settings.getAsJsonObject().get("files").getAsInt());
        assertEquals(1, settings.getAsJsonObject().get("messages").getAsInt());
    }
}
