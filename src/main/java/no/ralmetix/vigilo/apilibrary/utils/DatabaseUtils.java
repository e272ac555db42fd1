/*
 * Lazily builds the single DatabaseHelper. The method is synchronized so that two concurrent first
 * calls cannot create two helpers. After the first call the context passed in is ignored.
 */
package no.ralmetix.vigilo.apilibrary.utils;

import android.content.Context;

import no.ralmetix.vigilo.apilibrary.helpers.DatabaseHelper;

public final class DatabaseUtils
{
    private static DatabaseHelper databaseHelper;

    /**
     * Every DAO shares this one helper, created on first use with the application context.
     */
    public static synchronized DatabaseHelper getDatabaseHelper(Context context)
    {
        if (databaseHelper == null)
            databaseHelper = new DatabaseHelper(context.getApplicationContext());

        return databaseHelper;
    }
}
