/*
 * Asks the user to confirm an image effect and then applies it to up to six images in the
 * background. onCreateDialog reads the effect index and name from the fragment arguments, and its
 * OK button starts ThemeImageApplyTask. That task shows a progress dialog, takes six source paths
 * from a theme folder or from stored preferences, and passes each existing file to applyEffect,
 * which filters and saves the bitmap and records the saved path in SharedPreferences. applyEffect
 * relies on activity from onAttach and on appName and prefs from onCreateDialog, so the task must
 * only run after both. Index 0 skips filtering and copies the source paths straight into the
 * output keys.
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
import app.ui.StorageUtils;

import java.io.File;

public class DeModifiedEffectDialog extends DialogFragment {
    /**
     * Set in onCreateDialog and passed to ImageSaver.saveBitmap with each filtered image.
     */
    public String appName;
    /**
     * Set in onAttach; supplies the context for saving images and for the theme folder lookups in
     * the task.
     */
    public Activity activity;
    /**
     * Default shared preferences, set in onCreateDialog; holds both the source paths read by the
     * task and the output paths it writes.
     */
    public SharedPreferences prefs;



     /**
      * Applies the filter for code effectType, saves the result as outName + "DeModified" (e.g.
      * "inner3DeModified") and stores the saved path under prefName. It reads appName, activity
      * and prefs, so it is only valid after onAttach and onCreateDialog. A code with no filter
      * returns before saving, so prefName keeps its old value.
      */
     public final void applyEffect(int effectType, Bitmap bitmap, String outName,String prefName) {
        // Code 0 is rejected by throwing a NullPointerException, so callers must never pass it.
        if (effectType == 0) {
            throw null;
        }
        // Filters are selected by (effectType - 1); effectType == 1 and unknown values leave the
        // image untouched
        switch (effectType - 1)
        {
            // Worked example: code 2 gives case 1, neon, and code 16 gives case 15, gotham, the
            // highest code with a filter.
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
        String savedPath = ImageSaver.saveBitmap(bitmap, outName+"DeModified",appName,activity);
        // Replaces whatever path prefName held before, so readers of that key see the filtered
        // copy rather than the source.
        EffectType.putString(prefs, prefName,savedPath);
    }

    /**
     * appName and prefs are assigned here rather than in the task because applyEffect reads them
     * on the background thread later.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        appName = getResources().getString(R.string.app_name);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Bundle.getInt returns 0 when "effectindex" is absent, which selects the unfiltered copy
        // path in the task.
        final int effectIndex = getArguments().getInt("effectindex");
        // The title ends with the effect name in single quotes; a missing "effecttype" argument is
        // concatenated as 'null'.
        String message = getResources().getString(R.string.apply_effect) + " '" + getArguments().getString("effecttype") + "'";
        builder.setTitle(message);
        builder.setMessage(getResources().getString(R.string.are_you_sure));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which){
                // A new task is needed on each click because an AsyncTask can execute only once;
                // effectIndex becomes params[0].
                new ThemeImageApplyTask().execute(effectIndex);
            }

        });
        builder.setNegativeButton(R.string.cancel, new DeModifiedDismissListener());
        return builder.create();
    }

    /**
     * Keeps the activity for use off the UI thread, where the task reads it instead of calling
     * getActivity().
     */
    @Override
    public final void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * AsyncTask runs onPreExecute on the UI thread, then doInBackground on a worker thread, then
     * onPostExecute on the UI thread.
     */
    public final class ThemeImageApplyTask extends AsyncTask<Integer, Void, Void>

    {
        /**
         * Built when the task object is constructed, so the fragment must still be attached to an
         * activity at that moment.
         */
        public final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        public ThemeImageApplyTask()
        {
            String str = getResources().getString(R.string.app_name);
        }

        @Override
        public final Void doInBackground(Integer[] params){
            // A missing "themefolder" value counts as "Default", which forces the
            // stored-preference branch below.
            String folderName = prefs.getString("themefolder", "Default");

            String imgPath1=null;
            String imgPath2=null;
            String imgPath3=null;
            String imgPath4=null;
            String imgPath5=null;
            String imgPath6=null;

            // The theme folder is used only when its name differs from "Default" in any letter
            // case and StorageUtils.isDataReady reports it ready; otherwise each slot falls back
            // to its stored default path.
            if(!folderName.equalsIgnoreCase("Default") && StorageUtils.isDataReady(activity.getApplicationContext(),folderName)) {
                // The folder name is appended directly to getBaseDir's result, so any separator
                // between them must come from that result.
                String fullPath = StorageUtils.getBaseDir(activity.getApplicationContext()) + folderName;
                // Each theme folder is expected to hold six files named amazing1 to amazing6,
                // without an extension.
                imgPath1 = fullPath + "/amazing1";
                imgPath2 = fullPath + "/amazing2";
                imgPath3 = fullPath + "/amazing3";
                imgPath4 = fullPath + "/amazing4";
                imgPath5 = fullPath + "/amazing5";
                imgPath6 = fullPath + "/amazing6";
            }else {
                // A slot whose key was never stored stays null and is skipped by both branches
                // below.
                imgPath1= prefs.getString("mprefdefaultimg1", null);
                imgPath2= prefs.getString("mprefdefaultimg2", null);
                imgPath3= prefs.getString("mprefdefaultimg3", null);
                imgPath4= prefs.getString("mprefdefaultimg4", null);
                imgPath5= prefs.getString("mprefdefaultimg5", null);
                imgPath6= prefs.getString("mprefdefaultimg6", null);
            }

            // Index 0 copies the source paths into the output keys unfiltered. Any other index
            // must be valid for EffectType.codes(), which maps it to the code applyEffect
            // expects.
            int effectIndex = params[0];
            if (effectIndex == 0) {
                if (imgPath1!=null) {
                    // Output keys mprefdefaultinner1 to mprefdefaultinner6 pair with source slots
                    // 1 to 6 in order.
                    EffectType.putString(prefs, "mprefdefaultinner1", imgPath1);
                }
                if (imgPath2!=null) {
                    EffectType.putString(prefs, "mprefdefaultinner2", imgPath2);
                }
                if (imgPath3!=null) {
                    EffectType.putString(prefs, "mprefdefaultinner3", imgPath3);
                }
                if (imgPath4!=null) {
                    EffectType.putString(prefs, "mprefdefaultinner4", imgPath4);
                }

                if (imgPath5!=null) {
                    EffectType.putString(prefs, "mprefdefaultinner5", imgPath5);
                }
                if (imgPath6!=null) {
                    EffectType.putString(prefs, "mprefdefaultinner6", imgPath6);
                }
            } else {
                // file and bitmap are reused for each slot; each slot is handled on its own, so
                // one missing file only skips that slot.
                File file=null;
                Bitmap bitmap = null;

                if (imgPath1!=null) {
                    file = new File(imgPath1);
                    // When the file is gone, the slot's output key keeps its previous value.
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // EffectType.codes() is indexed per slot, so an effectIndex outside its
                        // range throws on the first existing file; slot 1 is saved as
                        // "inner1DeModified".
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner1","mprefdefaultinner1");
                    }
                }

                if (imgPath2!=null) {
                    file = new File(imgPath2);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner2","mprefdefaultinner2");
                    }
                }
                if (imgPath3!=null) {
                    file = new File(imgPath3);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner3","mprefdefaultinner3");
                    }
                }

                if (imgPath4!=null) {
                    file = new File(imgPath4);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner4","mprefdefaultinner4");
                    }
                }

                if (imgPath5!=null) {
                    file = new File(imgPath5);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner5","mprefdefaultinner5");
                    }
                }

                if (imgPath6!=null) {
                    file = new File(imgPath6);
                    if(file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        applyEffect(EffectType.codes()[effectIndex], bitmap,"inner6","mprefdefaultinner6");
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
