/*
 * Confirms an image effect with the user and then applies it in the background to up to six images
 * whose paths are stored under innerrealimg1path to innerrealimg6path. The OK button of the dialog
 * built in onCreateDialog starts ImagePathTask with the effect index from the fragment arguments.
 * The task shows a progress dialog, filters each existing source file through applyEffect and
 * writes each saved path to the matching innerimgNpath key. applyEffect depends on activity from
 * onAttach and on appName and prefs from onCreateDialog. Index 0 copies the source paths to the
 * output keys unfiltered; the source keys are never written here, so they remain readable for
 * later runs.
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

public class ModifiedEffectDialog extends DialogFragment {
    /**
     * Assigned in onCreateDialog and handed to ImageSaver.saveBitmap for every filtered image.
     */
    public String appName;
    /**
     * Assigned in onAttach and used as the save context in applyEffect.
     */
    public Activity activity;
    /**
     * Default shared preferences from onCreateDialog; source paths are read from it and output
     * paths written back to it.
     */
    public SharedPreferences prefs;



     /**
      * Applies the filter for code effectType, saves the result as outName + "Modified" (e.g.
      * "inner2Modified") and stores the saved path under prefName. It needs appName, activity and
      * prefs, which are set in onAttach and onCreateDialog. Codes with no filter return without
      * saving.
      */
     public final void applyEffect(int effectType, Bitmap bitmap, String outName,String prefName) {
        // A NullPointerException is thrown for code 0, so callers must not pass it.
        if (effectType == 0) {
            throw null;
        }
        // Filters are selected by (effectType - 1); effectType == 1 and unknown values leave the
        // image untouched
        switch (effectType - 1)
        {
            // Worked example: code 4 gives case 3, oil, and code 10 gives case 9, invert.
            case 1:
                bitmap = EffectFilters.neon(bitmap);
                break;

            case 2:
                bitmap = EffectFilters.gray(bitmap);
                break;

            case 3:
                bitmap = EffectFilters.oil(bitmap);
                break;

            case 4:
                bitmap = EffectFilters.relief(bitmap);
                break;

            case 5:
                bitmap = EffectFilters.sharpen(bitmap);
                break;

            case 6:
                bitmap = EffectFilters.averageBlur(bitmap);
                break;

            case 7:
                bitmap = EffectFilters.pixelate(bitmap);
                break;

            case 8:
                bitmap = EffectFilters.oldTv(bitmap);
                break;

            case 9:
                bitmap = EffectFilters.invert(bitmap);
                break;

            case 10:
                bitmap = EffectFilters.aged(bitmap);
                break;

            case 11:
                bitmap = EffectFilters.light(bitmap);
                break;

            case 12:
                bitmap = EffectFilters.hdr(bitmap);
                break;

            case 13:
                bitmap = EffectFilters.softGlow(bitmap);
                break;

            case 14:
                bitmap = EffectFilters.sketch(bitmap);
                break;

            case 15:
                bitmap = EffectFilters.gotham(bitmap);
                break;
            default:
                return;
        }
        String savedPath = ImageSaver.saveBitmap(bitmap, outName+"Modified",appName,activity);
        // Overwrites the previous output path for this slot with the newly saved file.
        EffectType.putString(prefs, prefName,savedPath);
    }

    /**
     * Must run before the task starts, since applyEffect on the worker thread reads appName and
     * prefs set here.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        appName = getResources().getString(R.string.app_name);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A missing "effectindex" argument reads as 0 and so selects the unfiltered restore in the
        // task.
        final int effectIndex = getArguments().getInt("effectindex");
        // The effect name is shown in single quotes; an absent "effecttype" appears as 'null'.
        String message = getResources().getString(R.string.apply_effect) + " '" + getArguments().getString("effecttype") + "'";

        builder.setTitle(message);
        builder.setMessage(getResources().getString(R.string.are_you_sure));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which){

                        // Each click creates a new task because an AsyncTask instance executes
                        // only once; effectIndex arrives as params[0].
                        new ImagePathTask().execute(effectIndex);

                }

            });
            builder.setNegativeButton(R.string.cancel, new ModifiedDismissListener());
        return builder.create();
    }

    /**
     * The stored activity lets the background code use a context without calling getActivity() off
     * the UI thread.
     */
    @Override
    public final void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * onPreExecute runs on the UI thread, doInBackground on a worker thread, and onPostExecute
     * back on the UI thread.
     */
    public final class ImagePathTask extends AsyncTask<Integer, Void, Void>

    {
        /**
         * Created together with the task, so the fragment must be attached when the task is
         * constructed.
         */
        public final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        public ImagePathTask()
        {
            String str = getResources().getString(R.string.app_name);
        }

        @Override
        public final Void doInBackground(Integer[] params){
            // Source slots come only from preferences; a slot never stored is null and is skipped
            // in both branches.
            String imgPath1= prefs.getString("innerrealimg1path", null);
            String imgPath2= prefs.getString("innerrealimg2path", null);
            String imgPath3= prefs.getString("innerrealimg3path", null);
            String imgPath4= prefs.getString("innerrealimg4path", null);
            String imgPath5= prefs.getString("innerrealimg5path", null);
            String imgPath6= prefs.getString("innerrealimg6path", null);

            // Index 0 restores the source paths unfiltered. Other indexes must be valid for
            // EffectType.codes(), which converts them to applyEffect codes.
            int effectIndex = params[0];
            if (effectIndex == 0) {
                if (imgPath1!=null) {
                    // Slot N's source key innerrealimgNpath is copied to output key innerimgNpath,
                    // e.g. innerrealimg1path to innerimg1path.
                    EffectType.putString(prefs, "innerimg1path", imgPath1);
                }
                if (imgPath2!=null) {
                    EffectType.putString(prefs, "innerimg2path", imgPath2);
                }
                if (imgPath3!=null) {
                    EffectType.putString(prefs, "innerimg3path", imgPath3);
                }
                if (imgPath4!=null) {
                    EffectType.putString(prefs, "innerimg4path", imgPath4);
                }

                if (imgPath5!=null) {
                    EffectType.putString(prefs, "innerimg5path", imgPath5);
                }
                if (imgPath6!=null) {
                    EffectType.putString(prefs, "innerimg6path", imgPath6);
                }
            } else {
                // The same file and bitmap variables serve all six slots, which are processed one
                // after another and independently.
                File file=null;
                Bitmap bitmap = null;

                if (imgPath1!=null) {
                    file = new File(imgPath1);
                    // A deleted source file skips this slot and leaves innerimg1path as it was.
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // The codes() lookup runs for every existing file, and an effectIndex past
                        // its length throws here; slot 1 is saved as "inner1Modified".
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner1","innerimg1path");
                    }
                }
                if (imgPath2!=null) {
                    file = new File(imgPath2);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner2","innerimg2path");
                    }
                }
                if (imgPath3!=null) {
                    file = new File(imgPath3);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner3","innerimg3path");
                    }
                }
                if (imgPath4!=null) {
                    file = new File(imgPath4);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner4","innerimg4path");
                    }
                }

                if (imgPath5!=null) {
                    file = new File(imgPath5);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner5","innerimg5path");
                    }
                }

                if (imgPath6!=null) {
                    file = new File(imgPath6);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner6","innerimg6path");
                    }
                }
            }
            return null;
        }
        @Override
        public final void onPostExecute(Void result){
            super.onPostExecute(result);
            try {
                if (progressDialog != null)
                    this.progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // After a rotation the activity that showed the dialog is destroyed and its window
                // removed, so there is nothing left to dismiss.
            }
        }
       @Override
       public final void onPreExecute(){
            this.progressDialog.setTitle(getResources().getString(R.string.processing));
            this.progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            super.onPreExecute();
        }
    }

}
