/*
 * Shows a single-choice list of shapes for the inner cube's six default images. For choices 0 and
 * 1 it saves the choice and runs ApplyDefaultImagesTask; any higher choice goes to the host
 * activity through shapeListener. The task first finds six source paths, either from the current
 * theme folder or from stored preferences. It then handles each path by index: it copies the path,
 * or it transforms the file and saves the result. The output path goes into the matching
 * mprefdefaultinner key. The task reads the fragment's prefs and activity fields, so onAttach and
 * onCreateDialog must have run before it starts.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.StorageUtils;
import listener.CustomShapeListener;
import effect.EffectType;
import image.ImageSaver;
import incredible.apps.amazing.cube.lite.R;

import java.io.File;

public class InnerCubeShapeDialog extends DialogFragment {

    /**
     * Set by casting the host activity in onAttach. It receives every choice of 2 or higher.
     */
    public CustomShapeListener shapeListener;
    /**
     * Default shared preferences, loaded in onCreateDialog. The fragment and the background task
     * both read and write them.
     */
    public SharedPreferences prefs;
    /**
     * Index into R.array.array_shape. It starts from the stored choice and changes on every list
     * tap, but it is only stored when OK is pressed with a value below 2.
     */
    public int selectedShape;
    /**
     * Kept from onAttach. The task uses its application context to locate theme storage and passes
     * it to ImageSaver.saveBitmap.
     */
    public Activity activity;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // If the host does not implement CustomShapeListener, the cast throws, the trace is
        // printed, and shapeListener stays null.
        try {
            shapeListener = (CustomShapeListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to 0 when no choice has been stored, so the first item starts checked.
        selectedShape = prefs.getInt("mprefshapeselectioninnercubedefault", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_image_shape);
        // The current value of selectedShape decides which row starts checked.
        builder.setSingleChoiceItems(R.array.array_shape, selectedShape, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only records the tap. Nothing is written until OK is pressed, so Cancel leaves
                // the stored choice unchanged.
                selectedShape = which;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shapes 0 and 1 are applied here; the others are handed to the host activity.
                if (selectedShape < 2) {
                    // commit() writes synchronously, so the stored choice is in place before the
                    // task starts.
                    prefs.edit().putInt("mprefshapeselectioninnercubedefault", selectedShape).commit();
                    // The choice dialog closes first, then the task's progress dialog appears in
                    // onPreExecute.
                    dialog.dismiss();
                    // The index is boxed into params[0]; doInBackground uses it to pick the switch
                    // case.
                    new ApplyDefaultImagesTask().execute(selectedShape);
                } else {
                    // On this path the choice is neither stored nor dismissed here; the host takes
                    // over.
                    shapeListener.onCustomShapeSelected();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DismissClickListener());
        return builder.create();

    }

    /**
     * Builds new inner-cube default images off the main thread while a non-cancelable progress
     * dialog is shown. It must be created and executed on the main thread while the fragment is
     * attached, because the constructor calls getActivity() and getResources().
     */
    public final class ApplyDefaultImagesTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute.
         */
        public final ProgressDialog progressDialog;
        /**
         * App name resolved once on the main thread and passed to every saveBitmap call.
         */
        public final String appName;

        public ApplyDefaultImagesTask() {
            progressDialog = new ProgressDialog(getActivity());
            appName = getResources().getString(R.string.app_name);
        }

        @Override
        public final Void doInBackground(Integer... params) {
            // Name of the active theme folder. The literal "Default" means no theme folder is in
            // use.
            String theme = prefs.getString("themefolder", "Default");
            String defaultImage1 = null, defaultImage2 = null, defaultImage3 = null, defaultImage4 = null, defaultImage5 = null, defaultImage6 = null;
            // Theme files are used only when a non-default theme is set and StorageUtils reports
            // its data ready. Otherwise the stored default image paths are used.
            if (!theme.equalsIgnoreCase("Default") && StorageUtils.isDataReady(activity.getApplicationContext(), theme)) {

                // The base dir and theme name are joined with no separator. For theme "Ocean", the
                // first path is the base dir string followed directly by "Ocean/amazing1".
                String themeDirPath = StorageUtils.getBaseDir(activity.getApplicationContext()) + theme;
                defaultImage1 = themeDirPath + "/amazing1";
                defaultImage2 = themeDirPath + "/amazing2";
                defaultImage3 = themeDirPath + "/amazing3";
                defaultImage4 = themeDirPath + "/amazing4";
                defaultImage5 = themeDirPath + "/amazing5";
                defaultImage6 = themeDirPath + "/amazing6";

            } else {

                // Any of these six may be null when nothing is stored under its key; that slot is
                // then skipped in every case.
                defaultImage1 = prefs.getString("mprefdefaultimg1", null);
                defaultImage2 = prefs.getString("mprefdefaultimg2", null);
                defaultImage3 = prefs.getString("mprefdefaultimg3", null);
                defaultImage4 = prefs.getString("mprefdefaultimg4", null);
                defaultImage5 = prefs.getString("mprefdefaultimg5", null);
                defaultImage6 = prefs.getString("mprefdefaultimg6", null);

            }

            // params[0] is the shape index from the list. A value outside 0 to 5 matches no case,
            // and nothing is written.
            switch (params[0]) {
                // Plain shape: each source path is copied unchanged into its inner key, and no
                // file is read or created.
                case 0:
                    if (defaultImage1 != null) {
                        EffectType.putString(prefs, "mprefdefaultinner1", defaultImage1);
                    }
                    if (defaultImage2 != null) {
                        EffectType.putString(prefs, "mprefdefaultinner2", defaultImage2);
                    }
                    if (defaultImage3 != null) {
                        EffectType.putString(prefs, "mprefdefaultinner3", defaultImage3);
                    }
                    if (defaultImage4 != null) {
                        EffectType.putString(prefs, "mprefdefaultinner4", defaultImage4);
                    }
                    if (defaultImage5 != null) {
                        EffectType.putString(prefs, "mprefdefaultinner5", defaultImage5);
                    }
                    if (defaultImage6 != null) {
                        EffectType.putString(prefs, "mprefdefaultinner6", defaultImage6);
                    }
                    break;
                // Bordered shape: each existing source file gets a border added, is saved as a new
                // bitmap, and the saved path is stored in its slot.
                case 1:
                    // Read once for all six images. When unset, the defaults are a size of 10,
                    // blue, and a corner value of 0.
                    int borderSize = prefs.getInt("bordersizeinnercubedefault", 10);
                    int borderColor = prefs.getInt("innerBorderColordefault", Color.BLUE);
                    int corner = prefs.getInt("cornersizeinnerwithborderdefault", 0);
                    if (defaultImage1 != null) {
                        // Only a path that points to an existing file is transformed. A missing
                        // file leaves that slot's earlier path in place.
                        File defaultFile1 = new File(defaultImage1);
                        if (defaultFile1.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.addBorder(defaultFile1, borderSize, borderColor, corner);
                            // Each slot has a fixed output name, for example inner1DeModified for
                            // slot 1, so running the task again produces the same name for the
                            // same slot.
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner1", imagePath);
                        }
                    }
                    if (defaultImage2 != null) {
                        File defaultFile2 = new File(defaultImage2);
                        if (defaultFile2.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.addBorder(defaultFile2, borderSize, borderColor, corner);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner2", imagePath);
                        }
                    }
                    if (defaultImage3 != null) {
                        File defaultFile3 = new File(defaultImage3);
                        if (defaultFile3.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.addBorder(defaultFile3, borderSize, borderColor, corner);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner3", imagePath);
                        }

                    }
                    if (defaultImage4 != null) {
                        File defaultFile4 = new File(defaultImage4);
                        if (defaultFile4.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.addBorder(defaultFile4, borderSize, borderColor, corner);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner4", imagePath);
                        }
                    }
                    if (defaultImage5 != null) {
                        File defaultFile5 = new File(defaultImage5);
                        if (defaultFile5.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.addBorder(defaultFile5, borderSize, borderColor, corner);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner5", imagePath);
                        }
                    }
                    if (defaultImage6 != null) {
                        File defaultFile6 = new File(defaultImage6);
                        if (defaultFile6.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.addBorder(defaultFile6, borderSize, borderColor, corner);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner6DeModified", appName, activity);
                            // The sixth slot is written with a direct synchronous commit rather
                            // than through EffectType.putString.
                            prefs.edit().putString("mprefdefaultinner6", imagePath).commit();

                        } else {
                            // Returning here ends the task the same way the break below does,
                            // because nothing follows the switch except the final return.
                            return null;
                        }
                    } else {
                        return null;
                    }
                    break;
                // Same per-slot steps as case 1, but each file goes through
                // ImageSaver.roundCorners and no border settings are read.
                case 2:
                    if (defaultImage1 != null) {
                        File defaultFile1 = new File(defaultImage1);
                        if (defaultFile1.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.roundCorners(defaultFile1);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner1", imagePath);
                        }
                    }
                    if (defaultImage2 != null) {
                        File defaultFile2 = new File(defaultImage2);
                        if (defaultFile2.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.roundCorners(defaultFile2);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner2", imagePath);
                        }
                    }
                    if (defaultImage3 != null) {
                        File defaultFile3 = new File(defaultImage3);
                        if (defaultFile3.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.roundCorners(defaultFile3);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner3", imagePath);
                        }
                    }
                    if (defaultImage4 != null) {
                        File defaultFile4 = new File(defaultImage4);
                        if (defaultFile4.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.roundCorners(defaultFile4);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner4", imagePath);
                        }
                    }
                    if (defaultImage5 != null) {
                        File defaultFile5 = new File(defaultImage5);
                        if (defaultFile5.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.roundCorners(defaultFile5);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner5", imagePath);
                        }
                    }
                    if (defaultImage6 != null) {
                        File defaultFile6 = new File(defaultImage6);
                        if (defaultFile6.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.roundCorners(defaultFile6);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner6DeModified", appName, activity);
                            prefs.edit().putString("mprefdefaultinner6", imagePath).commit();

                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                    break;
                // Same per-slot steps, with each image passed through ImageSaver.cropCircle.
                case 3:
                    if (defaultImage1 != null) {
                        File defaultFile1 = new File(defaultImage1);
                        if (defaultFile1.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.cropCircle(defaultFile1);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner1", imagePath);
                        }
                    }
                    if (defaultImage2 != null) {
                        File defaultFile2 = new File(defaultImage2);
                        if (defaultFile2.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.cropCircle(defaultFile2);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner2", imagePath);
                        }
                    }
                    if (defaultImage3 != null) {
                        File defaultFile3 = new File(defaultImage3);
                        if (defaultFile3.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.cropCircle(defaultFile3);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner3", imagePath);
                        }
                    }
                    if (defaultImage4 != null) {
                        File defaultFile4 = new File(defaultImage4);
                        if (defaultFile4.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.cropCircle(defaultFile4);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner4", imagePath);
                        }
                    }
                    if (defaultImage5 != null) {
                        File defaultFile5 = new File(defaultImage5);
                        if (defaultFile5.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.cropCircle(defaultFile5);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner5", imagePath);
                        }
                    }
                    if (defaultImage6 != null) {
                        File defaultFile6 = new File(defaultImage6);
                        if (defaultFile6.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.cropCircle(defaultFile6);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner6DeModified", appName, activity);
                            prefs.edit().putString("mprefdefaultinner6", imagePath).commit();
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                    break;
                // Same per-slot steps, with each image passed through ImageSaver.applyVignette.
                case 4:
                    if (defaultImage1 != null) {
                        File defaultFile1 = new File(defaultImage1);
                        if (defaultFile1.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyVignette(defaultFile1);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner1", imagePath);
                        }
                    }
                    if (defaultImage2 != null) {
                        File defaultFile2 = new File(defaultImage2);
                        if (defaultFile2.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyVignette(defaultFile2);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner2", imagePath);
                        }
                    }
                    if (defaultImage3 != null) {
                        File defaultFile3 = new File(defaultImage3);
                        if (defaultFile3.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyVignette(defaultFile3);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner3", imagePath);
                        }
                    }
                    if (defaultImage4 != null) {
                        File defaultFile4 = new File(defaultImage4);
                        if (defaultFile4.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyVignette(defaultFile4);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner4", imagePath);
                        }
                    }
                    if (defaultImage5 != null) {
                        File defaultFile5 = new File(defaultImage5);
                        if (defaultFile5.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyVignette(defaultFile5);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner5", imagePath);
                        }
                    }
                    if (defaultImage6 != null) {
                        File defaultFile6 = new File(defaultImage6);
                        if (defaultFile6.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyVignette(defaultFile6);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner6DeModified", appName, activity);
                            prefs.edit().putString("mprefdefaultinner6", imagePath).commit();

                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                    break;
                // Same per-slot steps, with each image passed through ImageSaver.applyFrame.
                case 5:
                    if (defaultImage1 != null) {
                        File defaultFile1 = new File(defaultImage1);
                        if (defaultFile1.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyFrame(defaultFile1);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner1", imagePath);
                        }
                    }
                    if (defaultImage2 != null) {
                        File defaultFile2 = new File(defaultImage2);
                        if (defaultFile2.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyFrame(defaultFile2);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner2", imagePath);
                        }
                    }
                    if (defaultImage3 != null) {
                        File defaultFile3 = new File(defaultImage3);
                        if (defaultFile3.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyFrame(defaultFile3);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner3", imagePath);
                        }
                    }
                    if (defaultImage4 != null) {
                        File defaultFile4 = new File(defaultImage4);
                        if (defaultFile4.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyFrame(defaultFile4);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner4", imagePath);
                        }
                    }
                    if (defaultImage5 != null) {
                        File defaultFile5 = new File(defaultImage5);
                        if (defaultFile5.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyFrame(defaultFile5);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultinner5", imagePath);
                        }
                    }
                    if (defaultImage6 != null) {
                        File defaultFile6 = new File(defaultImage6);
                        if (defaultFile6.exists()) {
                            Bitmap defaultImageBitmap = ImageSaver.applyFrame(defaultFile6);
                            String imagePath = ImageSaver.saveBitmap(defaultImageBitmap, "inner6DeModified", appName, activity);
                            prefs.edit().putString("mprefdefaultinner6", imagePath).commit();

                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                    break;
            }

            // The Void result carries no information. The preference writes made above are the
            // only output.
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // After a rotation the activity that showed the dialog is destroyed and its window
                // removed, so there is nothing left to dismiss.
            }
        }

        @Override
        public final void onPreExecute() {
            progressDialog.setTitle(getResources().getString(R.string.processing));
            progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
