package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class LocaleUtils
{
	// Changes the Locale
	public static Context applyLocale(final Context context, final String defaultLanguage)
	{
		// Get App Language
		String language = PreferenceManager.getDefaultSharedPreferences(context).getString("mpreflanguagestring", defaultLanguage);
		
		// Save Prefs
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The stored choice wins over defaultLanguage, so defaultLanguage is only saved on first use,
		// and then it must be non-null or equalsIgnoreCase below throws.
		editor.putString("mpreflanguagestring", language);
		editor.apply();
		
		// Apply New Locale
		// From N on, the locale lives only in the returned context, so callers must use it instead
		// of the one passed in.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
		{
			// zh-rCN and zh-rTW are resource-folder names, not language codes; new Locale would
			// keep them whole, so they map to the Chinese constants.
			Locale locale = null;
			
			// Set New Locale
			if(!language.equalsIgnoreCase("zh-rCN") && !language.equalsIgnoreCase("zh-rTW"))
				locale = new Locale(language);
			else
			{
				if(language.equalsIgnoreCase("zh-rCN"))
					locale = Locale.SIMPLIFIED_CHINESE;
				else
					locale = Locale.TRADITIONAL_CHINESE;
			}
			
			Locale.setDefault(locale);
			
			// Create new Configuration
			Configuration config = context.getResources().getConfiguration();
			config.setLocale(locale);
			config.setLayoutDirection(locale);
			
			// Get new Context with new Configuration
			return context.createConfigurationContext(config);	
		}
		else
		{
			// Set New Locale
			Locale locale = null;
			
			if(!language.equalsIgnoreCase("zh-rCN") && !language.equalsIgnoreCase("zh-rTW"))
				locale = new Locale(language);
			else
			{
				if(language.equalsIgnoreCase("zh-rCN"))
					locale = Locale.SIMPLIFIED_CHINESE;
				else
					locale = Locale.TRADITIONAL_CHINESE;
			}

			Locale.setDefault(locale);

			// Update the configuration of the existing resources
			Resources resources = context.getResources();
			Configuration config = resources.getConfiguration();
			config.locale = locale;

			// setLayoutDirection exists only from API 17.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
				config.setLayoutDirection(locale);

			resources.updateConfiguration(config, resources.getDisplayMetrics());
			
			return context;
		}
	}
}
