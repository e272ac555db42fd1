/*
 * Sets up process-wide services when the app starts. onCreate records the instance in a static
 * field, hands the application context to the asset and file managers, and makes Joda use the JDK
 * time zone provider. It also installs a default cookie manager that accepts all cookies and
 * starts Reprint with a logger and the Spass module. The class also holds the menu selection types
 * that a subclass sets.
 */
package no.ralmetix.vigilo.ui.library.application;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.github.ajalt.reprint.core.Reprint;
import com.github.ajalt.reprint.module.spass.SpassReprintModule;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import no.ralmetix.vigilo.api.library.extensions.JdkBasedTimeZoneProvider;
import no.ralmetix.vigilo.ui.library.managers.AssetsManager;
import no.ralmetix.vigilo.ui.library.managers.FilesManager;
import no.ralmetix.vigilo.ui.library.models.enums.MenuSelectionType;

public class VigiloApplication extends MultiDexApplication {
    /**
     * Null until onCreate runs, so getInstance returns null before the application is created.
     */
    private static VigiloApplication INSTANCE;
    /**
     * Null until a subclass calls setAvailableSelectionTypes; the getter returns this same array,
     * not a copy.
     */
    private MenuSelectionType[] availableSelectionTypes;

    public static VigiloApplication getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        VigiloApplication.INSTANCE = this;

        // Both managers get the application context, which lives as long as the process, not an
        // activity context.
        AssetsManager.INSTANCE.setContext(getApplicationContext());
        FilesManager.INSTANCE.setContext(getApplicationContext());

        // Set Joda timezones provider
        System.setProperty("org.joda.time.DateTimeZone.Provider", JdkBasedTimeZoneProvider.class.getCanonicalName());

        // Enable cookie management
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        // Once installed as the default handler, the manager stores cookies in memory for URL
        // connections that use the default handler, across requests.
        CookieHandler.setDefault(cookieManager);

        Reprint.Logger reprintLogger = new Reprint.Logger() {
            @Override
            public void log(String message) { Log.d("Reprint", message); }

            @Override
            public void logException(Throwable throwable, String message) { Log.e("Reprint", message, throwable); }
        };

        // Reprint is initialized before the module is registered, and both use the same logger,
        // which sends messages to Logcat under the tag Reprint.
        Reprint.initialize(this, reprintLogger);
        Reprint.registerModule(new SpassReprintModule(this, reprintLogger));
    }

    protected void setAvailableSelectionTypes(MenuSelectionType[] availableSelectionTypes) {
        this.availableSelectionTypes = availableSelectionTypes;
    }

    public MenuSelectionType[] getAvailableSelectionTypes() {
        return availableSelectionTypes;
    }
}
