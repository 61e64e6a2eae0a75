/*
 * Opens the store listing of the package named by this app's package with a trailing ".lite"
 * removed.
 */
package app.pro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public final class ProDialogs
{
	// Opens the store page of the pro version: this app's package without ".lite". Without a
	// store app, ActivityNotFoundException leads to the web page for the same package.
	public static void openProVersion(final Activity activity)
	{
		String proPackage = activity.getPackageName();
		// For example, "a.b.lite" becomes "a.b", and a package without the suffix is kept as it
		// is.
		if(proPackage.endsWith(".lite"))
			proPackage = proPackage.substring(0, proPackage.length() - ".lite".length());
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + proPackage)));
		} catch (ActivityNotFoundException e)
		{
			// This second start is not caught, so if no app can open the web link either, its
			// ActivityNotFoundException reaches the caller.
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + proPackage)));
		}
	}
}
