/*
 * Applies one image filter to up to six default images after the user confirms, or stores their
 * source paths unchanged. The sources come from the "mprefdefaultimgN" preferences unless a
 * non-default theme folder is ready, in which case all six are rebuilt from that folder.
 * ApplyEffectTask shows a blocking progress dialog. On its worker thread it then decodes each
 * existing source, filters it through applyEffect and stores the saved name under
 * "mprefdefaultOuterN". prefs and appName are set in onCreateDialog and activity in onAttach, and
 * the task needs all three.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.StorageUtils;
import effect.EffectFilters;
import effect.EffectType;
import image.ImageSaver;
import incredible.apps.amazing.cube.lite.R;

import java.io.File;

public class ResetEffectDialog extends DialogFragment {

	/**
	 * Set in onCreateDialog and passed to ImageSaver.saveBitmap for each result.
	 */
	public String appName;
	/**
	 * Default shared preferences of the application; the source paths, the theme folder and the
	 * result names all live here.
	 */
	public SharedPreferences prefs;
	/**
	 * Captured in onAttach; the task uses it off the UI thread for the application context and for
	 * saving.
	 */
	public Activity activity;

	// effectType comes from EffectType.codes(); values without a filter leave the image untouched
	public final void applyEffect(int effectType, Bitmap src, String outName, String outSavedKey) {

		final Bitmap res;
		// Shifted down by one, so effectType 2 gives neon (case 1) and effectType 16 gives gotham
		// (case 15). Codes 1, 0 and above 16 return before anything is saved or written.
		switch (effectType - 1) {
		case 1:
			res = EffectFilters.neon(src);
			break;
		case 2:
			res = EffectFilters.gray(src);
			break;
		case 3:
			res = EffectFilters.oil(src);
			break;
		case 4:
			res = EffectFilters.relief(src);
			break;
		case 5:
			res = EffectFilters.sharpen(src);
			break;
		case 6:
			res = EffectFilters.averageBlur(src);
			break;
		case 7:
			res = EffectFilters.pixelate(src);
			break;
		case 8:
			res = EffectFilters.oldTv(src);
			break;
		case 9:
			res = EffectFilters.invert(src);
			break;
		case 10:
			res = EffectFilters.aged(src);
			break;
		case 11:
			res = EffectFilters.light(src);
			break;
		case 12:
			res = EffectFilters.hdr(src);
			break;
		case 13:
			res = EffectFilters.softGlow(src);
			break;
		case 14:
			res = EffectFilters.sketch(src);
			break;
		case 15:
			res = EffectFilters.gotham(src);
			break;
		default:
			return;
		}

		// The output name is outName plus "DeModified", so "outer3" becomes "outer3DeModified";
		// the name returned replaces the value under outSavedKey.
		final String savedFileName = ImageSaver.saveBitmap(res, outName + "DeModified", appName, activity);
		EffectType.putString(prefs, outSavedKey, savedFileName);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		appName = getResources().getString(R.string.app_name);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// getArguments() must carry both keys; the index is final so the OK listener can hand it
		// to the task.
		final int effectIndex = getArguments().getInt("effectindex");
		String message = getResources().getString(R.string.apply_effect) + " '" + getArguments().getString("effecttype") + "'";

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(message);
		builder.setMessage(getResources().getString(R.string.are_you_sure));
		// Nothing is processed until OK; cancel only closes the dialog.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ApplyEffectTask().execute(effectIndex);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DismissListener());
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Static, so it keeps no reference to the fragment.
	 */
	public static final class DismissListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Non-static inner class, so it uses the enclosing prefs, activity and applyEffect directly.
	 */
	public final class ApplyEffectTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * Built inside the OK click on the UI thread, while the fragment is attached and
		 * getActivity() returns its host.
		 */
		public final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		public ApplyEffectTask() {
			getResources().getString(R.string.app_name);
		}

		@Override
		public Void doInBackground(Integer... params) {
			final int effectIndex = params[0];

			// Not final, because a ready theme folder replaces all six paths below.
			String img1 = prefs.getString("mprefdefaultimg1", null);
			String img2 = prefs.getString("mprefdefaultimg2", null);
			String img3 = prefs.getString("mprefdefaultimg3", null);
			String img4 = prefs.getString("mprefdefaultimg4", null);
			String img5 = prefs.getString("mprefdefaultimg5", null);
			String img6 = prefs.getString("mprefdefaultimg6", null);
			
			// A missing key counts as "Default", and "Default" in any letter case keeps the
			// preference paths.
			String themefolder = prefs.getString("themefolder", "Default");
			
			if(!themefolder.equalsIgnoreCase("Default")){
				// If isDataReady is false, path is null and the preference paths stay. Otherwise
				// the folder name is appended directly to getBaseDir's result, so a ready folder
				// "Night" gives img1 = getBaseDir(...) + "Night/amazing1".
				final String path = StorageUtils.isDataReady(activity.getApplicationContext(), themefolder) ?
						StorageUtils.getBaseDir(activity.getApplicationContext()) + themefolder : null;
				if(path != null){
					// All six are replaced together whether or not each file exists; absent files
					// are skipped later by the exists() checks.
					img1 = path + "/amazing1";
					img2 = path + "/amazing2";
					img3 = path + "/amazing3";
					img4 = path + "/amazing4";
					img5 = path + "/amazing5";
					img6 = path + "/amazing6";
				}
			}
			
			// Index 0 stores each non-null source path as it is under its "mprefdefaultOuterN"
			// key, with no decoding or filtering.
			if(effectIndex == 0) {
				if(img1 != null) {
					EffectType.putString(prefs, "mprefdefaultOuter1", img1);
				}
				if(img2 != null) {
					EffectType.putString(prefs, "mprefdefaultOuter2", img2);
				}
				if(img3 != null) {
					EffectType.putString(prefs, "mprefdefaultOuter3", img3);
				}
				if(img4 != null) {
					EffectType.putString(prefs, "mprefdefaultOuter4", img4);
				}
				if(img5 != null) {
					EffectType.putString(prefs, "mprefdefaultOuter5", img5);
				}
				if(img6 != null) {
					EffectType.putString(prefs, "mprefdefaultOuter6", img6);
				}
			}
			else {
				// Each slot is independent: a null path or absent file skips just that slot and
				// leaves its result key as it was.
				if(img1 != null) {
					final File file = new File(img1);
					if(file.exists()) {
						// Decoded at full size on this worker thread, together with the filtering
						// and saving in applyEffect.
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						// effectIndex must be a valid index into EffectType.codes(). The value
						// found there, not the index itself, picks the filter.
						applyEffect(EffectType.codes()[effectIndex], src, "outer1", "mprefdefaultOuter1");
					}
				}
				if(img2 != null) {
					final File file = new File(img2);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer2", "mprefdefaultOuter2");
					}
				}
				if(img3 != null) {
					final File file = new File(img3);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer3", "mprefdefaultOuter3");
					}
				}
				if(img4 != null) {
					final File file = new File(img4);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer4", "mprefdefaultOuter4");
					}
				}
				if(img5 != null) {
					final File file = new File(img5);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer5", "mprefdefaultOuter5");
					}
				}
				if(img6 != null) {
					final File file = new File(img6);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer6", "mprefdefaultOuter6");
					}
				}
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			progressDialog.setTitle(getResources().getString(R.string.processing));
			progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
			// Not cancelable, so the user cannot close it while images are being written.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the UI thread once doInBackground has gone through all six slots.
			super.onPostExecute(result);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// After a rotation the activity that showed the dialog is destroyed and its window
				// removed, so there is nothing left to dismiss.
			}
		}
	}
}
