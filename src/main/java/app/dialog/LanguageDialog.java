/*
 * Lets the user pick an app language from a single-choice list and switches the running activity
 * to it. onCreateDialog loads the stored selection index, each tap on the list updates
 * languageIndex, and OK commits the index and calls applyLanguage. applyLanguage maps the index to
 * a language code through LanguageList and commits that code. It then sets the default Locale and
 * the base context's configuration, and recreates the activity so its views reload. prefs is
 * assigned in onCreateDialog, so applyLanguage can only run after the dialog has been created.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import incredible.apps.amazing.cube.lite.R;

import java.util.Locale;

public final class LanguageDialog extends DialogFragment {

	public SharedPreferences prefs;
	/**
	 * Selected list position, seeded from "mpreflanguageselection" (0 if unset) and changed on
	 * each tap; it is saved only when OK is pressed.
	 */
	public int languageIndex;
	/**
	 * The activity recreate() is called on; set by the first constructor and replaced in onAttach.
	 */
	public Activity activity;

	/**
	 * Keeps the activity so applyLanguage has a target even before the fragment is attached.
	 */
	public LanguageDialog(Activity activity, Intent moveIntent) {
		this.activity = activity;
	}

	// Used when the framework recreates the dialog; onAttach then gives it its activity.
	public LanguageDialog() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	public final void applyLanguage(final int index){
		String languageCode = "";
		// The position indexes LanguageList.entries(), so it must stay within that array. A value
		// outside 1 to 39 leaves the code empty.
		switch (LanguageList.caseOf(LanguageList.entries()[index])) {
		case 1:
			languageCode = "ar";
			break;
		case 2:
			languageCode = "bg";
			break;
		case 3:
			languageCode = "ca";
			break;
		case 4:
			languageCode = "zh-rCN";
			break;
		case 5:
			languageCode = "zh-rTW";
			break;
		case 6:
			languageCode = "cs";
			break;
		case 7:
			languageCode = "da";
			break;
		case 8:
			languageCode = "nl";
			break;
		case 9:
			languageCode = "en";
			break;
		case 10:
			languageCode = "et";
			break;
		case 11:
			languageCode = "fa";
			break;
		case 12:
			languageCode = "fi";
			break;
		case 13:
			languageCode = "fr";
			break;
		case 14:
			languageCode = "de";
			break;
		case 15:
			languageCode = "el";
			break;
		case 16:
			languageCode = "ht";
			break;
		case 17:
			languageCode = "hi";
			break;
		case 18:
			languageCode = "hu";
			break;
		case 19:
			languageCode = "in";
			break;
		case 20:
			languageCode = "it";
			break;
		case 21:
			languageCode = "ja";
			break;
		case 22:
			languageCode = "ko";
			break;
		case 23:
			languageCode = "lv";
			break;
		case 24:
			languageCode = "lt";
			break;
		case 25:
			languageCode = "ms";
			break;
		case 26:
			languageCode = "no";
			break;
		case 27:
			languageCode = "pl";
			break;
		case 28:
			languageCode = "pt";
			break;
		case 29:
			languageCode = "ro";
			break;
		case 30:
			languageCode = "ru";
			break;
		case 31:
			languageCode = "sk";
			break;
		case 32:
			languageCode = "sl";
			break;
		case 33:
			languageCode = "es";
			break;
		case 34:
			languageCode = "sv";
			break;
		case 35:
			languageCode = "th";
			break;
		case 36:
			languageCode = "tr";
			break;
		case 37:
			languageCode = "uk";
			break;
		case 38:
			languageCode = "ur";
			break;
		case 39:
			languageCode = "vi";
			break;
		}

		// commit() writes synchronously, so the code is stored before recreate() rebuilds the
		// activity; an empty code is stored as an empty string.
		prefs.edit().putString("mpreflanguagestring", languageCode).commit();

		Locale locale;
		// The two Chinese codes carry a region in resource-qualifier form, and new Locale would
		// take the whole string as the language, so they map to the Locale constants instead. For
		// example, "zh-rTW" gives Locale.TRADITIONAL_CHINESE, while case 13 gives new
		// Locale("fr").
		if(languageCode.equalsIgnoreCase("zh-rCN") || languageCode.equalsIgnoreCase("zh-rTW")){
			if(languageCode.equalsIgnoreCase("zh-rCN")){
				locale = Locale.SIMPLIFIED_CHINESE;
			}else{
				locale = Locale.TRADITIONAL_CHINESE;
			}
		}else{
			if(!languageCode.equalsIgnoreCase("")){
				locale = new Locale(languageCode);
			}else{
				// An empty code falls back to the stored system language, or to "en" if that key
				// was never written.
				final String defaultSystemLanguage = prefs.getString("mdafaultsystemlanguage", "en");
				locale = new Locale(defaultSystemLanguage);
			}
		}
		// Setting the default Locale as well as the resources configuration makes Locale-based
		// formatting follow the choice too, not only string lookup.
		Locale.setDefault(locale);
		final Configuration config = new Configuration();
		config.locale = locale;

		// The configuration update is skipped once the dialog is detached, but recreate() still
		// runs on the activity given to the constructor or to onAttach.
		if(getActivity() != null){
			getActivity().getBaseContext().getResources().updateConfiguration(config,
					getActivity().getBaseContext().getResources().getDisplayMetrics());
		}
		activity.recreate();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// The same preferences object that applyLanguage later writes the code into.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Makes the previous choice the checked item when the list opens.
		languageIndex = prefs.getInt("mpreflanguageselection", 0);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.change_language);
		// Positions in R.array.array_language_names are used as indexes into
		// LanguageList.entries(), so both must keep the same order.
		builder.setSingleChoiceItems(R.array.array_language_names, languageIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				languageIndex = which;
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is committed before applyLanguage runs, so it stays stored even if
				// applying it throws.
				prefs.edit().putInt("mpreflanguageselection", languageIndex).commit();
				dialog.dismiss();
				// Any exception from applyLanguage, such as an index outside
				// LanguageList.entries(), is printed, and the dialog is already dismissed by then.
				try {
					applyLanguage(languageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton(R.string.cancel, new DismissListener());
		return builder.create();
	}

	/**
	 * Static, so it holds no reference to the dialog fragment.
	 */
	public static final class DismissListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
