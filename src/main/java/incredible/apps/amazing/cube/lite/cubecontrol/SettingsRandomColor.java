/*
 * Settings screen where the user picks a cube color mode and a color-change timing from two radio
 * groups, each stored as a string in default shared preferences under the tapped button's tag.
 * onCreate reads the saved values and checks the matching buttons by comparing tags
 * case-insensitively. Only after that does it install the change listeners, so the initial checks
 * are not written back. Only a few tags are saved directly; any other choice re-checks the saved
 * button and opens a buy-pro dialog through showDialog and onCreateDialog. An interstitial ad is
 * requested at creation and shown from onPause when AppState holds a loaded ad and the stored
 * next-show time has passed.
 */
package incredible.apps.amazing.cube.lite.cubecontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import incredible.apps.amazing.cube.lite.R;
import incredible.apps.amazing.cube.lite.ScreenShotActivityCube;

import app.state.AppState;

import app.ui.AdLoadListener;
import app.ui.LocaleUtils;

import app.pro.ProDialogs;

import app.dialog.PreviewDialog;

public class SettingsRandomColor extends AppCompatActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingrandomcolor);
		getSupportActionBar().setTitle(R.string.random_colorsetting);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Ad setup is wrapped so any exception from the ad SDK is only printed and the settings
		// screen still loads.
		try {

			// Pull an ad
			AppLovinSdk.getInstance(this).getAdService()
					.loadNextAd(AppLovinAdSize.INTERSTITIAL, new AdLoadListener());

			// Created once per activity and kept in a field for onPause, which renders the loaded
			// ad with it.
			interstitialAdDialog = AppLovinInterstitialAd.create(
					AppLovinSdk.getInstance(this), this);

			// AppState.loadedAd is read at this point; ad keeps its null default when nothing has
			// loaded yet.
			final AppLovinAd loadedAd = AppState.loadedAd;

			if (loadedAd != null) {
				ad = loadedAd;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		colorGroup = findViewById(R.id.radioGroupColor);
		colorTimingGroup = findViewById(R.id.radioGroupColorTiming);
		yourTimeButton = findViewById(R.id.radioyourtime);

		// Defaults apply when nothing is saved yet: defaultcolor for the mode, 5second for the
		// timing, and 30 for the custom seconds.
		final String colorSet = prefs.getString("mprefcolorkey",
				"defaultcolor");
		final String colorSetTiming = prefs.getString("mprefcolortimekey",
				"5second");
		customTimeSeconds = prefs.getInt("mprefcolorCustomtimekey", 30);

		// With the default of 30 the label reads the your-second text, " - 30 ", then the seconds
		// text.
		yourTimeButton.setText(getString(R.string.your_second) + " - "
				+ customTimeSeconds + " " + getString(R.string.secondtext));

		// Child counts are taken once here; the listeners below reuse them to loop over the same
		// groups.
		int colorGroupChildCount = colorGroup.getChildCount();

		int colorGroupTimingChildCount = colorTimingGroup.getChildCount();

		// Check previous set Color

		for (int i = 0; i < colorGroupChildCount; i++) {

			View v = colorGroup.getChildAt(i);

			if (v instanceof RadioButton) {

				// Tags are compared ignoring case, so a stored "DefaultColor" still checks the
				// button tagged defaultcolor; every RadioButton child must carry a tag, because
				// toString is called on it.
				if (colorSet.equalsIgnoreCase(v.getTag().toString())) {

					((RadioButton) v).setChecked(true);

				}
			}
		}

		// Check previous Set Color timing

		for (int i = 0; i < colorGroupTimingChildCount; i++) {

			View v = colorTimingGroup.getChildAt(i);

			if (v instanceof RadioButton) {

				if (colorSetTiming.equalsIgnoreCase(v.getTag().toString())) {

					((RadioButton) v).setChecked(true);

				}
			}
		}

		// Registered after the initial checks above, so restoring the saved state neither saves
		// anything nor opens the pro dialog.
		colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(RadioGroup group, int checkedId) {

				// The id is read back from the group rather than taken from checkedId;
				// findViewById resolves it to the button whose tag decides the branch.
				final int selectedId = group.getCheckedRadioButtonId();

				final RadioButton radioButton = findViewById(selectedId);

				// Only defaultcolor, randomrgb and specialred are stored; for example, tapping
				// randomrgb writes "randomrgb" to mprefcolorkey, while any other tag goes to the
				// else branch.
				if (radioButton.getTag().toString().equalsIgnoreCase("defaultcolor") ||
						radioButton.getTag().toString().equalsIgnoreCase("randomrgb") ||
						radioButton.getTag().toString().equalsIgnoreCase("specialred")) {

					// commit writes synchronously, so the value is persisted before the handler
					// returns.
					prefs.edit()
							.putString("mprefcolorkey",
									radioButton.getTag().toString())
							.commit();


                } else {

                    // Pro-only option: restore the saved selection and offer the pro version

                    final String colorSet = prefs.getString("mprefcolorkey",
                            "defaultcolor");

                    // Check previous set Color

                    for (int i = 0; i < colorGroupChildCount; i++) {

                        // Re-checking the saved button fires this listener again; when the saved
                        // tag is one of the three stored values, that pass just writes the same
                        // value back.
                        View v = colorGroup.getChildAt(i);

                        if (v instanceof RadioButton) {

                            if (colorSet.equalsIgnoreCase(v.getTag().toString())) {

                                ((RadioButton) v).setChecked(true);

                            }
                        }
                    }



                    // Id 100 goes to onCreateDialog, which ignores the id; the managed-dialog API
                    // keeps the created dialog and reuses it on later calls with the same id.
                    showDialog(100);

				}

			}

		});

		colorTimingGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public final void onCheckedChanged(RadioGroup group, int checkedId) {

						final int selectedId = group.getCheckedRadioButtonId();

						final RadioButton radioButton = findViewById(selectedId);

						// Only the 5second timing is stored; choosing any other timing restores
						// the saved one and offers the pro version instead.
						if (radioButton.getTag().toString()
								.equalsIgnoreCase("5second")) {

							prefs.edit()
									.putString("mprefcolortimekey",
											radioButton.getTag().toString())
									.commit();


                        } else {

                            // Pro-only option: restore the saved selection and offer the pro version

                            final String colorSetTiming = prefs.getString("mprefcolortimekey",
                                    "5second");

                            // Check previous Set Color timing

                            for (int i = 0; i < colorGroupTimingChildCount; i++) {

                                // As in the color group, re-checking the saved button re-enters
                                // this listener, which stores it again when its tag is 5second.
                                View v = colorTimingGroup.getChildAt(i);

                                if (v instanceof RadioButton) {

                                    if (colorSetTiming.equalsIgnoreCase(v.getTag().toString())) {

                                        ((RadioButton) v).setChecked(true);

                                    }
                                }
                            }


                            // Opens the same buy-pro dialog as the color group, since both use id
                            // 100.
                            showDialog(100);

						}

					}

				});

	}

	// ---------------- Handle Dialogs

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public final Dialog onCreateDialog(int id) {

		// Every id yields the same dialog: the negative button only dismisses, and the positive
		// button hands this activity to ProDialogs.openProVersion.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				SettingsRandomColor.this);

		builder.setTitle(R.string.buy_proversion);
		builder.setMessage(R.string.go_for_proversion);
		builder.setNegativeButton(R.string.cancel, new DismissClickListener());
		builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog,
					final int which) {

				ProDialogs.openProVersion(SettingsRandomColor.this);

			}
		});
		return builder.create();

	}

	// --------------- Handling Menu Option

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

		final MenuInflater menuinflater = getMenuInflater();
		// Inflates previewmenu; returning true makes the menu show.
		menuinflater.inflate(R.menu.previewmenu, menu);

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {

		final int itemId = item.getItemId();

		switch (itemId) {
		// The action bar up arrow, enabled in onCreate, closes this screen.
		case android.R.id.home:
			finish();
			return true;
		case R.id.preview:

			// show as dailog
			final PreviewDialog previewDialog = new PreviewDialog();
			// A new PreviewDialog fragment is made on each tap and shown under the tag preview in
			// the support fragment manager.
			previewDialog
					.show(SettingsRandomColor.this.getSupportFragmentManager(), "preview");

			return true;
		case R.id.screenshot:

			// Start Screenshot Activity
			final Intent intent = new Intent(
					SettingsRandomColor.this,
					ScreenShotActivityCube.class);
			// Opens the screenshot screen on top of this one; this activity stays on the back
			// stack.
			startActivity(intent);

			return true;
		}

		// Items not handled above fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		super.onPause();

        // Any exception from the ad code is printed and swallowed, so pausing the activity goes on
        // regardless.
        try{

		// And when user closes the app, during the time show add
		if (prefs != null) {

			// The default of 0 is always in the past, so the first pause with a loaded ad shows
			// it.
			final long nextAdShowTime = prefs
					.getLong("prefnextadshowtime", 0);

			if (nextAdShowTime <= System.currentTimeMillis()) {

				final AppLovinAd loadedAd = AppState.loadedAd;

				if (loadedAd != null) {

					ad = loadedAd;

					// Uses the dialog created in onCreate.
					interstitialAdDialog.showAndRender(ad);

					// Save time after 2 min
					final long nextshowtime = System
							.currentTimeMillis()
							+ (2 * DateUtils.MINUTE_IN_MILLIS);
					// For example, an ad shown at 1,000,000 ms allows the next one from 1,120,000
					// ms; pauses before then show nothing.
					prefs.edit()
							.putLong("prefnextadshowtime",
									nextshowtime).commit();

				}

			}
		}

        }catch(Exception ex){ex.printStackTrace();}
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		// Wraps the base context with LocaleUtils.applyLocale and "en" before the activity uses
		// it.
		super.attachBaseContext(LocaleUtils.applyLocale(newBase, "en"));
	}

	@Override
	public final void applyOverrideConfiguration(Configuration overrideConfiguration) {

		// The configuration passed in is ignored; the base context's own configuration is applied
		// in its place.
		super.applyOverrideConfiguration(getBaseContext().getResources()
				.getConfiguration());
	}

	// Variable declarations

	// Preference
	public SharedPreferences prefs;

	// // UI Views
	public RadioGroup colorGroup;
	public RadioGroup colorTimingGroup;
	public RadioButton yourTimeButton;

	//Custom time seconds
	public int customTimeSeconds = 30;

	// -----Ad Related Variable
	public AppLovinAd ad;
	public AppLovinInterstitialAdDialog interstitialAdDialog;

}
