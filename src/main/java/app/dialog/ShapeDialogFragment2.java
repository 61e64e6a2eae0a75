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
 * Lets the user pick an image shape index, stored under "mprefshapeselectioninnercube". Indexes 0
 * and 1 are stored and converted here; higher indexes go to the host activity.
 */
public class ShapeDialogFragment2 extends DialogFragment {

    /**
     * Holds the selected index. It starts from the stored value and changes on every tap before
     * confirmation.
     */
    public int shape;
    /**
     * Set in onAttach and read later from the background task when converted images are saved.
     */
    public Activity activity;
    public SharedPreferences prefs;

    /**
     * Null when the host activity does not implement CustomShapeListener.
     */
    public CustomShapeListener listener;

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // A failed cast is only logged. Attaching still succeeds, and listener keeps its
            // earlier value, which is null on the first attach.
            listener = (CustomShapeListener) activity;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle) {
        // The same preferences instance is read later by ImageConvertTask on a worker thread.
        // SharedPreferences allows that.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to 0 when no shape has been stored yet.
        shape = prefs.getInt("mprefshapeselectioninnercube", 0);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_image_shape);
        builder.setSingleChoiceItems(R.array.array_shape, shape, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                // Only records the tapped index. Nothing is written until the confirming click, so
                // closing the dialog any other way leaves the stored shape unchanged.
                shape = which;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                // The first two shapes are applied here; the others are handed to the host activity.
                if (shape < 2) {
                    // commit() writes synchronously, so the new index is on disk before conversion
                    // starts.
                    prefs.edit().putInt("mprefshapeselectioninnercube", shape).commit();
                    // The dialog is closed before the task is built, and the task's own progress
                    // dialog takes over. For indexes 2 and up, this click does not dismiss it.
                    dialogInterface.dismiss();
                    // Only 0 or 1 reaches the task from here, although the task also handles 2 to
                    // 5.
                    new ImageConvertTask().execute(shape);
                } else {
                    // Indexes from 2 on are neither stored nor converted in this fragment.
                    listener.onCustomShapeSelected();
                }
            }
        });
        // DismissClickListener only closes the dialog and does not store the selection.
        builder.setNegativeButton(R.string.cancel, new DismissClickListener());

        return builder.create();
    }

    /**
     * Rewrites the six "innerimgNpath" entries for one shape index while a non-cancellable
     * progress dialog is shown. As an AsyncTask, each instance can be executed only once.
     */
    public final class ImageConvertTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Both fields are set when the task is constructed on the calling thread. The fragment
         * must still be attached then, because getResources() throws otherwise.
         */
        public final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        public final String appName = getResources().getString(R.string.app_name);

        // Rebuilds the six inner cube images from their original files for the given shape.
        @Override
        public final Void doInBackground(Integer... params) {
            // Indexes outside 0 to 5 match no branch and leave every path unchanged.
            final int i = params[0];
            // The originals under "innerrealimgNpath" are always the source. Reapplying a shape
            // therefore starts from the original file, not from a previously modified one.
            final String img1p = prefs.getString("innerrealimg1path", null);
            final String img2p = prefs.getString("innerrealimg2path", null);
            final String img3p = prefs.getString("innerrealimg3path", null);
            final String img4p = prefs.getString("innerrealimg4path", null);
            final String img5p = prefs.getString("innerrealimg5path", null);
            final String img6p = prefs.getString("innerrealimg6path", null);
            // Shape 0 points each displayed path back at its original file. Unlike the other
            // branches, it does not check that the file exists.
            if (i == 0) {
                // A null original leaves the previous "innerimgNpath" value in place. This holds
                // in every branch.
                if (img1p != null) {
                    EffectType.putString(prefs, "innerimg1path", img1p);
                }
                if (img2p != null) {
                    EffectType.putString(prefs, "innerimg2path", img2p);
                }
                if (img3p != null) {
                    EffectType.putString(prefs, "innerimg3path", img3p);
                }
                if (img4p != null) {
                    EffectType.putString(prefs, "innerimg4path", img4p);
                }
                if (img5p != null) {
                    EffectType.putString(prefs, "innerimg5path", img5p);
                }
                if (img6p != null) {
                    EffectType.putString(prefs, "innerimg6path", img6p);
                }
            } else if (i == 1) {
                // Defaults when unset: border size 10, border colour Color.BLUE, corner size 0.
                // They are read once and shared by all six slots.
                final int bs = prefs.getInt("bordersizeinnercube", 10);
                final int bc = prefs.getInt("innerBorderColor", Color.BLUE);
                final int cornerSize = prefs.getInt("cornersizeinnerwithborder", 0);
                // A slot with no stored path or a missing file is skipped and keeps its earlier
                // "innerimgNpath".
                if (img1p != null) {
                    final File f = new File(img1p);
                    if (f.exists()) {
                        final Bitmap b1 = ImageSaver.addBorder(f, bs, bc, cornerSize);
                        // Each slot saves under its own fixed name ("inner1Modified" to
                        // "inner6Modified"), which keeps the six outputs apart and gives a slot
                        // the same name on every run.
                        final String p = ImageSaver.saveBitmap(b1, "inner1Modified", appName, activity);
                        // The path returned by the saver is stored as returned.
                        EffectType.putString(prefs, "innerimg1path", p);
                    }
                }
                if (img2p != null) {
                    final File f = new File(img2p);
                    if (f.exists()) {
                        final Bitmap b2 = ImageSaver.addBorder(f, bs, bc, cornerSize);
                        final String p = ImageSaver.saveBitmap(b2, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", p);
                    }
                }
                if (img3p != null) {
                    final File f = new File(img3p);
                    if (f.exists()) {
                        final Bitmap b3 = ImageSaver.addBorder(f, bs, bc, cornerSize);
                        final String p = ImageSaver.saveBitmap(b3, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", p);
                    }
                }
                if (img4p != null) {
                    final File f = new File(img4p);
                    if (f.exists()) {
                        final Bitmap b4 = ImageSaver.addBorder(f, bs, bc, cornerSize);
                        final String p = ImageSaver.saveBitmap(b4, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", p);
                    }
                }
                if (img5p != null) {
                    final File f = new File(img5p);
                    if (f.exists()) {
                        final Bitmap b5 = ImageSaver.addBorder(f, bs, bc, cornerSize);
                        final String p = ImageSaver.saveBitmap(b5, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", p);
                    }
                }
                if (img6p != null) {
                    final File f = new File(img6p);
                    if (f.exists()) {
                        final Bitmap b6 = ImageSaver.addBorder(f, bs, bc, cornerSize);
                        final String p = ImageSaver.saveBitmap(b6, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", p);
                    }
                }
            } else if (i == 2) {
                // Shapes 2 to 5 follow the same per-slot pattern and differ only in the bitmap
                // transform.
                if (img1p != null) {
                    final File f = new File(img1p);
                    if (f.exists()) {
                        final Bitmap b1 = ImageSaver.roundCorners(f);
                        final String p = ImageSaver.saveBitmap(b1, "inner1Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg1path", p);
                    }
                }
                if (img2p != null) {
                    final File f = new File(img2p);
                    if (f.exists()) {
                        final Bitmap b2 = ImageSaver.roundCorners(f);
                        final String p = ImageSaver.saveBitmap(b2, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", p);
                    }
                }
                if (img3p != null) {
                    final File f = new File(img3p);
                    if (f.exists()) {
                        final Bitmap b3 = ImageSaver.roundCorners(f);
                        final String p = ImageSaver.saveBitmap(b3, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", p);
                    }
                }
                if (img4p != null) {
                    final File f = new File(img4p);
                    if (f.exists()) {
                        final Bitmap b4 = ImageSaver.roundCorners(f);
                        final String p = ImageSaver.saveBitmap(b4, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", p);
                    }
                }
                if (img5p != null) {
                    final File f = new File(img5p);
                    if (f.exists()) {
                        final Bitmap b5 = ImageSaver.roundCorners(f);
                        final String p = ImageSaver.saveBitmap(b5, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", p);
                    }
                }
                if (img6p != null) {
                    final File f = new File(img6p);
                    if (f.exists()) {
                        final Bitmap b6 = ImageSaver.roundCorners(f);
                        final String p = ImageSaver.saveBitmap(b6, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", p);
                    }
                }
            } else if (i == 3) {
                if (img1p != null) {
                    final File f = new File(img1p);
                    if (f.exists()) {
                        final Bitmap b1 = ImageSaver.cropCircle(f);
                        final String p = ImageSaver.saveBitmap(b1, "inner1Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg1path", p);
                    }
                }
                if (img2p != null) {
                    final File f = new File(img2p);
                    if (f.exists()) {
                        final Bitmap b2 = ImageSaver.cropCircle(f);
                        final String p = ImageSaver.saveBitmap(b2, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", p);
                    }
                }
                if (img3p != null) {
                    final File f = new File(img3p);
                    if (f.exists()) {
                        final Bitmap b3 = ImageSaver.cropCircle(f);
                        final String p = ImageSaver.saveBitmap(b3, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", p);
                    }
                }
                if (img4p != null) {
                    final File f = new File(img4p);
                    if (f.exists()) {
                        final Bitmap b4 = ImageSaver.cropCircle(f);
                        final String p = ImageSaver.saveBitmap(b4, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", p);
                    }
                }
                if (img5p != null) {
                    final File f = new File(img5p);
                    if (f.exists()) {
                        final Bitmap b5 = ImageSaver.cropCircle(f);
                        final String p = ImageSaver.saveBitmap(b5, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", p);
                    }
                }
                if (img6p != null) {
                    final File f = new File(img6p);
                    if (f.exists()) {
                        final Bitmap b6 = ImageSaver.cropCircle(f);
                        final String p = ImageSaver.saveBitmap(b6, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", p);
                    }
                }
            } else if (i == 4) {
                if (img1p != null) {
                    final File f = new File(img1p);
                    if (f.exists()) {
                        final Bitmap b1 = ImageSaver.applyVignette(f);
                        final String p = ImageSaver.saveBitmap(b1, "inner1Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg1path", p);
                    }
                }
                if (img2p != null) {
                    final File f = new File(img2p);
                    if (f.exists()) {
                        final Bitmap b2 = ImageSaver.applyVignette(f);
                        final String p = ImageSaver.saveBitmap(b2, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", p);
                    }
                }
                if (img3p != null) {
                    final File f = new File(img3p);
                    if (f.exists()) {
                        final Bitmap b3 = ImageSaver.applyVignette(f);
                        final String p = ImageSaver.saveBitmap(b3, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", p);
                    }
                }
                if (img4p != null) {
                    final File f = new File(img4p);
                    if (f.exists()) {
                        final Bitmap b4 = ImageSaver.applyVignette(f);
                        final String p = ImageSaver.saveBitmap(b4, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", p);
                    }
                }
                if (img5p != null) {
                    final File f = new File(img5p);
                    if (f.exists()) {
                        final Bitmap b5 = ImageSaver.applyVignette(f);
                        final String p = ImageSaver.saveBitmap(b5, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", p);
                    }
                }
                if (img6p != null) {
                    final File f = new File(img6p);
                    if (f.exists()) {
                        final Bitmap b6 = ImageSaver.applyVignette(f);
                        final String p = ImageSaver.saveBitmap(b6, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", p);
                    }
                }
            } else if (i == 5) {
                if (img1p != null) {
                    final File f = new File(img1p);
                    if (f.exists()) {
                        final Bitmap b1 = ImageSaver.applyFrame(f);
                        final String p = ImageSaver.saveBitmap(b1, "inner1Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg1path", p);
                    }
                }
                if (img2p != null) {
                    final File f = new File(img2p);
                    if (f.exists()) {
                        final Bitmap b2 = ImageSaver.applyFrame(f);
                        final String p = ImageSaver.saveBitmap(b2, "inner2Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg2path", p);
                    }
                }
                if (img3p != null) {
                    final File f = new File(img3p);
                    if (f.exists()) {
                        final Bitmap b3 = ImageSaver.applyFrame(f);
                        final String p = ImageSaver.saveBitmap(b3, "inner3Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg3path", p);
                    }
                }
                if (img4p != null) {
                    final File f = new File(img4p);
                    if (f.exists()) {
                        final Bitmap b4 = ImageSaver.applyFrame(f);
                        final String p = ImageSaver.saveBitmap(b4, "inner4Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg4path", p);
                    }
                }
                if (img5p != null) {
                    final File f = new File(img5p);
                    if (f.exists()) {
                        final Bitmap b5 = ImageSaver.applyFrame(f);
                        final String p = ImageSaver.saveBitmap(b5, "inner5Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg5path", p);
                    }
                }
                if (img6p != null) {
                    final File f = new File(img6p);
                    if (f.exists()) {
                        final Bitmap b6 = ImageSaver.applyFrame(f);
                        final String p = ImageSaver.saveBitmap(b6, "inner6Modified", appName, activity);
                        EffectType.putString(prefs, "innerimg6path", p);
                    }
                }
            }

            // The task produces no result; its only effects are the saved files and preference
            // entries.
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            // Runs on the UI thread after all six slots are processed, where the progress dialog
            // can be dismissed.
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

        @Override
        public final void onPreExecute() {
            progressDialog.setTitle(getResources().getString(R.string.processing));
            progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
            // Not cancellable, so the user cannot close it while paths are being rewritten. Only
            // onPostExecute removes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
