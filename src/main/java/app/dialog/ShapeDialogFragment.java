/*
 * Shows a single-choice list of image shapes. On OK it does one of two things: it saves the choice
 * and starts a background task that rewrites the six outer image paths, or it hands the choice to
 * the host activity through CustomShapeListener. The task first resolves six source paths, either
 * from a ready theme folder or from saved preferences. For the chosen index it then copies each
 * path as is, or applies an effect to each file that exists, saves the result and stores the new
 * path under mprefdefaultOuter1 to mprefdefaultOuter6. The task reads the fragment's activity and
 * prefs fields, so onAttach and onCreateDialog must both run before it is created. A
 * non-cancelable progress dialog is shown from onPreExecute until onPostExecute.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import listener.CustomShapeListener;
import effect.EffectType;
import app.ui.StorageUtils;
import image.ImageSaver;

import incredible.apps.amazing.cube.lite.R;

import java.io.File;

/**
 * The host activity is expected to implement CustomShapeListener, which is needed for the OK
 * branch that does not run the shape task.
 */
public class ShapeDialogFragment extends DialogFragment {
    
    /**
     * Set in onAttach. The background task later reads it for the application context and passes
     * it as the context to ImageSaver.saveBitmap.
     */
    public Activity activity;
    /**
     * The host activity cast to CustomShapeListener. It is told through onCustomShapeSelected when
     * OK is pressed with an index of 2 or more.
     */
    public CustomShapeListener listener;
    /**
     * Default shared preferences, assigned in onCreateDialog. ApplyShapeTask reads and writes
     * through this field, so a task must only be created after the dialog has been built.
     */
    public SharedPreferences prefs;
    
    /**
     * Index into R.array.array_shape. It starts from the saved value and follows each tap on a
     * list item, but it is written back to preferences only when OK is pressed with an index below
     * 2.
     */
    public int selectedShape;
    
    @Override
    public final void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // When the activity does not implement CustomShapeListener, the cast throws, the stack
        // trace is printed and listener keeps its previous value, which is null on a new fragment.
        try {
            listener = (CustomShapeListener) activity;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds the shape chooser. The list and the OK handler both work through the selectedShape
     * field.
     */
    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the last saved choice, with the first item as the default. For example, a
        // stored 1 opens the list with the second item checked.
        selectedShape = prefs.getInt("mprefshapeselectionoutercubedefault", 0);
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_image_shape);
        // Tapping an item only updates selectedShape; nothing is saved until OK is pressed.
        builder.setSingleChoiceItems(R.array.array_shape, selectedShape, (dialog, which) -> selectedShape = which);
        // Runs on the UI thread when OK is pressed, and the branch depends only on the last tapped
        // index.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // For example, index 1 is committed, the chooser dismissed and the task run with 1.
            // Index 2 skips both the save and the task and goes to onCustomShapeSelected.
            if (selectedShape < 2) {
                prefs.edit().putInt("mprefshapeselectionoutercubedefault", selectedShape).commit();
                dialog.dismiss();
                // A new task object is needed for each press, because an AsyncTask instance can be
                // executed only once. The index reaches doInBackground as args[0].
                new ApplyShapeTask().execute(selectedShape);
            } else {
                // Relies on onAttach having stored a listener for this activity.
                listener.onCustomShapeSelected();
            }
        });
        // Cancel only closes the dialog, so any index tapped before it is discarded.
        builder.setNegativeButton(R.string.cancel, new DismissListener());
        return builder.create();
    }
    
    /**
     * A non-static inner task, so it can use the fragment's prefs, activity and resources. It is
     * created and executed from the OK handler on the UI thread.
     */
    public final class ApplyShapeTask extends AsyncTask<Integer, Void, Void> {
        
        /**
         * Created against the fragment's activity in the constructor, shown in onPreExecute and
         * dismissed in onPostExecute.
         */
        public final ProgressDialog progressDialog;
        /**
         * The application name, resolved once on the UI thread and passed to every saveBitmap
         * call.
         */
        public final String appName;
        
        ApplyShapeTask() {
            progressDialog = new ProgressDialog(getActivity());
            appName = getResources().getString(R.string.app_name);
        }
        
        /**
         * Runs on the UI thread before doInBackground. setCancelable(false) keeps the back button
         * from closing the progress dialog while files are being processed.
         */
        @Override
        public final void onPreExecute() {
            progressDialog.setTitle(getResources().getString(R.string.processing));
            progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
        
        /**
         * Works off the UI thread and returns nothing, so every result goes to preferences. The
         * six source paths are resolved first, then args[0] selects how each of them is handled.
         */
        @Override
        public final Void doInBackground(final Integer... args) {
            String dir;
            String imagePath1, imagePath2, imagePath3, imagePath4, imagePath5, imagePath6;
            
            // The theme folder name falls back to Default when none was saved. The comparison
            // ignores case, so DEFAULT also selects the saved default images.
            final String themeFolder = prefs.getString("themefolder", "Default");
            // A named theme is used only when StorageUtils.isDataReady accepts it; otherwise the
            // six saved default image paths are read instead.
            if (!themeFolder.equalsIgnoreCase("Default") && StorageUtils.isDataReady(activity.getApplicationContext(), themeFolder)) {
                // The folder name is appended directly to the base directory, and the images are
                // amazing1 to amazing6 inside it. For example, a folder Beach gives imagePath3 as
                // the base directory followed by Beach/amazing3. These paths are never null, but
                // the files may not exist.
                dir = StorageUtils.getBaseDir(activity.getApplicationContext()) + themeFolder;
                imagePath1 = dir + "/amazing1";
                imagePath2 = dir + "/amazing2";
                imagePath3 = dir + "/amazing3";
                imagePath4 = dir + "/amazing4";
                imagePath5 = dir + "/amazing5";
                imagePath6 = dir + "/amazing6";
            } else {
                // Any of these can be null when that image was never saved. Every branch below
                // skips a null path.
                imagePath4 = prefs.getString("mprefdefaultimg4", null);
                imagePath5 = prefs.getString("mprefdefaultimg5", null);
                imagePath6 = prefs.getString("mprefdefaultimg6", null);
                imagePath1 = prefs.getString("mprefdefaultimg1", null);
                imagePath2 = prefs.getString("mprefdefaultimg2", null);
                imagePath3 = prefs.getString("mprefdefaultimg3", null);
            }
            
            // Shared by all branches and overwritten for each image, so only the last bitmap
            // produced stays referenced.
            Bitmap bitmap = null;
            File file;
            // args[0] is unboxed here, so execute must be given at least one argument. From the OK
            // button only 0 or 1 arrive. A value outside 0 to 5 matches no case and leaves
            // preferences untouched.
            switch (args[0]) {
                case 0: // Normal
                    // The source paths are stored unchanged, without checking that the files
                    // exist. A null path leaves the previous mprefdefaultOuter value in place.
                    if (imagePath1 != null) {
                        EffectType.putString(prefs, "mprefdefaultOuter1", imagePath1);
                    }
                    if (imagePath2 != null) {
                        EffectType.putString(prefs, "mprefdefaultOuter2", imagePath2);
                    }
                    if (imagePath3 != null) {
                        EffectType.putString(prefs, "mprefdefaultOuter3", imagePath3);
                    }
                    if (imagePath4 != null) {
                        EffectType.putString(prefs, "mprefdefaultOuter4", imagePath4);
                    }
                    if (imagePath5 != null) {
                        EffectType.putString(prefs, "mprefdefaultOuter5", imagePath5);
                    }
                    if (imagePath6 != null) {
                        EffectType.putString(prefs, "mprefdefaultOuter6", imagePath6);
                    }
                    break;
                
                case 1: // Border
                    // Defaults apply when no border settings were saved. For example, 10 for size,
                    // Color.BLUE for colour and 0 for corners.
                    final int borderSize = prefs.getInt("bordersizeoutercubedefault", 10);
                    final int borderColor = prefs.getInt("outerBorderColordefault", Color.BLUE);
                    final int cornerSize = prefs.getInt("cornersizeouterwithborderdefault", 0);
                    
                    // Each image is handled on its own. A null or missing source is skipped and
                    // keeps its old outer path, while the other images are still bordered and
                    // saved. The border size, colour and corner size read above apply to all six.
                    if (imagePath1 != null) {
                        file = new File(imagePath1);
                        if (file.exists()) {
                            bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                            // Each output gets its own name, outer1DeModified to outer6DeModified,
                            // and the string returned by saveBitmap is stored as that image's new
                            // outer path.
                            imagePath1 = ImageSaver.saveBitmap(bitmap, "outer1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter1", imagePath1);
                        }
                    }
                    if (imagePath2 != null) {
                        file = new File(imagePath2);
                        if (file.exists()) {
                            bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                            imagePath1 = ImageSaver.saveBitmap(bitmap, "outer2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter2", imagePath1);
                        }
                    }
                    if (imagePath3 != null) {
                        file = new File(imagePath3);
                        if (file.exists()) {
                            bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                            imagePath1 = ImageSaver.saveBitmap(bitmap, "outer3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter3", imagePath1);
                        }
                    }
                    if (imagePath4 != null) {
                        file = new File(imagePath4);
                        if (file.exists()) {
                            bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                            imagePath1 = ImageSaver.saveBitmap(bitmap, "outer4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter4", imagePath1);
                        }
                    }
                    if (imagePath5 != null) {
                        file = new File(imagePath5);
                        if (file.exists()) {
                            bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                            imagePath1 = ImageSaver.saveBitmap(bitmap, "outer5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter5", imagePath1);
                        }
                    }
                    if (imagePath6 != null) {
                        file = new File(imagePath6);
                        if (file.exists()) {
                            bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                            imagePath6 = ImageSaver.saveBitmap(bitmap, "outer6DeModified", appName, activity);
                            // The sixth path is written with commit, which writes synchronously
                            // before the branch ends.
                            prefs.edit().putString("mprefdefaultOuter6", imagePath6).commit();
                        }
                    }
                    break;
                
                // Cases 2 to 5 follow the same per-image pattern as the border case and differ
                // only in the ImageSaver call that produces the bitmap. None of them reads effect
                // settings from preferences.
                case 2:
                    if (imagePath1 != null) {
                        file = new File(imagePath1);
                        if (file.exists()) {
                            // The result is saved, and the returned path replaces the source path
                            // in the local variable before it is stored.
                            bitmap = ImageSaver.roundCorners(file);
                            imagePath1 = ImageSaver.saveBitmap(bitmap, "outer1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter1", imagePath1);
                        }
                    }
                    if (imagePath2 != null) {
                        file = new File(imagePath2);
                        if (file.exists()) {
                            bitmap = ImageSaver.roundCorners(file);
                            imagePath2 = ImageSaver.saveBitmap(bitmap, "outer2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter2", imagePath2);
                        }
                    }
                    if (imagePath3 != null) {
                        file = new File(imagePath3);
                        if (file.exists()) {
                            bitmap = ImageSaver.roundCorners(file);
                            imagePath3 = ImageSaver.saveBitmap(bitmap, "outer3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter3", imagePath3);
                        }
                    }
                    if (imagePath4 != null) {
                        file = new File(imagePath4);
                        if (file.exists()) {
                            bitmap = ImageSaver.roundCorners(file);
                            imagePath4 = ImageSaver.saveBitmap(bitmap, "outer4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter4", imagePath4);
                        }
                    }
                    if (imagePath5 != null) {
                        file = new File(imagePath5);
                        if (file.exists()) {
                            bitmap = ImageSaver.roundCorners(file);
                            imagePath5 = ImageSaver.saveBitmap(bitmap, "outer5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter5", imagePath5);
                        }
                    }
                    if (imagePath6 != null) {
                        file = new File(imagePath6);
                        if (file.exists()) {
                            bitmap = ImageSaver.roundCorners(file);
                            imagePath6 = ImageSaver.saveBitmap(bitmap, "outer6DeModified", appName, activity);
                            prefs.edit().putString("mprefdefaultOuter6", imagePath6).commit();
                        }
                    }
                    break;
                
                // As in case 2, a source file must exist, and only that image's stored outer path
                // is replaced.
                case 3:
                    if (imagePath1 != null) {
                        file = new File(imagePath1);
                        if (file.exists()) {
                            bitmap = ImageSaver.cropCircle(file);
                            imagePath1 = ImageSaver.saveBitmap(bitmap, "outer1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter1", imagePath1);
                        }
                    }
                    if (imagePath2 != null) {
                        file = new File(imagePath2);
                        if (file.exists()) {
                            bitmap = ImageSaver.cropCircle(file);
                            imagePath2 = ImageSaver.saveBitmap(bitmap, "outer2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter2", imagePath2);
                        }
                    }
                    if (imagePath3 != null) {
                        file = new File(imagePath3);
                        if (file.exists()) {
                            bitmap = ImageSaver.cropCircle(file);
                            imagePath3 = ImageSaver.saveBitmap(bitmap, "outer3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter3", imagePath3);
                        }
                    }
                    if (imagePath4 != null) {
                        file = new File(imagePath4);
                        if (file.exists()) {
                            bitmap = ImageSaver.cropCircle(file);
                            imagePath4 = ImageSaver.saveBitmap(bitmap, "outer4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter4", imagePath4);
                        }
                    }
                    if (imagePath5 != null) {
                        file = new File(imagePath5);
                        if (file.exists()) {
                            bitmap = ImageSaver.cropCircle(file);
                            imagePath5 = ImageSaver.saveBitmap(bitmap, "outer5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter5", imagePath5);
                        }
                    }
                    if (imagePath6 != null) {
                        file = new File(imagePath6);
                        if (file.exists()) {
                            bitmap = ImageSaver.cropCircle(file);
                            imagePath6 = ImageSaver.saveBitmap(bitmap, "outer6DeModified", appName, activity);
                            prefs.edit().putString("mprefdefaultOuter6", imagePath6).commit();
                        }
                    }
                    break;
                
                // Uses ImageSaver.applyVignette. Each result is saved under the same
                // outerNDeModified names as every other effect, so all effects write to the same
                // six output names.
                case 4:
                    if (imagePath1 != null) {
                        file = new File(imagePath1);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyVignette(file);
                            imagePath1 = ImageSaver.saveBitmap(bitmap, "outer1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter1", imagePath1);
                        }
                    }
                    if (imagePath2 != null) {
                        file = new File(imagePath2);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyVignette(file);
                            imagePath2 = ImageSaver.saveBitmap(bitmap, "outer2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter2", imagePath2);
                        }
                    }
                    if (imagePath3 != null) {
                        file = new File(imagePath3);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyVignette(file);
                            imagePath3 = ImageSaver.saveBitmap(bitmap, "outer3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter3", imagePath3);
                        }
                    }
                    if (imagePath4 != null) {
                        file = new File(imagePath4);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyVignette(file);
                            imagePath4 = ImageSaver.saveBitmap(bitmap, "outer4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter4", imagePath4);
                        }
                    }
                    if (imagePath5 != null) {
                        file = new File(imagePath5);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyVignette(file);
                            imagePath5 = ImageSaver.saveBitmap(bitmap, "outer5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter5", imagePath5);
                        }
                    }
                    if (imagePath6 != null) {
                        file = new File(imagePath6);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyVignette(file);
                            imagePath6 = ImageSaver.saveBitmap(bitmap, "outer6DeModified", appName, activity);
                            prefs.edit().putString("mprefdefaultOuter6", imagePath6).commit();
                        }
                    }
                    break;
                
                // Uses ImageSaver.applyFrame on each existing source. Images whose path is null or
                // whose file is missing keep their earlier outer path.
                case 5:
                    if (imagePath1 != null) {
                        file = new File(imagePath1);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyFrame(file);
                            imagePath1 = ImageSaver.saveBitmap(bitmap, "outer1DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter1", imagePath1);
                        }
                    }
                    if (imagePath2 != null) {
                        file = new File(imagePath2);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyFrame(file);
                            imagePath2 = ImageSaver.saveBitmap(bitmap, "outer2DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter2", imagePath2);
                        }
                    }
                    if (imagePath3 != null) {
                        file = new File(imagePath3);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyFrame(file);
                            imagePath3 = ImageSaver.saveBitmap(bitmap, "outer3DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter3", imagePath3);
                        }
                    }
                    if (imagePath4 != null) {
                        file = new File(imagePath4);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyFrame(file);
                            imagePath4 = ImageSaver.saveBitmap(bitmap, "outer4DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter4", imagePath4);
                        }
                    }
                    if (imagePath5 != null) {
                        file = new File(imagePath5);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyFrame(file);
                            imagePath5 = ImageSaver.saveBitmap(bitmap, "outer5DeModified", appName, activity);
                            EffectType.putString(prefs, "mprefdefaultOuter5", imagePath5);
                        }
                    }
                    if (imagePath6 != null) {
                        file = new File(imagePath6);
                        if (file.exists()) {
                            bitmap = ImageSaver.applyFrame(file);
                            imagePath6 = ImageSaver.saveBitmap(bitmap, "outer6DeModified", appName, activity);
                            prefs.edit().putString("mprefdefaultOuter6", imagePath6).commit();
                        }
                    }
                    break;
            }
            // The result is Void; onPostExecute only needs to know that the work has finished.
            return null;
        }
        
        /**
         * Runs on the UI thread after doInBackground returns, and closes the progress dialog.
         */
        @Override
        public final void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // Only IllegalArgumentException is caught; any other exception from dismiss still
            // propagates.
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
