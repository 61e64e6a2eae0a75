/*
 * Applies one image filter to up to six stored images after the user confirms, or puts back their
 * unfiltered paths. onCreateDialog builds the confirmation from the "effectindex" and "effecttype"
 * arguments. Its OK button starts ApplyEffectTask, which shows a blocking progress dialog on the
 * UI thread and then, in doInBackground, reads the six source paths from the shared preferences
 * and calls applyEffect for each. applyEffect saves the filtered bitmap through ImageSaver and
 * records the saved name under a per-image preference key. prefs and appName are set in
 * onCreateDialog and activity in onAttach, so the task needs both to have run.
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

import effect.EffectFilters;
import effect.EffectType;
import image.ImageSaver;
import incredible.apps.amazing.cube.lite.R;

import java.io.File;

public class ApplyEffectDialog extends DialogFragment {

	/**
	 * Set in onCreateDialog and passed to ImageSaver.saveBitmap for every saved image.
	 */
	public String appName;
	/**
	 * Default shared preferences of the application, loaded in onCreateDialog; the task reads
	 * source paths from it and writes result names back to it.
	 */
	public SharedPreferences prefs;
	/**
	 * Host activity captured in onAttach and handed to ImageSaver from the worker thread.
	 */
	public Activity activity;

	// effectType comes from EffectType.codes(); values without a filter leave the image untouched
	public final void applyEffect(int effectType, Bitmap src, String outName, String outSavedKey) {

		// The code is shifted down by one before matching, so effectType 2 selects case 1 (neon)
		// and effectType 16 selects case 15 (gotham). An effectType of 1, 0 or above 16 reaches
		// default and returns before any file is saved or any preference is written.
		final Bitmap res;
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

		// The output name is outName plus "Modified", so "outer1" becomes "outer1Modified"; the
		// name saveBitmap returns replaces whatever was stored under outSavedKey.
		final String savedFileName = ImageSaver.saveBitmap(res, outName + "Modified", appName, activity);
		EffectType.putString(prefs, outSavedKey, savedFileName);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		appName = getResources().getString(R.string.app_name);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// getArguments() must hold both keys; the index is kept final so the OK listener can pass
		// it on to the task.
		final int effectIndex = getArguments().getInt("effectindex");
		String message = getResources().getString(R.string.apply_effect) + " '" + getArguments().getString("effecttype") + "'";

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(message);
		builder.setMessage(getResources().getString(R.string.are_you_sure));
		// Work starts only on OK; cancel just closes the dialog through DismissListener.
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
	 * Static, so it keeps no reference to the enclosing fragment.
	 */
	public static final class DismissListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Non-static inner class, so it reaches the dialog's prefs, applyEffect and getActivity()
	 * directly.
	 */
	public final class ApplyEffectTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * Built when the task is constructed inside the OK click on the UI thread, while the
		 * fragment is still attached and getActivity() returns its host.
		 */
		public final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		public ApplyEffectTask() {
			getResources().getString(R.string.app_name);
		}

		@Override
		public Void doInBackground(Integer... params) {
			final int effectIndex = params[0];

			// Sources are read from the "outerrealimgNpath" keys and results are written to
			// "ouerimgNpath". Within this dialog a second effect therefore starts from the same
			// source paths rather than from the previous result.
			final String img1 = prefs.getString("outerrealimg1path", null);
			final String img2 = prefs.getString("outerrealimg2path", null);
			final String img3 = prefs.getString("outerrealimg3path", null);
			final String img4 = prefs.getString("outerrealimg4path", null);
			final String img5 = prefs.getString("outerrealimg5path", null);
			final String img6 = prefs.getString("outerrealimg6path", null);
			
			// Index 0 means no filter: each non-null source path is copied unchanged to its result
			// key, which restores the unfiltered images.
			if(effectIndex == 0) {
				if(img1 != null) {
					EffectType.putString(prefs, "ouerimg1path", img1);
				}
				if(img2 != null) {
					EffectType.putString(prefs, "ouerimg2path", img2);
				}
				if(img3 != null) {
					EffectType.putString(prefs, "ouerimg3path", img3);
				}
				if(img4 != null) {
					EffectType.putString(prefs, "ouerimg4path", img4);
				}
				if(img5 != null) {
					EffectType.putString(prefs, "ouerimg5path", img5);
				}
				if(img6 != null) {
					EffectType.putString(prefs, "ouerimg6path", img6);
				}
			}
			else {
				// Each of the six slots is handled on its own, and a null path or missing file
				// skips only that slot. Each file is decoded at full size and filtered here on the
				// worker thread, so the UI thread never runs the filters.
				if(img1 != null) {
					final File file = new File(img1);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						// effectIndex must lie inside EffectType.codes().
						applyEffect(EffectType.codes()[effectIndex], src, "outer1", "ouerimg1path");
					}
				}
				if(img2 != null) {
					final File file = new File(img2);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer2", "ouerimg2path");
					}
				}
				if(img3 != null) {
					final File file = new File(img3);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer3", "ouerimg3path");
					}
				}
				if(img4 != null) {
					final File file = new File(img4);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer4", "ouerimg4path");
					}
				}
				if(img5 != null) {
					final File file = new File(img5);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer5", "ouerimg5path");
					}
				}
				if(img6 != null) {
					final File file = new File(img6);
					if(file.exists()) {
						final Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
						applyEffect(EffectType.codes()[effectIndex], src, "outer6", "ouerimg6path");
					}
				}
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			progressDialog.setTitle(getResources().getString(R.string.processing));
			progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
			// Not cancelable, so the user cannot close it while images are still being written.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground has handled all six slots.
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
