/*
 * Lets the user choose a shape effect for the six inner cube images and then applies it.
 * onCreateDialog reads the last saved shape index from the default SharedPreferences and shows it
 * as a single-choice list. The index is tracked in selectedShape while the user taps, and the
 * positive button either starts ImageConvertTask or passes the choice to the host activity.
 * ImageConvertTask shows a progress dialog on the UI thread and reads the six original image paths
 * from the same preferences. In the background it writes one processed path per slot back into
 * them, then closes the progress dialog.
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

import listener.CustomShapeListener;
import effect.EffectType;
import image.ImageSaver;

import incredible.apps.amazing.cube.lite.R;

import java.io.File;

/**
 * The host activity is kept from onAttach and the preferences from onCreateDialog, and the
 * background task reads both later, so onCreateDialog must run before the task starts.
 */
public class ShapeDialogFragment2 extends DialogFragment {

    /**
     * Index into R.array.array_shape; it starts as the saved preference value and changes on every
     * tap in the list.
     */
    public int selectedShape;
    /**
     * Kept so ImageConvertTask can pass it to ImageSaver.saveBitmap from its background thread.
     */
    public Activity activity;
    /**
     * Set in onCreateDialog; the positive button and ImageConvertTask both read and write it.
     */
    public SharedPreferences prefs;

    /**
     * Null when the host activity does not implement CustomShapeListener.
     */
    public CustomShapeListener listener;

    @Override
    public final void onAttach(final Activity activity) {
        // The superclass call comes first, as the framework requires, before the activity is
        // stored.
        super.onAttach(activity);
        this.activity = activity;
        // A ClassCastException here is caught and only printed, so attaching never fails; listener
        // simply remains null.
        try {
            listener = (CustomShapeListener) activity;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle) {
        // Uses the default preferences of the current activity, the same store ImageConvertTask
        // reads its image paths from.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no saved value the list starts at index 0, so a first-time user sees the first
        // shape already checked.
        selectedShape = prefs.getInt("mprefshapeselectioninnercube", 0);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_image_shape);
        // Passing selectedShape as the checked item makes the dialog reopen on the last saved
        // choice.
        builder.setSingleChoiceItems(R.array.array_shape, selectedShape, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                // Only records the tap; nothing is saved or processed until the positive button is
                // pressed.
                selectedShape = which;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                // The first two shapes are applied here; the others are handed to the host activity.
                if (selectedShape < 2) {
                    // The index is written with commit, synchronously on the UI thread, so it is
                    // stored before the dialog closes and the task begins. For indices 2 and above
                    // this key is not written in this class.
                    prefs.edit().putInt("mprefshapeselectioninnercube", selectedShape).commit();
                    // Dismissed before the task starts, so the shape list is gone when the
                    // progress dialog appears.
                    dialogInterface.dismiss();
                    // Passes the chosen index as the task's single parameter; from this button it
                    // is always 0 or 1.
                    new ImageConvertTask().execute(selectedShape);
                } else {
                    // Leaves the rest of the choice, including any saving, to the host activity
                    // through CustomShapeListener.
                    listener.onCustomShapeSelected();
                }
            }
        });
        // Cancel writes nothing to the preferences, so the saved shape stays as it was.
        builder.setNegativeButton(R.string.cancel, new DismissClickListener());

        // The builder is only configured above; the dialog is built and returned here for
        // DialogFragment to show.
        return builder.create();
    }

    /**
     * Inner, non-static class, so it reads prefs, activity and the fragment's resources directly.
     * Its field initializers run when the task is constructed, which is on the UI thread inside
     * the positive button's click handler.
     */
    public final class ImageConvertTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Built with getActivity() when the task is created, because it has to exist before
         * onPreExecute shows it.
         */
        public final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Read once, at construction, for use as the appName argument of every saveBitmap call.
         */
        public final String appName = getResources().getString(R.string.app_name);

        // Rebuilds the six inner cube images from their original files for the given shape.
        @Override
        public final Void doInBackground(Integer... params) {
            // Only the first parameter is read; execute is called with exactly one index.
            final int shapeIndex = params[0];
            // The innerrealimgNpath keys hold the source images and are only read here. Results
            // always go to the separate innerimgNpath keys, so each run starts again from the
            // unmodified files.
            final String image1Path = prefs.getString("innerrealimg1path", null);
            final String image2Path = prefs.getString("innerrealimg2path", null);
            final String image3Path = prefs.getString("innerrealimg3path", null);
            final String image4Path = prefs.getString("innerrealimg4path", null);
            final String image5Path = prefs.getString("innerrealimg5path", null);
            final String image6Path = prefs.getString("innerrealimg6path", null);
            // Shape 0 applies no effect. Each stored original path is copied unchanged into its
            // innerimgNpath slot, without checking that the file still exists.
            if (shapeIndex == 0) {
                // A slot with no stored original is skipped and its innerimgNpath value is left as
                // it was.
                if (image1Path != null) {
                    EffectType.putString(prefs, "innerimg1path", image1Path);
                }
                if (image2Path != null) {
                    EffectType.putString(prefs, "innerimg2path", image2Path);
                }
                if (image3Path != null) {
                    EffectType.putString(prefs, "innerimg3path", image3Path);
                }
                if (image4Path != null) {
                    EffectType.putString(prefs, "innerimg4path", image4Path);
                }
                if (image5Path != null) {
                    EffectType.putString(prefs, "innerimg5path", image5Path);
                }
                if (image6Path != null) {
                    EffectType.putString(prefs, "innerimg6path", image6Path);
                }
            } else if (shapeIndex == 1) {
                // Border settings are read once and shared by all six slots. With no saved values
                // this gives a 10-pixel border, Color.BLUE and a corner size of 0.
                final int borderSize = prefs.getInt("bordersizeinnercube", 10);
                final int borderColor = prefs.getInt("innerBorderColor", Color.BLUE);
                final int cornerSize = prefs.getInt("cornersizeinnerwithborder", 0);
                // Each of the six slots follows the same steps: skip a null path, skip a file that
                // no longer exists, otherwise process, save and store the new path.
                if (image1Path != null) {
                    final File file = new File(image1Path);
                    // If the original file has been deleted, the slot's previous innerimgNpath
                    // value is kept, not cleared.
                    if (file.exists()) {
                        // Builds a new bitmap from the file on disk with the border settings read
                        // above.
                        final Bitmap bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                        // Each slot saves under its own fixed name, inner1Modified through
                        // inner6Modified, so slots never share an output name.
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner1Modified", appName, activity);
                        // The path returned by saveBitmap, not the original, becomes the slot's
                        // image path, and this is what the cube reads after the task finishes.
                        EffectType.putString(prefs, "innerimg1path", savedPath);
                    }
                }
                if (image2Path != null) {
                    final File file = new File(image2Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", savedPath);
                    }
                }
                if (image3Path != null) {
                    final File file = new File(image3Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", savedPath);
                    }
                }
                if (image4Path != null) {
                    final File file = new File(image4Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", savedPath);
                    }
                }
                if (image5Path != null) {
                    final File file = new File(image5Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", savedPath);
                    }
                }
                if (image6Path != null) {
                    final File file = new File(image6Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.addBorder(file, borderSize, borderColor, cornerSize);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", savedPath);
                    }
                }
            } else if (shapeIndex == 2) {
                // Shapes 2 to 5 use the same per-slot steps as shape 1, each with a
                // single-argument ImageSaver call: 2 rounds the corners, 3 crops to a circle, 4
                // adds a vignette and 5 adds a frame.
                if (image1Path != null) {
                    final File file = new File(image1Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.roundCorners(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner1Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg1path", savedPath);
                    }
                }
                if (image2Path != null) {
                    final File file = new File(image2Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.roundCorners(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", savedPath);
                    }
                }
                if (image3Path != null) {
                    final File file = new File(image3Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.roundCorners(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", savedPath);
                    }
                }
                if (image4Path != null) {
                    final File file = new File(image4Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.roundCorners(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", savedPath);
                    }
                }
                if (image5Path != null) {
                    final File file = new File(image5Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.roundCorners(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", savedPath);
                    }
                }
                if (image6Path != null) {
                    final File file = new File(image6Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.roundCorners(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", savedPath);
                    }
                }
            } else if (shapeIndex == 3) {
                // Circle crop, index 3; same null and existence checks and the same output names
                // as the other shapes.
                if (image1Path != null) {
                    final File file = new File(image1Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.cropCircle(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner1Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg1path", savedPath);
                    }
                }
                if (image2Path != null) {
                    final File file = new File(image2Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.cropCircle(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", savedPath);
                    }
                }
                if (image3Path != null) {
                    final File file = new File(image3Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.cropCircle(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", savedPath);
                    }
                }
                if (image4Path != null) {
                    final File file = new File(image4Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.cropCircle(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", savedPath);
                    }
                }
                if (image5Path != null) {
                    final File file = new File(image5Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.cropCircle(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", savedPath);
                    }
                }
                if (image6Path != null) {
                    final File file = new File(image6Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.cropCircle(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", savedPath);
                    }
                }
            } else if (shapeIndex == 4) {
                // Vignette, index 4; each result is stored under the same innerimgNpath key as for
                // the other effects.
                if (image1Path != null) {
                    final File file = new File(image1Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyVignette(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner1Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg1path", savedPath);
                    }
                }
                if (image2Path != null) {
                    final File file = new File(image2Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyVignette(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", savedPath);
                    }
                }
                if (image3Path != null) {
                    final File file = new File(image3Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyVignette(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", savedPath);
                    }
                }
                if (image4Path != null) {
                    final File file = new File(image4Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyVignette(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", savedPath);
                    }
                }
                if (image5Path != null) {
                    final File file = new File(image5Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyVignette(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", savedPath);
                    }
                }
                if (image6Path != null) {
                    final File file = new File(image6Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyVignette(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", savedPath);
                    }
                }
            } else if (shapeIndex == 5) {
                // Frame, index 5; any index outside 0 to 5 matches no branch, and the task
                // finishes without changing a preference.
                if (image1Path != null) {
                    final File file = new File(image1Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyFrame(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner1Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg1path", savedPath);
                    }
                }
                if (image2Path != null) {
                    final File file = new File(image2Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyFrame(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", savedPath);
                    }
                }
                if (image3Path != null) {
                    final File file = new File(image3Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyFrame(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", savedPath);
                    }
                }
                if (image4Path != null) {
                    final File file = new File(image4Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyFrame(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", savedPath);
                    }
                }
                if (image5Path != null) {
                    final File file = new File(image5Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyFrame(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", savedPath);
                    }
                }
                if (image6Path != null) {
                    final File file = new File(image6Path);
                    if (file.exists()) {
                        final Bitmap bitmap = ImageSaver.applyFrame(file);
                        final String savedPath = ImageSaver.saveBitmap(bitmap, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", savedPath);
                    }
                }
            }

            // The result type is Void, so null is the only value to return; onPostExecute ignores
            // it.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns, including when no slot was changed.
         */
        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Closing the progress dialog is the only work done here; nothing else is
                // refreshed by this class.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // After a rotation the activity that showed the dialog is destroyed and its window
                // removed, so there is nothing left to dismiss.
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the progress dialog is visible for the
         * whole background run.
         */
        @Override
        public final void onPreExecute() {
            progressDialog.setTitle(getResources().getString(R.string.processing));
            progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
            // Not cancelable, so back or an outside tap cannot close it before onPostExecute does.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The superclass call comes after show; no other setup is done in this method.
            super.onPreExecute();
        }
    }
}
