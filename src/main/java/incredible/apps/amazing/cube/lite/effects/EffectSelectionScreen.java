/*
 * Shows a grid of effect previews for the outer or inner cube, chosen by the "dialogtype" intent
 * extra. On creation it checks the preview paths cached in shared preferences under "array_size"
 * and "array_<index>", and loads the bitmaps from disk when every cached file still exists.
 * Otherwise it fills the grid with plain flower placeholders and runs PreviewTask, which renders
 * each filter in the background, saves it and caches the paths once all are saved. A tap opens one
 * of four effect dialogs or the pro-version dialog. Interstitial ads may show after preview
 * generation and on pause.
 */
package incredible.apps.amazing.cube.lite.effects;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import effect.EffectFilters;
import androidx.appcompat.app.AlertDialog;

import app.dialog.ApplyEffectDialog;
import app.dialog.DeModifiedEffectDialog;
import app.dialog.ModifiedEffectDialog;
import app.dialog.PreviewDialog;
import app.dialog.ResetEffectDialog;
import app.ui.AdLoadListener;
import app.ui.LocaleUtils;

import app.state.AppState;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import androidx.appcompat.app.AppCompatActivity;

import incredible.apps.amazing.cube.lite.R;
import incredible.apps.amazing.cube.lite.ScreenShotActivityCube;

import java.io.File;
import java.util.ArrayList;

import image.ImageSaver;
import app.pro.ProDialogs;

import adapter.EffectAdapter;
import adapter.EffectItem;

/**
 * Activity class for effect selection
 */

public class EffectSelectionScreen extends AppCompatActivity {

	/**
	 * Read in onCreate and read again in onResume. When set, taps on the first three effects open
	 * ApplyEffectDialog (outer) or ModifiedEffectDialog (inner) instead of the reset-style
	 * dialogs.
	 */
	public boolean customOuterEnabled;
	public boolean customInnerEnabled;
	/**
	 * Read only in onCreate, not in onResume. When the cube's custom flag is off and this is
	 * false, tapping a grid item does nothing.
	 */
	public boolean imagesSaved = false;

	public GridView gridView;
	public EffectAdapter effectAdapter;
	/**
	 * Backing list of the adapter. PreviewTask replaces bitmaps in it by index, so it must hold
	 * one item per effect name, in array order, before the task runs.
	 */
	public final ArrayList<EffectItem> effectItems = new ArrayList<EffectItem>();
	public SharedPreferences prefs;
	// Interstitial Ad:
	public AppLovinAd pendingAd;
	/**
	 * Created in onCreate; shows the ad held in AppState.loadedAd after previews finish and on
	 * pause.
	 */
	public AppLovinInterstitialAdDialog interstitialAd;

	/**
	 * Renders and saves every effect preview off the UI thread while a progress dialog is shown,
	 * then caches the saved paths in preferences.
	 */
	public final class PreviewTask extends AsyncTask<Integer, Integer, Void> {

		/**
		 * Created in the constructor so onPreExecute can show it and onPostExecute can dismiss it.
		 */
		public final ProgressDialog progressDialog;
		/**
		 * One path per effect, in the same order as effectNames; onPostExecute writes these to
		 * preferences by index.
		 */
		public final ArrayList<String> savedPaths;
		public final String[] effectNames;

		public PreviewTask() {
			progressDialog = new ProgressDialog(EffectSelectionScreen.this);
			savedPaths = new ArrayList<String>();
			effectNames = getResources().getStringArray(R.array.arr_effects);
		}

		@Override
		public final Void doInBackground(Integer... params) {
			// Passed to ImageSaver together with each effect name when a preview is saved.
			final String appName = getResources().getString(R.string.app_name);
			final int length = effectNames.length;
			// Decoded once; indexes 1 to 15 all filter this same source bitmap.
			final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.flower);
			for (int index = 0; index < length; index++) {
				Bitmap applyBitmap = null;
				String effectName = null;
				// Index 0 keeps the unfiltered flower. Its grid item already shows the
				// placeholder, so only a fresh copy is decoded here for saving.
				if (index == 0) {
					applyBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.flower);
					effectName = "NO_EFFECT";

				} else if (index == 1) {
					// Each filtered result replaces the placeholder bitmap at the same index. For
					// example, index 2 puts the gray image into effectItems.get(2).
					applyBitmap = EffectFilters.neon(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "NEON";

				} else if (index == 2) {
					applyBitmap = EffectFilters.gray(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "GRAY";

				} else if (index == 3) {

					applyBitmap = EffectFilters.oil(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "OIL";

				} else if (index == 4) {

					applyBitmap = EffectFilters.relief(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "RELIEF";

				} else if (index == 5) {

					applyBitmap = EffectFilters.sharpen(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "SHARPEN";

				} else if (index == 6) {

					applyBitmap = EffectFilters.averageBlur(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "AVERAGE_BLUR";

				} else if (index == 7) {

					applyBitmap = EffectFilters.pixelate(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "PIXELATE";

				} else if (index == 8) {

					applyBitmap = EffectFilters.oldTv(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "OLD_TV";

				} else if (index == 9) {
					applyBitmap = EffectFilters.invert(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "INVERT_COLOR";

				} else if (index == 10) {
					applyBitmap = EffectFilters.aged(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "AGED";

				} else if (index == 11) {

					applyBitmap = EffectFilters.light(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "LIGHT";

				} else if (index == 12) {

					applyBitmap = EffectFilters.hdr(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "HDR";

				} else if (index == 13) {
					applyBitmap = EffectFilters.softGlow(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "SOFT_GLOW";

				} else if (index == 14) {

					applyBitmap = EffectFilters.sketch(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "SKETCH";

				} else if (index == 15) {

					applyBitmap = EffectFilters.gotham(bitmap);
					effectItems.get(index).bitmap = applyBitmap;
					effectName = "GOTHAM";

				}
				// Indexes without a known effect are not saved
				if (effectName != null) {
					final String path = ImageSaver.saveBitmap(applyBitmap,
							effectName, appName, EffectSelectionScreen.this);
					// An index past 15 adds no path. That leaves savedPaths short, so
					// onPostExecute writes no cache.
					savedPaths.add(path);
				}
				// Sent after every index so the grid redraws as each preview is finished rather
				// than once at the end.
				publishProgress(index);
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the grid refreshes, once the background work has
			// ended.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Shows the last filtered bitmaps, including any set after the final progress update.
			effectAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
			// Paths are stored only when every effect produced one, since
			// savedPaths.get(index) relies on that one-to-one order. With a partial list
			// nothing is written, and the next onCreate regenerates the previews.
			if (effectNames.length == savedPaths.size()) {

				final SharedPreferences.Editor editor = prefs.edit();
				// onCreate compares this count with the effect array length to decide whether the
				// cache can be reused.
				editor.putInt("array_size", effectNames.length);

				for (int index = 0, length = effectNames.length; index < length; index++) {
					editor.putString("array_" + index, savedPaths.get(index));
				}

				editor.commit();

			}
			// An ad is shown only if one was already loaded into AppState; otherwise nothing is
			// displayed.
			if (AppState.loadedAd != null) {
				pendingAd = AppState.loadedAd;
				interstitialAd.showAndRender(pendingAd);

			}
		}

		@Override
		public final void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// render.
			progressDialog.setTitle(getResources().getString(
					R.string.processing));
			progressDialog.setMessage(getResources().getString(
					R.string.pleae_wait_msg));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		public final void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The bitmaps were replaced in place, so the adapter only needs to be told that its
			// data changed.
			effectAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		}
	}

	@Override
	public final void applyOverrideConfiguration(final Configuration overrideConfiguration) {
		// Ignores the requested override and reapplies the base context's own configuration, which
		// comes from the context wrapped by LocaleUtils.applyLocale in attachBaseContext.
		super.applyOverrideConfiguration(getBaseContext().getResources()
				.getConfiguration());
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		// Wraps the base context with the "en" locale before the activity uses it.
		super.attachBaseContext(LocaleUtils.applyLocale(newBase, "en"));
	}

	@SuppressWarnings("deprecation")
	@Override
	public final Dialog onCreateDialog(int id) {
		// The id is not checked, so every showDialog call returns this same buy-pro dialog; the
		// click listener uses id 100.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(R.string.buy_proversion);
		builder.setMessage(R.string.go_for_proversion);
		builder.setNegativeButton(R.string.cancel, new DismissClickListener());
		builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				ProDialogs.openProVersion(EffectSelectionScreen.this);
			}
		});
		return builder.create();
	}

	/**
	 * Appends one item per effect name to the effectItems field and returns that same list; a
	 * second call would append duplicates.
	 */
	public final ArrayList<EffectItem> loadDefaultEffects() {
		final String[] effectNames = getResources().getStringArray(
				R.array.arr_effects);
		Bitmap applyBitmap = null;
		// A fresh flower bitmap is decoded for each item, so each placeholder is its own Bitmap
		// object that PreviewTask later replaces.
		for (int index = 0, length = effectNames.length; index < length; index++) {
			applyBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.flower);
			effectItems.add(new EffectItem(effectNames[index], applyBitmap));
		}
		// The returned list is the field itself, not a copy.
		return effectItems;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effectselectionlayout);
		try {
			// Requests the next interstitial ad; AdLoadListener handles the result.
			AppLovinSdk.getInstance(this).getAdService()
					.loadNextAd(AppLovinAdSize.INTERSTITIAL, new AdLoadListener());
			interstitialAd = AppLovinInterstitialAd.create(
					AppLovinSdk.getInstance(this), this);
			if (AppState.loadedAd != null) {
				pendingAd = AppState.loadedAd;
			}
		} catch (Exception e) {
			// Failures during ad setup are printed, and the screen keeps loading without ads.
			e.printStackTrace();
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		gridView = findViewById(R.id.gridView);
		// These three flags are the defaults for the tap handling below.
		customOuterEnabled = prefs.getBoolean("mprefchoosecustomouter", false);
		customInnerEnabled = prefs.getBoolean("mprefchoosecustominner", false);
		imagesSaved = prefs.getBoolean("allimagesaved", false);

		final String[] effectNames = getResources().getStringArray(
				R.array.arr_effects);

		// Which cube the effects are chosen for ("outer" or "inner")
		final Intent intent = getIntent();

		// Must not be null, since it is used without a check. Values other than "outer" show the
		// inner title, but taps react only to "outer" or "inner".
		final String dialogType = intent.getStringExtra("dialogtype");

		// Setting the appropriate title for the action bar of activity
		if (dialogType.equalsIgnoreCase("outer")) {
			getSupportActionBar().setTitle(R.string.outer_cube);

		} else {
			getSupportActionBar().setTitle(R.string.inner_cube);
		}

		// Display the home button in the action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Becomes false when the cached count differs or a cached file is missing; the previews
		// are then regenerated.
		boolean itemsIntact = true;

		// A first run has no count, so 0 differs from the effect count and the previews are
		// generated.
		final int savedCount = prefs.getInt("array_size", 0);

		// Example: with 16 effect names and array_size 16, every path is checked, and a deleted
		// array_5 file forces regeneration. A null path entry is skipped and does not count as
		// missing.
		if (savedCount == effectNames.length) {
			for (int index = 0; index < savedCount; index++) {
				String savedPath = prefs.getString("array_" + index, null);
				if (savedPath != null) {
					if (!new File(savedPath).exists()) {
						itemsIntact = false;
						break;
					}
				}
			}
		} else {
			itemsIntact = false;
		}

		// Cached previews are decoded from disk, and the filters are not run again.
		if (itemsIntact) {
			final String[] effectName1 = getResources().getStringArray(
					R.array.arr_effects);
			for (int index = 0, length = effectName1.length; index < length; index++) {
				String savedPath = prefs.getString("array_" + index, null);

				// An entry with a null path or a missing file adds no item, so the grid would show
				// fewer items than there are effect names.
				if (savedPath != null) {
					File file = new File(savedPath);
					if (file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						String itemName = effectName1[index];
						effectItems.add(new EffectItem(itemName, bitmap));
					}
				}
			}
			// Either branch builds an adapter over the effectItems list before the grid gets its
			// adapter.
			effectAdapter = new EffectAdapter(
					EffectSelectionScreen.this, effectItems);

			gridView.setAdapter(effectAdapter);
		} else {
			// Load the bitmaps of the effects (shown in grid) for the first
			// time

			final ArrayList<EffectItem> effectItems = loadDefaultEffects();

			// The adapter is set before the task starts, so progress updates can redraw the
			// placeholders as the filters replace them.
			effectAdapter = new EffectAdapter(
					EffectSelectionScreen.this, effectItems);

			gridView.setAdapter(effectAdapter);
			// No arguments are passed; doInBackground ignores its params.
			new PreviewTask().execute();

		}

		// Copies the cached paths into a local array and prints each to standard output.
		final String[] savedPaths = new String[savedCount];

		for (int index = 0; index < savedCount; index++) {
			savedPaths[index] = prefs.getString("array_" + index, null);
			System.out.println(savedPaths[index]);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item's name is passed as "effecttype" and its grid position as "effectindex"
				// to whichever dialog opens.
				final EffectItem item = (EffectItem) parent.getItemAtPosition(position);
				final Bundle bundle = new Bundle();
				if (dialogType.equalsIgnoreCase("outer")) {

					if (customOuterEnabled) {
						// Only positions 0 to 2 open an effect dialog; any later position shows
						// the pro-version dialog through onCreateDialog.
						if (position > 2) {
							showDialog(100);
						} else {
							final ApplyEffectDialog dialog = new ApplyEffectDialog();
							bundle.putString("effecttype", item.name);
							bundle.putInt("effectindex", position);
							dialog.setArguments(bundle);
							dialog.show(getSupportFragmentManager(), item.name);
						}
					} else {
						// With the custom flag off, a tap acts only after the images have been
						// saved; otherwise it does nothing.
						if (imagesSaved) {
							if (position > 2) {
								showDialog(100);
							} else {
								final ResetEffectDialog dialog = new ResetEffectDialog();
								bundle.putString("effecttype", item.name);
								bundle.putInt("effectindex", position);
								dialog.setArguments(bundle);
								dialog.show(getSupportFragmentManager(), item.name);
							}
						}
					}
				} else if (dialogType.equalsIgnoreCase("inner")) {
					if (customInnerEnabled) {
						if (position > 2) {
							EffectSelectionScreen.this
									.showDialog(100);
						} else {
							final ModifiedEffectDialog dialog = new ModifiedEffectDialog();
							bundle.putString("effecttype", item.name);
							bundle.putInt("effectindex", position);
							dialog.setArguments(bundle);
							dialog.show(getSupportFragmentManager(), item.name);
						}
					} else {
						if (imagesSaved) {
							if (position > 2) {
								showDialog(100);
							} else {
								final DeModifiedEffectDialog dialog = new DeModifiedEffectDialog();
								bundle.putString("effecttype", item.name);
								bundle.putInt("effectindex", position);
								dialog.setArguments(bundle);
								dialog.show(getSupportFragmentManager(), item.name);
							}
						}
					}
				}

			}

		});

	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.previewmenu, menu);

		return true;
	}

	/** Called when a menu item is clicked */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen, "preview" opens PreviewDialog, and "screenshot" starts
		// ScreenShotActivityCube; other ids go to the superclass.
		final int id = item.getItemId();

		if (id == android.R.id.home) {

			finish();
			return true;
		} else if (id == R.id.preview) {

			final PreviewDialog previewDialog = new PreviewDialog();
			previewDialog.show(getSupportFragmentManager(), "preview");
			return true;
		} else if (id == R.id.screenshot) {
			final Intent intent = new Intent(EffectSelectionScreen.this,
					ScreenShotActivityCube.class);

			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {

		super.onPause();
		try {
			if (prefs != null) {
				// Holds the earliest time, in milliseconds, at which another ad may show; 0 allows
				// the first one at once.
				long nextAdShowTime = prefs.getLong("prefnextadshowtime", 0);
				if (nextAdShowTime <= System.currentTimeMillis()) {
					if (AppState.loadedAd != null) {
						pendingAd = AppState.loadedAd;
						interstitialAd.showAndRender(pendingAd);
						// Blocks ads for 120000 ms, two minutes. An ad shown at time t means a
						// pause before t + 120000 shows nothing.
						long nextTime = System.currentTimeMillis() + 120000;
						prefs.edit().putLong("prefnextadshowtime", nextTime).commit();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// Called when the activity resumes
	@Override
	public final void onResume() {
		super.onResume();
		if (prefs != null) {

			// Reread on return so changes to the custom settings take effect for the next tap;
			// imagesSaved is not reread here.
			customOuterEnabled = prefs.getBoolean("mprefchoosecustomouter", false);
			customInnerEnabled = prefs.getBoolean("mprefchoosecustominner", false);

		}
	}

}
