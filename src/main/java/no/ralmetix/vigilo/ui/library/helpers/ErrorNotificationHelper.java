/*
 * Tells the user why a request failed. An invalid session brings up a dialog that can only end in
 * logout or a new login; any other exception shows a short toast.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import no.ralmetix.vigilo.api.library.extensions.exceptions.InvalidSessionException;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.LoginActivity;

public class ErrorNotificationHelper
{
	public static void notifyRequestError(Exception exception, final Context context, final boolean isLoggedIn)
	{
		if (exception instanceof InvalidSessionException)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage(R.string.session_error);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// A logged-in user goes through LogoutHelper. Otherwise stored data is
					// deleted, LoginActivity starts with the current server name, and this
					// activity finishes so Back does not return to it.
					if (isLoggedIn)
					{
						LogoutHelper.logout(context, true);
					}
					else
					{
						PreferencesHelper.deleteStoredData(context.getApplicationContext());

						// The cast requires the context to be an Activity on this path.
						Activity activity = (Activity) context;
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("serverName", VigiloAPIManager.INSTANCE.getServerName());
						activity.startActivity(intent);
						activity.finish();
					}
				}
			});
			// With cancel off, the dialog closes only through OK, so the session error always ends
			// in logout or login.
			builder.setCancelable(false);
			builder.create().show();
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.request_error), Toast.LENGTH_SHORT).show();
		}

	}

}
