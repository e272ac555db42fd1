/*
 * Drives the app screen by screen under Robolectric. It starts a VigiloStubServer on the port and
 * data file named by the port and data system properties, then points the app's server URL
 * property at it. Next it builds the package's launch activity. Each activity is set up and given
 * time to start another. It is then drawn into a PNG numbered by its step and replaced by the
 * activity it started. The run ends at the first screen that starts nothing.
 */
package no.ralmetix.vigilo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import no.ralmetix.vigilo.api.library.utils.APIUtils;
import no.ralmetix.vigilo.stub.VigiloStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the server stand-in on loopback, then the launcher activity
 * that the manifest names, under the manifest's application class. It follows each activity the
 * app opens, prints which one is showing and saves a screenshot of it in target/screens.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system pick a free port, so the URL below is built from getPort and not
        // from the property.
        VigiloStubServer server = VigiloStubServer.start(Integer.getInteger("port", 0), new File(System.getProperty("data", "stubs/server-data.json")));
        System.setProperty(APIUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getPort());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int step = 1; intent != null; step++) {
            // asSubclass throws ClassCastException if the intent names a class that is not an
            // Activity.
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            String name = activityClass.getSimpleName();
            System.out.println("Showing: " + name);
            // Cleared so the wait below runs. If nothing is started during the wait, intent stays
            // null and the outer loop ends after this screenshot.
            intent = null;
            // At most twenty rounds, each 500 ms of looper time and 100 ms of real sleep for
            // background threads. That gives a screen 10 s of app time and about 2 s of wall time
            // to move on.
            for (int wait = 0; wait < 20 && intent == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(100);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            View decor = activity.getWindow().getDecorView();
            // Drawn after the wait, so the picture shows the screen once its background results
            // have landed. A decor view with zero width or height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The step number leads the name, so the third screen of a run is saved as 3- followed
            // by its simple class name.
            File png = new File(screens, step + "-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getPath());
        }
        server.stop();
    }
}
