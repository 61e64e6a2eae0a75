/*
 * Asks the user to confirm applying the theme named by the themename and themefolder arguments. On
 * OK it saves the folder to default shared preferences, calls applyListener if one is set, then
 * runs ApplyThemeTask. On a background thread the task resolves six image paths and stores each as
 * both an inner and an outer preference through EffectType.putString. Paths come from the theme
 * folder under StorageUtils' base dir when its data is ready and the folder isn't Default;
 * otherwise they come from six stored default-image preferences.
 */
package app.themes;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.StorageUtils;
import incredible.apps.amazing.cube.lite.R;
import effect.EffectType;

/**
 * Theme apply dialog.
 */
public class ThemePreviewDialog extends DialogFragment {

    /**
     * Set in onCreateDialog and read by the task, so the task relies on the dialog having been
     * created.
     */
    public SharedPreferences prefs;

    /**
     * Optional; when null the OK click skips the callback but still applies the theme.
     */
    public ApplyListener applyListener;

    /**
     * Kept from onAttach for doInBackground, which uses it to reach the application context.
     */
    public Activity activity;

    @Override public final Dialog onCreateDialog(Bundle savedInstanceState) {

        String appName = getResources().getString(R.string.app_name);

        // Simply to get preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext());

        // Dialog builder style
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Folder name passed to dialog
        final String folderName = getArguments().getString("themefolder");
        // Theme name as argument
        String themeNameTitle = getArguments().getString("themename");
        // Default title
        String title = getResources().getString(R.string.apply_theme);
        // Add theme name to title
        title = title + " '" + themeNameTitle + "'";

        // Prepare our Dialog text
        builder.setTitle(title);
        builder.setMessage(getResources().getString(R.string.are_you_sure_theme));

        // positive button
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();

                // commit writes synchronously, so the folder is saved before the listener and the
                // task run.
                editor.putString("themefolder", folderName).commit();

                if (applyListener != null) {
                    applyListener.onApply();
                }
                // A new task is made per click because an AsyncTask instance can execute only
                // once.
                ApplyThemeTask task = new ApplyThemeTask();
                task.execute(new String[]{folderName});
            }
        });

        // Negative button dismisses the dialog
        builder.setNegativeButton(R.string.cancel, new DismissClickListener());

        return builder.create();
    }

    @Override public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Used by the cancel button to close the dialog without changing anything.
     */
    public static final class DismissClickListener implements DialogInterface.OnClickListener {
        @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    // Task that applies the theme
    public final class ApplyThemeTask extends AsyncTask {

        /**
         * Built in the constructor from getActivity(), so the task must be created while the
         * fragment is attached.
         */
        public final ProgressDialog progressDialog;

        public ApplyThemeTask() {
            progressDialog = new ProgressDialog(getActivity());
            getResources().getString(R.string.app_name);
        }

        /**
         * Runs on the UI thread before the background work; the dialog can't be cancelled, so it
         * stays up until onPostExecute.
         */
        @Override public final void onPreExecute() {
            progressDialog.setTitle(getResources().getString(R.string.processing));
            progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Only the first parameter is read, the theme folder name.
         */
        @Override public final Object doInBackground(Object[] params) {

            // The cast works because execute receives the String array itself as its varargs
            // array.
            String[] folderNames = (String[]) params;

            // The test ignores case, so a folder named default or DEFAULT also takes the default
            // branch.
            boolean isDefaultFolder = folderNames[0].equalsIgnoreCase("Default");

            String filePath1;
            String filePath2;
            String filePath3;
            String filePath4;
            String filePath5;
            String filePath6;

            // Example: folder Ocean with its data ready gives paths from getBaseDir's value
            // followed by Ocean/amazing1 through Ocean/amazing6; no separator is added between the
            // base dir and the folder name.
            if (!isDefaultFolder && StorageUtils.isDataReady(activity.getApplicationContext(),
                    folderNames[0])) {
                String baseDir =
                        StorageUtils.getBaseDir(activity.getApplicationContext()) + folderNames[0];
                filePath1 = baseDir + "/amazing1";
                filePath2 = baseDir + "/amazing2";
                filePath3 = baseDir + "/amazing3";
                filePath4 = baseDir + "/amazing4";
                filePath5 = baseDir + "/amazing5";
                filePath6 = baseDir + "/amazing6";
            } else {
                // Apply default theme
                filePath1 = prefs.getString("mprefdefaultimg1", null);
                filePath2 = prefs.getString("mprefdefaultimg2", null);
                filePath3 = prefs.getString("mprefdefaultimg3", null);
                filePath4 = prefs.getString("mprefdefaultimg4", null);
                filePath5 = prefs.getString("mprefdefaultimg5", null);
                filePath6 = prefs.getString("mprefdefaultimg6", null);
            }

            // Apply inner and outer images
            if (filePath1 != null) {
                EffectType.putString(prefs, "mprefdefaultinner1", filePath1);
                EffectType.putString(prefs, "mprefdefaultOuter1", filePath1);
            }

            if (filePath2 != null) {
                EffectType.putString(prefs, "mprefdefaultinner2", filePath2);
                EffectType.putString(prefs, "mprefdefaultOuter2", filePath2);
            }
            if (filePath3 != null) {
                EffectType.putString(prefs, "mprefdefaultinner3", filePath3);
                EffectType.putString(prefs, "mprefdefaultOuter3", filePath3);
            }

            if (filePath4 != null) {
                EffectType.putString(prefs, "mprefdefaultinner4", filePath4);
                EffectType.putString(prefs, "mprefdefaultOuter4", filePath4);
            }
            if (filePath5 != null) {
                EffectType.putString(prefs, "mprefdefaultinner5", filePath5);
                EffectType.putString(prefs, "mprefdefaultOuter5", filePath5);
            }
            if (filePath6 != null) {
                EffectType.putString(prefs, "mprefdefaultinner6", filePath6);
                EffectType.putString(prefs, "mprefdefaultOuter6", filePath6);
            }

            return null;
        }

        /**
         * Runs on the UI thread after the preferences are written, closing the progress dialog.
         */
        @Override public final void onPostExecute(Object result) {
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
