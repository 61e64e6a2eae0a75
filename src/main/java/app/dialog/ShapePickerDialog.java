/*
 * Shows a single-choice list of image shapes for the outer cube and turns the choice into stored
 * image paths. onAttach keeps the host activity as a CustomShapeListener. onCreateDialog
 * preselects the saved index. OK with index 0 or 1 saves it and starts ApplyShapeTask, while a
 * higher index goes to the listener. The task reads six source paths from the default shared
 * preferences, derives one processed image per face off the UI thread and stores the results under
 * matching keys, behind a non-cancelable progress dialog. State is shared through the fragment's
 * fields and the preferences.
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

import effect.EffectType;
import listener.CustomShapeListener;
import image.ImageSaver;

import incredible.apps.amazing.cube.lite.R;

import java.io.File;

public class ShapePickerDialog extends DialogFragment {
    /**
     * Host activity cast at attach time. It stays null if the cast throws, and the OK button calls
     * it for any choice from index 2 up.
     */
    public CustomShapeListener listener;
    /**
     * Kept from onAttach and handed to ImageSaver.saveBitmap from the background task; the task's
     * field initializers use getActivity() instead.
     */
    public Activity activity;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assigned before the cast, so the activity is kept even when the cast below fails.
        this.activity=activity;
        try{
            // Throws ClassCastException when the host does not implement CustomShapeListener; the
            // catch prints it and attachment carries on.
            this.listener=(CustomShapeListener)activity;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Index into R.array.array_shape. It is seeded from preferences and moved by each tap on the
     * list, and it is persisted only when OK is pressed with a value below 2.
     */
    public int selectedShape;
    /**
     * Default shared preferences, set in onCreateDialog, so the button handlers and the task can
     * read them only after the dialog has been created.
     */
    public SharedPreferences prefs;
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses getActivity(), so the fragment must be attached; the button handlers and
        // ApplyShapeTask later use this same instance.
        prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to 0 when no index has been saved yet. Only indexes 0 and 1 are written to
        // this key here, so reopening after picking index 3 preselects whichever of 0 or 1 was
        // saved before.
        selectedShape=prefs.getInt("mprefshapeselectionoutercube",0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_image_shape);
        // A tap only records the position and nothing is applied until OK, so tapping 1, then 0,
        // then OK applies 0.
        builder.setSingleChoiceItems(R.array.array_shape, selectedShape, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in R.array.array_shape, matching the branch numbers in
                // doInBackground.
                selectedShape=which;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 0 and 1 are handled inside this dialog. Every higher index is passed to
                // the host through CustomShapeListener and is not saved.
                if(selectedShape<2){
                    // commit writes synchronously on the UI thread, so the index is stored before
                    // the task starts and before the dialog can be opened again.
                    prefs.edit().putInt("mprefshapeselectionoutercube",selectedShape).commit();
                    dialog.dismiss();
                    // The task is built after dismiss. Its field initializers call
                    // getActivity() and getResources(), so the fragment must still be
                    // attached at this point.
                    new ApplyShapeTask().execute(selectedShape);
                }
                else{
                    // No explicit dismiss call is made here, unlike the branch above.
                    listener.onCustomShapeSelected();
                }
            }
        });
        // Cancel closes the dialog without touching preferences, so an index that was tapped but
        // not confirmed is dropped.
        builder.setNegativeButton(R.string.cancel, new DismissClickListener());
        // The fragment shows this AlertDialog. prefs and selectedShape are set before any button
        // can fire.
        return builder.create();
    }


    /**
     * Inner, non-static task that reads the enclosing fragment's prefs and activity fields and
     * calls its getActivity() and getResources(), so it can only be built while the fragment is
     * attached. execute takes a single Integer, the shape index.
     */
    public final class ApplyShapeTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Created on the UI thread when the task is constructed, before onPreExecute shows it.
         */
        public final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Resolved once at construction, so doInBackground does not read resources; every
         * saveBitmap call receives it.
         */
        public final String appName=getResources().getString(R.string.app_name);
        @Override
        public Void doInBackground(Integer... params) {
            // The only caller in this class passes exactly one value, selectedShape, which is
            // below 2 there. An index outside 0 to 5 matches no branch below, and then the task
            // writes nothing.
            int shapeToApply=params[0];
            // Source paths for the six faces. A null means that face has no image, and every
            // branch then skips it and leaves its ouerimg key as it was.
            String image1Path=prefs.getString("outerrealimg1path",null);
            String image2Path=prefs.getString("outerrealimg2path",null);
            String image3Path=prefs.getString("outerrealimg3path",null);
            String image4Path=prefs.getString("outerrealimg4path",null);
            String image5Path=prefs.getString("outerrealimg5path",null);
            String image6Path=prefs.getString("outerrealimg6path",null);
             if(shapeToApply==0){//No shape
                 // Index 0 copies each source path unchanged into its display key, without
                 // checking that the file still exists and without creating a new file.
                 if(image1Path!=null){
                     EffectType.putString(prefs,"ouerimg1path",image1Path);
                 }
                 if(image2Path!=null){
                     EffectType.putString(prefs,"ouerimg2path",image2Path);
                 }
                 if(image3Path!=null){
                     EffectType.putString(prefs,"ouerimg3path",image3Path);
                 }
                 if(image4Path!=null){
                     EffectType.putString(prefs,"ouerimg4path",image4Path);
                 }
                 if(image5Path!=null){
                     EffectType.putString(prefs,"ouerimg5path",image5Path);
                 }
                 if(image6Path!=null){
                     EffectType.putString(prefs,"ouerimg6path",image6Path);
                 }
             }
             else if(shapeToApply==1){//Border
                 // These locals only carry one face's result to the putString call that follows;
                 // bitmap is overwritten for each face.
                 String outer1Path = null;
                 String outer2Path = null;
                 String outer3Path = null;
                 String outer4Path = null;
                 String outer5Path = null;
                 String outer6Path = null;
                 Bitmap bitmap=null;
                 // Defaults apply when nothing was stored: border 10, colour Color.BLUE, corner 0.
                 // All six faces use the same three values, read once before any face is
                 // processed.
                 int borderSize=prefs.getInt("bordersizeoutercube",10);
                 int borderColor=prefs.getInt("outerBorderColor", Color.BLUE);
                 int cornerSize=prefs.getInt("cornersizeouterwithborder",0);
                 // Only the outerrealimg source paths are read and only the ouerimg paths are
                 // written, so applying another shape later starts again from the untouched
                 // originals rather than from an image that already has a border.
                 if (image1Path != null) {
                     File imageFile = new File(image1Path);
                     // A path that is set but whose file is gone is skipped too. If face 1's file
                     // was deleted, ouerimg1path keeps its old value, while face 2 with a present
                     // file gets a fresh image.
                     if(imageFile.exists()){
                         bitmap = ImageSaver.addBorder(imageFile,borderSize,borderColor,cornerSize);
                         // Each face uses its own fixed name, outer1Modified to outer6Modified,
                         // which is the same on every run and in every shape branch.
                         outer1Path = ImageSaver.saveBitmap(bitmap, "outer1Modified", appName, activity);
                         // The path returned by saveBitmap becomes the stored image for this face.
                         EffectType.putString(prefs, "ouerimg1path", outer1Path);
                     }
                 }
                 // Faces 2 to 6 repeat the face 1 steps with their own source path, output name
                 // and key, one after another on the background thread.
                 if (image2Path != null) {
                     File imageFile = new File(image2Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.addBorder(imageFile,borderSize,borderColor,cornerSize);
                         outer2Path = ImageSaver.saveBitmap(bitmap, "outer2Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg2path", outer2Path);
                     }
                 }
                 if (image3Path != null) {
                     File imageFile = new File(image3Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.addBorder(imageFile,borderSize,borderColor,cornerSize);
                         outer3Path = ImageSaver.saveBitmap(bitmap, "outer3Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg3path", outer3Path);
                     }
                 }
                 if (image4Path != null) {
                     File imageFile = new File(image4Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.addBorder(imageFile,borderSize,borderColor,cornerSize);
                         outer4Path = ImageSaver.saveBitmap(bitmap, "outer4Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg4path", outer4Path);
                     }
                 }
                 if (image5Path != null) {
                     File imageFile = new File(image5Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.addBorder(imageFile,borderSize,borderColor,cornerSize);
                         outer5Path = ImageSaver.saveBitmap(bitmap, "outer5Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg5path", outer5Path);
                     }
                 }
                 if (image6Path != null) {
                     File imageFile = new File(image6Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.addBorder(imageFile,borderSize,borderColor,cornerSize);
                         outer6Path = ImageSaver.saveBitmap(bitmap, "outer6Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg6path", outer6Path);
                     }
                 }
             }
             else if(shapeToApply==2){
                 // Same per-face flow as the border branch, but decoding with
                 // ImageSaver.roundCorners and no border settings.
                 String outer1Path = null;
                 String outer2Path = null;
                 String outer3Path = null;
                 String outer4Path = null;
                 String outer5Path = null;
                 String outer6Path = null;
                 Bitmap bitmap=null;
                 if (image1Path != null) {
                     File imageFile = new File(image1Path);
                     if(imageFile.exists()){
                         // roundCorners receives only the file, so apart from the six source paths
                         // no preference affects this branch's result.
                         bitmap = ImageSaver.roundCorners(imageFile);
                         outer1Path = ImageSaver.saveBitmap(bitmap, "outer1Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg1path", outer1Path);
                     }
                 }
                 if (image2Path != null) {
                     File imageFile = new File(image2Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.roundCorners(imageFile);
                         outer2Path = ImageSaver.saveBitmap(bitmap, "outer2Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg2path", outer2Path);
                     }
                 }
                 if (image3Path != null) {
                     File imageFile = new File(image3Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.roundCorners(imageFile);
                         outer3Path = ImageSaver.saveBitmap(bitmap, "outer3Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg3path", outer3Path);
                     }
                 }
                 if (image4Path != null) {
                     File imageFile = new File(image4Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.roundCorners(imageFile);
                         outer4Path = ImageSaver.saveBitmap(bitmap, "outer4Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg4path", outer4Path);
                     }
                 }
                 if (image5Path != null) {
                     File imageFile = new File(image5Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.roundCorners(imageFile);
                         outer5Path = ImageSaver.saveBitmap(bitmap, "outer5Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg5path", outer5Path);
                     }
                 }
                 if (image6Path != null) {
                     File imageFile = new File(image6Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.roundCorners(imageFile);
                         outer6Path = ImageSaver.saveBitmap(bitmap, "outer6Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg6path", outer6Path);
                     }
                 }
             }
             else if(shapeToApply==3){
                 // Same per-face flow as the border branch, decoding through ImageSaver.cropCircle.
                 String outer1Path = null;
                 String outer2Path = null;
                 String outer3Path = null;
                 String outer4Path = null;
                 String outer5Path = null;
                 String outer6Path = null;
                 Bitmap bitmap=null;
                 if (image1Path != null) {
                     File imageFile = new File(image1Path);
                     if(imageFile.exists()){
                         // cropCircle likewise receives only the file. Its output is saved under
                         // the same outerNModified names used by the other shape branches.
                         bitmap = ImageSaver.cropCircle(imageFile);
                         outer1Path = ImageSaver.saveBitmap(bitmap, "outer1Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg1path", outer1Path);
                     }
                 }
                 if (image2Path != null) {
                     File imageFile = new File(image2Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.cropCircle(imageFile);
                         outer2Path = ImageSaver.saveBitmap(bitmap, "outer2Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg2path", outer2Path);
                     }
                 }
                 if (image3Path != null) {
                     File imageFile = new File(image3Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.cropCircle(imageFile);
                         outer3Path = ImageSaver.saveBitmap(bitmap, "outer3Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg3path", outer3Path);
                     }
                 }
                 if (image4Path != null) {
                     File imageFile = new File(image4Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.cropCircle(imageFile);
                         outer4Path = ImageSaver.saveBitmap(bitmap, "outer4Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg4path", outer4Path);
                     }
                 }
                 if (image5Path != null) {
                     File imageFile = new File(image5Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.cropCircle(imageFile);
                         outer5Path = ImageSaver.saveBitmap(bitmap, "outer5Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg5path", outer5Path);
                     }
                 }
                 if (image6Path != null) {
                     File imageFile = new File(image6Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.cropCircle(imageFile);
                         outer6Path = ImageSaver.saveBitmap(bitmap, "outer6Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg6path", outer6Path);
                     }
                 }
             }
            else if(shapeToApply==4){
                 // Same per-face flow as the border branch, decoding through ImageSaver.applyVignette.
                 String outer1Path = null;
                 String outer2Path = null;
                 String outer3Path = null;
                 String outer4Path = null;
                 String outer5Path = null;
                 String outer6Path = null;
                 Bitmap bitmap=null;
                 if (image1Path != null) {
                     File imageFile = new File(image1Path);
                     if(imageFile.exists()){
                         // applyVignette receives only the file. As in every branch, the result
                         // replaces the face's ouerimg path and never the outerreal source path.
                         bitmap = ImageSaver.applyVignette(imageFile);
                         outer1Path = ImageSaver.saveBitmap(bitmap, "outer1Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg1path", outer1Path);
                     }
                 }
                 if (image2Path != null) {
                     File imageFile = new File(image2Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyVignette(imageFile);
                         outer2Path = ImageSaver.saveBitmap(bitmap, "outer2Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg2path", outer2Path);
                     }
                 }
                 if (image3Path != null) {
                     File imageFile = new File(image3Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyVignette(imageFile);
                         outer3Path = ImageSaver.saveBitmap(bitmap, "outer3Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg3path", outer3Path);
                     }
                 }
                 if (image4Path != null) {
                     File imageFile = new File(image4Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyVignette(imageFile);
                         outer4Path = ImageSaver.saveBitmap(bitmap, "outer4Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg4path", outer4Path);
                     }
                 }
                 if (image5Path != null) {
                     File imageFile = new File(image5Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyVignette(imageFile);
                         outer5Path = ImageSaver.saveBitmap(bitmap, "outer5Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg5path", outer5Path);
                     }
                 }
                 if (image6Path != null) {
                     File imageFile = new File(image6Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyVignette(imageFile);
                         outer6Path = ImageSaver.saveBitmap(bitmap, "outer6Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg6path", outer6Path);
                     }
                 }
             }
             else if(shapeToApply==5){
                 // Same per-face flow as the border branch, decoding with ImageSaver.applyFrame.
                 String outer1Path = null;
                 String outer2Path = null;
                 String outer3Path = null;
                 String outer4Path = null;
                 String outer5Path = null;
                 String outer6Path = null;
                 Bitmap bitmap=null;
                 if (image1Path != null) {
                     File imageFile = new File(image1Path);
                     if(imageFile.exists()){
                         // applyFrame also receives only the file. After face 6 is written, the
                         // branch ends and doInBackground returns.
                         bitmap = ImageSaver.applyFrame(imageFile);
                         outer1Path = ImageSaver.saveBitmap(bitmap, "outer1Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg1path", outer1Path);
                     }
                 }
                 if (image2Path != null) {
                     File imageFile = new File(image2Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyFrame(imageFile);
                         outer2Path = ImageSaver.saveBitmap(bitmap, "outer2Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg2path", outer2Path);
                     }
                 }
                 if (image3Path != null) {
                     File imageFile = new File(image3Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyFrame(imageFile);
                         outer3Path = ImageSaver.saveBitmap(bitmap, "outer3Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg3path", outer3Path);
                     }
                 }
                 if (image4Path != null) {
                     File imageFile = new File(image4Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyFrame(imageFile);
                         outer4Path = ImageSaver.saveBitmap(bitmap, "outer4Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg4path", outer4Path);
                     }
                 }
                 if (image5Path != null) {
                     File imageFile = new File(image5Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyFrame(imageFile);
                         outer5Path = ImageSaver.saveBitmap(bitmap, "outer5Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg5path", outer5Path);
                     }
                 }
                 if (image6Path != null) {
                     File imageFile = new File(image6Path);
                     if(imageFile.exists()){
                         bitmap = ImageSaver.applyFrame(imageFile);
                         outer6Path = ImageSaver.saveBitmap(bitmap, "outer6Modified", appName, activity);
                         EffectType.putString(prefs, "ouerimg6path", outer6Path);
                     }
                 }
             }
            // No result is passed on. onPostExecute only closes the progress dialog, so the new
            // paths are visible only through the preferences.
            return null;
        }

        @Override
        public void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up before
            // any image work begins.
            progressDialog.setTitle(getResources().getString(R.string.processing));
            progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
            // Not cancelable, so back or a tap outside cannot hide it while faces are still being
            // written.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the UI thread once doInBackground has returned, however many faces it wrote.
            super.onPostExecute(aVoid);
            try {
                if(progressDialog!=null){
                    // Nothing here notifies the listener or the activity; the fragment's own
                    // dialog was already dismissed in the OK handler.
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // After a rotation the activity that showed the dialog is destroyed and its window
                // removed, so there is nothing left to dismiss.
            }
        }
    }
}
