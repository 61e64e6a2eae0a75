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

/**
 * Single-choice language picker. It stores the chosen position and a language code, then recreates
 * the activity so the new locale takes effect.
 */
public final class LanguageDialog extends DialogFragment {

	public SharedPreferences prefs;
	public int languageIndex;
	public Activity activity;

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
		String languageString = "";
		// The position indexes LanguageList.entries(), so it must stay within that array. A value
		// outside 1 to 39 leaves the code empty.
		switch (LanguageList.caseOf(LanguageList.entries()[index])) {
		case 1:
			languageString = "ar";
			break;
		case 2:
			languageString = "bg";
			break;
		case 3:
			languageString = "ca";
			break;
		case 4:
			// The "zh-rCN" and "zh-rTW" codes are mapped to Locale constants below rather than
			// passed to new Locale(...).
			languageString = "zh-rCN";
			break;
		case 5:
			languageString = "zh-rTW";
			break;
		case 6:
			languageString = "cs";
			break;
		case 7:
			languageString = "da";
			break;
		case 8:
			languageString = "nl";
			break;
		case 9:
			languageString = "en";
			break;
		case 10:
			languageString = "et";
			break;
		case 11:
			languageString = "fa";
			break;
		case 12:
			languageString = "fi";
			break;
		case 13:
			languageString = "fr";
			break;
		case 14:
			languageString = "de";
			break;
		case 15:
			languageString = "el";
			break;
		case 16:
			languageString = "ht";
			break;
		case 17:
			languageString = "hi";
			break;
		case 18:
			languageString = "hu";
			break;
		case 19:
			languageString = "in";
			break;
		case 20:
			languageString = "it";
			break;
		case 21:
			languageString = "ja";
			break;
		case 22:
			languageString = "ko";
			break;
		case 23:
			languageString = "lv";
			break;
		case 24:
			languageString = "lt";
			break;
		case 25:
			languageString = "ms";
			break;
		case 26:
			languageString = "no";
			break;
		case 27:
			languageString = "pl";
			break;
		case 28:
			languageString = "pt";
			break;
		case 29:
			languageString = "ro";
			break;
		case 30:
			languageString = "ru";
			break;
		case 31:
			languageString = "sk";
			break;
		case 32:
			languageString = "sl";
			break;
		case 33:
			languageString = "es";
			break;
		case 34:
			languageString = "sv";
			break;
		case 35:
			languageString = "th";
			break;
		case 36:
			languageString = "tr";
			break;
		case 37:
			languageString = "uk";
			break;
		case 38:
			languageString = "ur";
			break;
		case 39:
			languageString = "vi";
			break;
		}

		// commit() writes synchronously, so the code, even an empty one, is stored before
		// recreate() runs.
		prefs.edit().putString("mpreflanguagestring", languageString).commit();

		Locale locale;
		if(languageString.equalsIgnoreCase("zh-rCN") || languageString.equalsIgnoreCase("zh-rTW")){
			if(languageString.equalsIgnoreCase("zh-rCN")){
				locale = Locale.SIMPLIFIED_CHINESE;
			}else{
				locale = Locale.TRADITIONAL_CHINESE;
			}
		}else{
			if(!languageString.equalsIgnoreCase("")){
				locale = new Locale(languageString);
			}else{
				final String defaultSystemLanguage = prefs.getString("mdafaultsystemlanguage", "en");
				locale = new Locale(defaultSystemLanguage);
			}
		}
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
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		languageIndex = prefs.getInt("mpreflanguageselection", 0);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.change_language);
		// Positions in R.array.array_language_names are used as indexes into
		// LanguageList.entries(), so both must keep the same order.
		builder.setSingleChoiceItems(R.array.array_language_names, languageIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Taps only record the choice; nothing is saved until OK is pressed.
				languageIndex = which;
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putInt("mpreflanguageselection", languageIndex).commit();
				dialog.dismiss();
				// The selection is already saved, so a failure here is only logged and the dialog
				// stays closed.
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

	public static final class DismissListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
