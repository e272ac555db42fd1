/*
 * Shared setup and helpers for the job tests. Each test gets a fresh VigiloStubServer on a free
 * loopback port, with the app's server URL property pointing at it and the database helper
 * cleared; the server is stopped after the test. The helpers drive real activities as a user
 * would: typing into fields, clicking, choosing drawer items and dialog rows. waitFor and next
 * bridge main-looper work and background requests by idling the looper and polling. Tests read and
 * change the server's live JSON through demo() to check what the app sent or to make the server
 * answer differently.
 */
package no.ralmetix.vigilo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import no.ralmetix.vigilo.api.library.utils.APIUtils;
import no.ralmetix.vigilo.apilibrary.utils.DatabaseUtils;
import no.ralmetix.vigilo.stub.VigiloStubServer;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.LoginActivity;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;
import no.ralmetix.vigilo.ui.library.activities.PasscodeActivity;
import no.ralmetix.vigilo.ui.library.activities.SplashActivityAnimated;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;
import no.ralmetix.vigilo.ungdomsskole.application.VigiloUngdomsskoleApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each job against the server stand-in on loopback, as the app's own screens drive it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /**
     * Recreated before every test. Subclasses read and change its data while the app runs.
     */
    protected VigiloStubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test starts from the data file, so changes an earlier test made to the server's
        // data are not seen.
        server = VigiloStubServer.start(0, new File("stubs/server-data.json"));
        System.setProperty(APIUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getPort());
        // The app keeps one database helper per process; each test's app starts with its own database
        Field helper = DatabaseUtils.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        // The field is static, so set takes null as its owner and stores null in it.
        helper.set(null, null);
    }

    /** The stand-in's live data of the server name "demo". */
    protected JsonObject demo() {
        // Tests change accounts and messages through this object while the app is running.
        return server.data().getAsJsonObject("servers").getAsJsonObject("demo");
    }

    /** Whether the app has asked the stand-in for this file path. */
    protected boolean downloaded(String path) {
        // Holding the server's monitor makes the two reads of downloads one step for any code that
        // locks the same object.
        synchronized (server) {
            // This is a substring match on the JSON text of downloads, so a path that is part of a
            // longer recorded path also counts.
            return demo().has("downloads") && demo().get("downloads").toString().contains(path);
        }
    }

    /** Starts the app again from the splash and returns what the splash opens. */
    protected static Intent startFromSplash() {
        SplashActivityAnimated splash = Robolectric.buildActivity(SplashActivityAnimated.class).setup().get();
        // Five seconds of looper time lets messages the splash posts within that delay run. The
        // intent is returned, not started, so the caller builds the next activity itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Opens a section from the main screen's drawer, as a person taps its item. */
    protected static void openSection(MainMaterialActivity main, int drawerItem) {
        NavigationView drawer = main.findViewById(R.id.nv_main_menu);
        // The listener is called directly with the menu item. findItem returns null for an id the
        // drawer menu does not hold.
        main.onNavigationItemSelected(drawer.getMenu().findItem(drawerItem));
    }

    /** An app that turns on every section of the UI library, as a calling app does in its onCreate. */
    public static class AllSectionsApplication extends VigiloUngdomsskoleApplication {
        /**
         * Used by tests run under this application class, so that every drawer section can be
         * opened.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            // Every value of MenuSelectionType, so no section is left out of the drawer.
            setAvailableSelectionTypes(MenuSelectionType.values());
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep give background work about 10 seconds of real time. Each
        // round idles the main looper first, so posted results are handled before the check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // The message shows the lambda's toString, which names its generated class, not the
        // condition's source.
        fail("Timed out waiting for " + condition);
    }

    /** Waits for the view with this id to show, as a section's fragment lays it out. */
    protected static <T extends View> T shown(Activity activity, int id) throws Exception {
        // Looked up again after the wait, since the condition only yields a Boolean.
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /** Waits for the activity to start another one, and starts that one. */
    protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        // A one-element array lets the lambda hand out the intent it read. getNextStartedActivity
        // removes the intent from the queue, so the first non-null value must be kept.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Compared by class name, so a wrong screen fails here with both names shown.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // The started intent is passed on, so the new activity gets its extras.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /**
     * Only setText is called; the passcode tests below rely on this alone to make the screen react
     * to an entry.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected LoginActivity login(String serverName, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_server, serverName);
        type(login, R.id.et_login_user, user);
        type(login, R.id.et_login_password, password);
        // A null view is passed. The answer arrives later, so callers wait with next or read a
        // toast.
        login.onLogin(null);
        return login;
    }

    /** Logs in on the login screen, sets the passcode 1234 and returns the main screen. */
    protected MainMaterialActivity loginToMain(String user, String password) throws Exception {
        // The passcode is typed twice: the first entry sets it and the second confirms it.
        PasscodeActivity passcode = next(login("demo", user, password), PasscodeActivity.class);
        type(passcode, R.id.et_passcode, "1234");
        type(passcode, R.id.et_passcode, "1234");
        MainMaterialActivity main = next(passcode, MainMaterialActivity.class);
        // The main screen must have its content frame before sections are opened into it.
        assertNotNull(main.findViewById(R.id.content_frame));
        return main;
    }

    /** Taps the children item of the action bar and, in its dialog, the children at these positions. */
    protected static void chooseChildren(Activity activity, int... positions) {
        // Only a title is given, no item id, so the activity must recognise the children item by
        // its title string.
        RoboMenuItem item = new RoboMenuItem();
        item.setTitle(activity.getString(R.string.children));
        activity.onOptionsItemSelected(item);
        // Idle so the dialog the item opens exists before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView children = ShadowDialog.getLatestDialog().findViewById(R.id.lv_children);
        for (int position : positions) {
            // Rows are clicked in the order given, and with a null view, so the list's listener
            // must not need the row view.
            children.performItemClick(null, position, 0);
        }
    }

    /** The text of the activity's view with this id. */
    protected static String text(Activity activity, int id) {
        // The search starts from the decor view, so views outside the content area are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the view with this id inside the given view, such as a list row. */
    protected static String text(View view, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has the id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick runs the listener at once on the test thread. Network work it starts must
        // still be waited for.
        view.performClick();
    }
}
