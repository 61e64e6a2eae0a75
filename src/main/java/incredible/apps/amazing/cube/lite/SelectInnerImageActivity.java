/*
 * Lets the user choose which of six inner cube faces are enabled and which image each shows,
 * keeping every choice in the default SharedPreferences. onCreate binds the views, restores
 * checkbox and radio state from prefs, and starts background tasks that decode the theme or custom
 * image files into the image views. A custom image takes two trips through onActivityResult. The
 * SELECT_PICTURE result is sent to CropImageActivity for a square crop. The crop result is then
 * rotated, scaled to 256x256, saved, optionally shaped, and its paths are stored under per-slot
 * keys. The static pendingSlot, set by onClick before the launch, tells the crop handler which
 * slot the result belongs to, and onPause may show an interstitial ad under a stored cooldown.
 */
package incredible.apps.amazing.cube.lite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dialog.PreviewDialog;
import app.ui.AdLoadListener;
import app.ui.LocaleUtils;
import app.ui.StorageUtils;

import app.state.AppState;
import effect.EffectType;
import crop.CropLauncher;
import image.ImageSaver;
import app.pro.ProDialogs;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import androidx.appcompat.app.AppCompatActivity;

import incredible.apps.amazing.cube.lite.cropimageview.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen for choosing the six inner cube images. Each slot shows either a default image from the
 * selected theme folder or a custom image that was picked, cropped and saved. Only slot 1 accepts
 * a custom image; the add and remove buttons of slots 2 to 6 open the DIALOG_BUY_PRO
 * dialog instead.
 */
public class SelectInnerImageActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Id passed to showDialog; onCreateDialog does not look at its id argument, so this id and any
     * other produce the same buy dialog.
     */
    private static final int DIALOG_BUY_PRO = 100;

    /**
     * Enable flags for the six inner faces, mirrored to the prefs keys mprefinner1 to mprefinner6;
     * the listeners set up in onCreate keep at least one of them checked.
     */
    public CheckBox inner1CheckBox, inner2CheckBox, inner3CheckBox, inner4CheckBox,
            inner5CheckBox, inner6CheckBox;
    /**
     * Image views inside the custom layout; each shows the file stored under innerimgNpath, or the
     * add_image drawable after slot 1 is cleared.
     */
    public ImageView customInner1Image, customInner2Image,
            customInner3Image, customInner4Image, customInner5Image,
            customInner6Image;
    /**
     * Image views inside the default layout, filled from the theme folder's amazing1 to amazing6
     * files when a non-default theme is ready; otherwise they are left as inflated.
     */
    public ImageView defaultInner1Image, defaultInner2Image,
            defaultInner3Image, defaultInner4Image, defaultInner5Image,
            defaultInner6Image;
    /**
     * Default preferences of the application context, assigned in onCreate; onPause checks it for
     * null before reading the ad cooldown.
     */
    public SharedPreferences prefs;
    /**
     * Add buttons; slot 1 launches the image flow, slots 2 to 6 open the buy dialog.
     */
    public ImageView addInner1Button, addInner2Button, addInner3Button,
    addInner4Button, addInner5Button, addInner6Button;
    /**
     * Remove buttons; slot 1 clears its stored paths, slots 2 to 6 open the buy dialog.
     */
    public ImageView removeInner1Button, removeInner2Button,
    removeInner3Button, removeInner4Button, removeInner5Button,
    removeInner6Button;
    /**
     * Switches between the default and custom layouts; the choice persists as
     * mprefchoosecustominner, which onCreate reads to restore the screen.
     */
    public RadioGroup imageRadioGroup;
    public RadioButton customImageRadio, defaultImageRadio;
    public LinearLayout customImageLayout, defaultImageLayout;
    /**
     * Request code whose RESULT_OK result carries the chosen image URI, which is then forwarded to
     * the crop screen.
     */
    private static final int SELECT_PICTURE = 9162;
    /**
     * Request code for the CropImageActivity result, handled by the second branch of
     * onActivityResult.
     */
    private static final int REQUEST_CROP = 6709;

    /**
     * Slot codes stored in pendingSlot; the crop handler maps each one to a file name, two
     * preference keys and an ImageView, and ignores any other value.
     */
    private static final int SLOT_CUSTOM1 = 201;
    private static final int SLOT_CUSTOM2 = 202;
    private static final int SLOT_CUSTOM3 = 203;
    private static final int SLOT_CUSTOM4 = 204;
    private static final int SLOT_CUSTOM5 = 205;
    private static final int SLOT_CUSTOM6 = 206;

    /**
     * Created in onCreate and used by onPause to show an ad; it stays null if creation threw, and
     * the call in onPause then ends in that method's catch block.
     */
    public AppLovinInterstitialAdDialog interstitialDialog;

    /**
     * Last ad taken from AppState.loadedAd, set in onCreate and again in onPause just before an ad
     * is shown.
     */
    public AppLovinAd pendingAd;

    /**
     * Static, so it is shared by every instance and outlives a single activity instance, though
     * not the process. It starts at 0 and must be set before the crop flow is launched, because
     * the REQUEST_CROP branch reads it to pick the target slot.
     */
    public static int pendingSlot;

    /**
     * Wraps the incoming context with LocaleUtils.applyLocale and the "en" tag before the activity
     * uses it, so resources resolve through that wrapped context.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.applyLocale(newBase, "en"));
    }

    /**
     * Ignores the passed configuration and applies the base context's current configuration
     * instead.
     */
    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(getBaseContext().getResources().getConfiguration());
    }

    /**
     * Handles both steps of the custom image flow. SELECT_PICTURE forwards the picked URI to the
     * crop screen, and REQUEST_CROP turns the crop output into saved files and preference paths
     * for the slot in pendingSlot. Other request codes, and a SELECT_PICTURE result that is not
     * RESULT_OK, only reach the super call.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // The output extra points every crop request at the same cache file named cropped,
            // whichever slot is being edited.
            Uri fileUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Intent intent = new Intent();
            intent.setData(selectedImageUri);
            intent.putExtra("output", fileUri);
            // Asks for a 1:1 aspect and at most 256 by 256 pixels, which matches the 256x256 size
            // the crop handler later scales to.
            intent.putExtra("aspect_x", 1);
            intent.putExtra("aspect_y", 1);
            intent.putExtra("max_x", 256);
            intent.putExtra("max_y", 256);
            // Explicit class, so the crop runs in this app's own CropImageActivity rather than in
            // any app that answers an implicit intent.
            intent.setClass(this, CropImageActivity.class);

            startActivityForResult(intent, REQUEST_CROP);
        }
        else if (requestCode == REQUEST_CROP) {
            // The slot is read once here. Any result code other than RESULT_OK or RESULT_ERROR,
            // such as a cancel, does nothing.
            int customSlot = pendingSlot;

            // make a new picture file
            if (resultCode == RESULT_OK) {
                // Output URI from the crop result; it is used both as a file path for EXIF and as
                // a URI for the content resolver.
                Uri croppedImage = data.getParcelableExtra("output");

                // Rotation in degrees taken from the EXIF orientation tag. It stays 0 for normal,
                // undefined or mirrored orientations, and also when EXIF cannot be read. Example:
                // ORIENTATION_ROTATE_90 gives 90, and the bitmap is then turned 90 degrees
                // clockwise before scaling.
                int angle = 0;

                try {
                    // ExifInterface is given croppedImage.getPath(), so this step reads the URI's
                    // path as a file path; an IOException is only logged and leaves angle at 0.
                    ExifInterface exif = new ExifInterface(croppedImage.getPath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);

                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        angle = 180;

                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        angle = 90;

                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        angle = 270;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                Bitmap bitmap = null;
                InputStream stream = null;
                try {
                    // App name passed to every ImageSaver.saveBitmap call below, together with the
                    // file name.
                    String appName = getResources().getString(
                            R.string.app_name);
                    stream = getContentResolver().openInputStream(
                            croppedImage);
                    bitmap = BitmapFactory.decodeStream(stream);

                    bitmap = Bitmap.createBitmap(bitmap);

                    // Rotates the whole bitmap with filtering; for 90 or 270 degrees the width and
                    // height swap, for example 256x200 becomes 200x256.
                    if (angle != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(angle);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }

                    if (bitmap == null) {
                        return;
                    }
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();

                    // Any result that is not exactly 256x256 is resized to 256x256 without keeping
                    // its aspect ratio, so 200x256 gets stretched horizontally. The source is
                    // recycled only after the scaled copy exists. If scaling throws, bitmap
                    // becomes null and that null goes on to the save below.
                    if (bitmapWidth != 256 || bitmapHeight != 256) {
                        try {
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                    bitmap, 256, 256, true);
                            bitmap.recycle();
                            bitmap = scaledBitmap;
                        } catch (Exception e) {
                            bitmap = null;
                        }
                    }

                    // Per slot: the base file name, the key for the plain saved file
                    // (innerrealimgNpath) and the key for the image that is displayed and loaded
                    // again by onCreate (innerimgNpath).
                    String fileName;
                    ImageView imageView;
                    String realPathKey, shownPathKey;
                    String modifiedImagePath;
                    if (customSlot == SLOT_CUSTOM1) {
                        fileName = "inner1";
                        realPathKey = "innerrealimg1path";
                        shownPathKey = "innerimg1path";
                        imageView = customInner1Image;
                    } else if (customSlot == SLOT_CUSTOM2) {
                        fileName = "inner2";
                        realPathKey = "innerrealimg2path";
                        shownPathKey = "innerimg2path";
                        imageView = customInner2Image;
                    } else if (customSlot == SLOT_CUSTOM3) {
                        fileName = "inner3";
                        realPathKey = "innerrealimg3path";
                        shownPathKey = "innerimg3path";
                        imageView = customInner3Image;
                    } else if (customSlot == SLOT_CUSTOM4) {
                        fileName = "inner4";
                        realPathKey = "innerrealimg4path";
                        shownPathKey = "innerimg4path";
                        imageView = customInner4Image;
                    } else if (customSlot == SLOT_CUSTOM5) {
                        fileName = "inner5";
                        realPathKey = "innerrealimg5path";
                        shownPathKey = "innerimg5path";
                        imageView = customInner5Image;
                    } else if (customSlot == SLOT_CUSTOM6) {
                        fileName = "inner6";
                        realPathKey = "innerrealimg6path";
                        shownPathKey = "innerimg6path";
                        imageView = customInner6Image;
                    } else {
                        // Any pendingSlot other than the six slot codes, such as the field's
                        // initial 0, returns here without saving anything.
                        return;
                    }

                    // When saveBitmap yields null, nothing is recorded and the view keeps its old
                    // image.
                    String path = ImageSaver.saveBitmap(bitmap, fileName,
                            appName, this);
                    if (path != null) {
                        // commit writes synchronously, so the plain path is persisted before the
                        // shaped variant is built.
                        prefs.edit().putString(realPathKey, path).commit();
                        // SETTING ITMAGE
                        int shape = prefs.getInt("mprefshapeselectioninnercube", 0);
                        // Shape 0 stores the plain file as the shown image. Shapes 1 to 5 each
                        // build a shaped bitmap and save it under the file name plus Modified. For
                        // example, slot 1 with shape 3 saves a circle crop as inner1Modified and
                        // stores that path under innerimg1path, while innerrealimg1path keeps the
                        // plain file.
                        if (shape != 0) {
                            Bitmap shapedBitmap = bitmap;
                            if (shape == 1) {// With Border
                                // The defaults are border size 10, border colour blue and corner
                                // size 0.
                                shapedBitmap = ImageSaver.addBorder(shapedBitmap,
                                        prefs.getInt("bordersizeinnercube", 10), prefs.getInt("innerBorderColor", Color.BLUE),
                                        prefs.getInt("cornersizeinnerwithborder", 0));
                                modifiedImagePath = ImageSaver
                                        .saveBitmap(shapedBitmap, fileName
                                                + "Modified", appName,
                                                this);
                            } else if (shape == 2) {
                                // Shapes 2 to 5 take no extra preferences; only the border shape
                                // reads size, colour and corner settings.
                                shapedBitmap = ImageSaver
                                        .roundCorners(shapedBitmap);
                                modifiedImagePath = ImageSaver
                                        .saveBitmap(shapedBitmap, fileName
                                                + "Modified", appName,
                                                this);
                            } else if (shape == 3) {
                                shapedBitmap = ImageSaver
                                        .cropCircle(shapedBitmap);
                                modifiedImagePath = ImageSaver
                                        .saveBitmap(shapedBitmap, fileName
                                                + "Modified", appName,
                                                this);
                            } else if (shape == 4) {
                                shapedBitmap = ImageSaver.applyVignette(shapedBitmap);
                                modifiedImagePath = ImageSaver
                                        .saveBitmap(shapedBitmap, fileName
                                                + "Modified", appName,
                                                this);
                            }
                            else if (shape == 5) {
                                shapedBitmap = ImageSaver.applyFrame(shapedBitmap);
                                modifiedImagePath = ImageSaver
                                        .saveBitmap(shapedBitmap, fileName
                                                + "Modified", appName,
                                                this);
                            }
                            else {
                                // unknown shape: keep the previous image
                                return;
                            }
                            // The view then shows the shaped bitmap, the same image the cube reads
                            // from shownPathKey.
                            bitmap = shapedBitmap;

                            // Only the shown key receives the shaped path; the plain file stays
                            // under realPathKey, so both versions are kept.
                            prefs.edit()
                                    .putString(shownPathKey, modifiedImagePath)
                                    .commit();
                        } else {
                            prefs.edit().putString(shownPathKey, path)
                                    .commit();
                        }

                        // Runs only after a non-null save path. onActivityResult is delivered on
                        // the main thread, so the view can be updated directly here.
                        imageView.setImageBitmap(bitmap);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sits in the finally block, so the input stream is also closed when the early
                    // returns inside the try are taken.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (resultCode == CropImageActivity.RESULT_ERROR) {
                // cropping failed
                Throwable error = (Throwable) data.getSerializableExtra("error");
                // Reads a Serializable Throwable from the crop result's error extra and shows its
                // message as a short toast.
                Toast.makeText(this, error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches by view id. Only slot 1's add and remove buttons change any state. The other
     * slots' buttons call the deprecated showDialog, which calls onCreateDialog the first time for
     * an id and reuses that dialog afterwards. Ids without a case are ignored.
     */
    @SuppressWarnings("deprecation")
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.button_custom_inner1:
                try {
                    // pendingSlot is set before the launch because the crop result arrives later
                    // in onActivityResult. If the launch throws, the slot stays set and a
                    // not-supported toast is shown.
                    pendingSlot = SLOT_CUSTOM1;
                    CropLauncher.launch(SelectInnerImageActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.not_support_crop_intent),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_custom_inner2:
            case R.id.button_custom_inner3:
            case R.id.button_custom_inner4:
            case R.id.button_custom_inner5:
            case R.id.button_custom_inner6:
                try {
                    // Exceptions from showDialog are swallowed here, while the remove cases below
                    // call it without a try block.
                    showDialog(DIALOG_BUY_PRO);
                } catch (Exception e) {
                }
                break;
            case R.id.button_custom_remove_inner1:
            {
                // Clears both path keys of slot 1 through EffectType.putString and resets the view
                // to add_image; the saved files themselves are not touched here.
                EffectType.putString(prefs, "innerrealimg1path", null);
                EffectType.putString(prefs, "innerimg1path", null);
                customInner1Image
                        .setImageResource(R.drawable.add_image);
            }
            break;
            case R.id.button_custom_remove_inner2:
            case R.id.button_custom_remove_inner3:
            case R.id.button_custom_remove_inner4:
            case R.id.button_custom_remove_inner5:
            case R.id.button_custom_remove_inner6:
                showDialog(DIALOG_BUY_PRO);
                break;
        }
    }

    /**
     * Order matters here. prefs is assigned before any saved state is read, and views are bound
     * before listeners and the background tasks use them. Checkbox and radio states are restored
     * before their listeners are attached, so restoring them writes nothing back.
     */
    @SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutinnerimagesselect);
        getSupportActionBar().setTitle(R.string.inner_cube);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // Starts loading the next interstitial, with an AdLoadListener as the callback. Any
            // failure in this block, including while creating the dialog, is only logged.
            AppLovinSdk sdk = AppLovinSdk.getInstance(this);
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AdLoadListener());

            interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);

            // Takes whatever ad AppState holds right now; a null leaves pendingAd unchanged.
            AppLovinAd ad = AppState.loadedAd;
            if (ad != null) {
                pendingAd = ad;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Theme folder name, "Default" when unset; it decides where the default face images are
        // read from.
        final String themeFolder = prefs.getString("themefolder", "Default");

        inner1CheckBox = this.findViewById(R.id.checkBox_inner1);
        inner2CheckBox = this.findViewById(R.id.checkBox_inner2);
        inner3CheckBox = this.findViewById(R.id.checkBox_inner3);
        inner4CheckBox = this.findViewById(R.id.checkBox_inner4);
        inner5CheckBox = this.findViewById(R.id.checkBox_inner5);
        inner6CheckBox = this.findViewById(R.id.checkBox_inner6);

        addInner1Button = this
                .findViewById(R.id.button_custom_inner1);
        addInner2Button = this
                .findViewById(R.id.button_custom_inner2);
        addInner3Button = this
                .findViewById(R.id.button_custom_inner3);
        addInner4Button = this
                .findViewById(R.id.button_custom_inner4);
        addInner5Button = this
                .findViewById(R.id.button_custom_inner5);
        addInner6Button = this
                .findViewById(R.id.button_custom_inner6);

        removeInner1Button = this
                .findViewById(R.id.button_custom_remove_inner1);
        removeInner2Button = this
                .findViewById(R.id.button_custom_remove_inner2);
        removeInner3Button = this
                .findViewById(R.id.button_custom_remove_inner3);
        removeInner4Button = this
                .findViewById(R.id.button_custom_remove_inner4);
        removeInner5Button = this
                .findViewById(R.id.button_custom_remove_inner5);
        removeInner6Button = this
                .findViewById(R.id.button_custom_remove_inner6);

        customInner1Image = this
                .findViewById(R.id.imageView_custom_inner1);
        customInner2Image = this
                .findViewById(R.id.imageView_custom_inner2);
        customInner3Image = this
                .findViewById(R.id.imageView_custom_inner3);
        customInner4Image = this
                .findViewById(R.id.imageView_custom_inner4);
        customInner5Image = this
                .findViewById(R.id.imageView_custom_inner5);
        customInner6Image = this
                .findViewById(R.id.imageView_custom_inner6);

        defaultInner1Image = this
                .findViewById(R.id.imageView_inner1);
        defaultInner2Image = this
                .findViewById(R.id.imageView_inner2);
        defaultInner3Image = this
                .findViewById(R.id.imageView_inner3);
        defaultInner4Image = this
                .findViewById(R.id.imageView_inner4);
        defaultInner5Image = this
                .findViewById(R.id.imageView_inner5);
        defaultInner6Image = this
                .findViewById(R.id.imageView_inner6);

        // Set listeners
        addInner1Button.setOnClickListener(this);
        addInner2Button.setOnClickListener(this);
        addInner3Button.setOnClickListener(this);
        addInner4Button.setOnClickListener(this);
        addInner5Button.setOnClickListener(this);
        addInner6Button.setOnClickListener(this);
        removeInner1Button.setOnClickListener(this);
        removeInner2Button.setOnClickListener(this);
        removeInner3Button.setOnClickListener(this);
        removeInner4Button.setOnClickListener(this);
        removeInner5Button.setOnClickListener(this);
        removeInner6Button.setOnClickListener(this);

        imageRadioGroup = this.findViewById(R.id.radioImage);
        defaultImageRadio = this
                .findViewById(R.id.radioDefaultImage);
        customImageRadio = this.findViewById(R.id.radioCustomIamge);

        defaultImageLayout = this
                .findViewById(R.id.lldafultinnerimage);
        customImageLayout = this
                .findViewById(R.id.llcustomtinnerimage);

        // Each face counts as enabled when its key has never been written.
        inner1CheckBox.setChecked(prefs.getBoolean("mprefinner1",
                true));

        inner2CheckBox.setChecked(prefs.getBoolean("mprefinner2",
                true));
        inner3CheckBox.setChecked(prefs.getBoolean("mprefinner3",
                true));
        inner4CheckBox.setChecked(prefs.getBoolean("mprefinner4",
                true));
        inner5CheckBox.setChecked(prefs.getBoolean("mprefinner5",
                true));
        inner6CheckBox.setChecked(prefs.getBoolean("mprefinner6",
                true));

        // Whether the custom layout was the last choice; false on first launch, so the default
        // layout shows.
        boolean customImageChosen = prefs.getBoolean("mprefchoosecustominner", false);

        // Theme images load only for a non-default theme whose data StorageUtils reports ready.
        // The comparison ignores case, so a folder named "default" also skips loading.
        if (!themeFolder.equalsIgnoreCase("Default")
                && StorageUtils.isDataReady(getApplicationContext(), themeFolder)) {
            // Decoding runs in doInBackground off the main thread, and the views are only touched
            // in onPostExecute on the main thread. The bitmaps are fields of the task so that both
            // methods can reach them.
            AsyncTask task = new AsyncTask<Void, Void, Void>() {
                Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5,
                        bitmap6;

                @Override
                protected Void doInBackground(Void... params) {
                    // The theme folder name is appended directly to getBaseDir's result with no
                    // separator added, and each face then gets /amazingN, for example /amazing3
                    // for face 3.
                    String dirName = StorageUtils.getBaseDir(getApplicationContext())
                            + themeFolder;
                    String inner1 = dirName + "/amazing1";
                    String inner2 = dirName + "/amazing2";
                    String inner3 = dirName + "/amazing3";
                    String inner4 = dirName + "/amazing4";
                    String inner5 = dirName + "/amazing5";
                    String inner6 = dirName + "/amazing6";

                    // A missing file leaves its bitmap null, and decodeFile also yields null when
                    // a file cannot be decoded; either way onPostExecute leaves that view
                    // unchanged.
                    File imgFile = new File(inner1);

                    if (imgFile.exists()) {
                        bitmap1 = BitmapFactory.decodeFile(imgFile
                                .getAbsolutePath());

                    }

                    File imgFile2 = new File(inner2);

                    if (imgFile2.exists()) {
                        bitmap2 = BitmapFactory.decodeFile(imgFile2
                                .getAbsolutePath());

                    }

                    File imgFile3 = new File(inner3);

                    if (imgFile3.exists()) {
                        bitmap3 = BitmapFactory.decodeFile(imgFile3
                                .getAbsolutePath());

                    }

                    File imgFile4 = new File(inner4);

                    if (imgFile4.exists()) {
                        bitmap4 = BitmapFactory.decodeFile(imgFile4
                                .getAbsolutePath());

                    }

                    File imgFile5 = new File(inner5);

                    if (imgFile5.exists()) {
                        bitmap5 = BitmapFactory.decodeFile(imgFile5
                                .getAbsolutePath());

                    }

                    File imgFile6 = new File(inner6);

                    if (imgFile6.exists()) {
                        bitmap6 = BitmapFactory.decodeFile(imgFile6
                                .getAbsolutePath());

                    }

                    return null;

                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // Each view is replaced only when its bitmap was decoded.
                    if (bitmap1 != null) {
                        defaultInner1Image.setImageBitmap(bitmap1);
                    }

                    if (bitmap2 != null) {
                        defaultInner2Image.setImageBitmap(bitmap2);
                    }
                    if (bitmap3 != null) {
                        defaultInner3Image.setImageBitmap(bitmap3);
                    }
                    if (bitmap4 != null) {
                        defaultInner4Image.setImageBitmap(bitmap4);
                    }
                    if (bitmap5 != null) {
                        defaultInner5Image.setImageBitmap(bitmap5);
                    }
                    if (bitmap6 != null) {
                        defaultInner6Image.setImageBitmap(bitmap6);
                    }

                }

            };
            task.execute(new Void[0]);

        }

        // Restores the radio choice before the listener is attached, so this call does not write
        // the preference again.
        customImageRadio.setChecked(customImageChosen);

        // Custom mode shows the custom layout, stores the flag as true again, and loads each
        // slot's shown image in the background. This task and the theme task above can both run,
        // since they fill different views.
        if (customImageChosen) {
            defaultImageRadio.setChecked(!customImageChosen);
            defaultImageLayout.setVisibility(View.GONE);
            customImageLayout.setVisibility(View.VISIBLE);
            prefs.edit()
                    .putBoolean("mprefchoosecustominner", true)
                    .commit();

            // Loads the files named by innerimgNpath, which hold the shaped or plain images chosen
            // in onActivityResult; keys that are null and files that are missing are skipped.
            AsyncTask task = new AsyncTask<Void, Void, Void>() {

                Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5,
                        bitmap6;

                @Override
                protected Void doInBackground(Void... params) {

                    String inner1 = prefs.getString("innerimg1path", null);
                    String inner2 = prefs.getString("innerimg2path", null);
                    String inner3 = prefs.getString("innerimg3path", null);
                    String inner4 = prefs.getString("innerimg4path", null);
                    String inner5 = prefs.getString("innerimg5path", null);
                    String inner6 = prefs.getString("innerimg6path", null);

                    if (inner1 != null) {

                        File imgFile = new File(inner1);

                        if (imgFile.exists()) {
                            bitmap1 = BitmapFactory.decodeFile(imgFile
                                    .getAbsolutePath());

                        }
                    }
                    if (inner2 != null) {
                        File imgFile = new File(inner2);
                        if (imgFile.exists()) {
                            bitmap2 = BitmapFactory.decodeFile(imgFile
                                    .getAbsolutePath());

                        }
                    }

                    if (inner3 != null) {
                        File imgFile = new File(inner3);
                        if (imgFile.exists()) {
                            bitmap3 = BitmapFactory.decodeFile(imgFile
                                    .getAbsolutePath());

                        }
                    }

                    if (inner4 != null) {
                        File imgFile = new File(inner4);
                        if (imgFile.exists()) {
                            bitmap4 = BitmapFactory.decodeFile(imgFile
                                    .getAbsolutePath());

                        }
                    }

                    if (inner5 != null) {
                        File imgFile = new File(inner5);
                        if (imgFile.exists()) {
                            bitmap5 = BitmapFactory.decodeFile(imgFile
                                    .getAbsolutePath());

                        }
                    }

                    if (inner6 != null) {
                        File imgFile = new File(inner6);
                        if (imgFile.exists()) {
                            bitmap6 = BitmapFactory.decodeFile(imgFile
                                    .getAbsolutePath());

                        }
                    }

                    return null;

                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    // Only slots with a decoded file change; the others keep whatever the layout
                    // or an earlier result set.
                    if (bitmap1 != null) {
                        customInner1Image.setImageBitmap(bitmap1);
                    }

                    if (bitmap2 != null) {
                        customInner2Image.setImageBitmap(bitmap2);
                    }

                    if (bitmap3 != null) {
                        customInner3Image.setImageBitmap(bitmap3);
                    }

                    if (bitmap4 != null) {
                        customInner4Image.setImageBitmap(bitmap4);
                    }

                    if (bitmap5 != null) {
                        customInner5Image.setImageBitmap(bitmap5);
                    }

                    if (bitmap6 != null) {
                        customInner6Image.setImageBitmap(bitmap6);
                    }

                }

            };
            task.execute(new Void[0]);

        } else {
            // Default mode mirrors the custom branch and also rewrites the flag, here as false
            // through EffectType.putBoolean.
            defaultImageRadio.setChecked(!customImageChosen);
            defaultImageLayout.setVisibility(View.VISIBLE);
            customImageLayout.setVisibility(View.GONE);
            EffectType.putBoolean(prefs,
                    "mprefchoosecustominner", false);
        }

        // Fires only on later user changes, since the initial check is already set. Switching to
        // custom only swaps visibility and stores the flag; custom images are loaded by onCreate
        // and after each crop, not here.
        imageRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.radioDefaultImage) {
                            defaultImageLayout.setVisibility(View.VISIBLE);
                            customImageLayout.setVisibility(View.GONE);
                            prefs
                                    .edit()
                                    .putBoolean("mprefchoosecustominner",
                                            false).commit();

                        } else {
                            defaultImageLayout.setVisibility(View.GONE);
                            customImageLayout.setVisibility(View.VISIBLE);
                            prefs
                                    .edit()
                                    .putBoolean("mprefchoosecustominner",
                                            true).commit();

                        }

                    }
                });
        // Each face checkbox writes its state at once. If the uncheck leaves no face checked, it
        // checks itself again, which calls this listener with isChecked true and stores true.
        // Example: only face 1 is checked and the user unchecks it; false is stored,
        // anyInnerChecked returns false, and setChecked(true) brings the stored value back to
        // true.
        inner1CheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs,
                        "mprefinner1", isChecked);
                if (!isChecked && !anyInnerChecked(SelectInnerImageActivity.this)) {
                    inner1CheckBox.setChecked(true);
                    EffectType.putBoolean(prefs,
                            "mprefinner1", true);
                }
            }
        });

        // Same last-face rule as face 1, applied to face 2 and mprefinner2.
        inner2CheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs,
                        "mprefinner2", isChecked);
                if (!isChecked && !anyInnerChecked(SelectInnerImageActivity.this)) {
                    inner2CheckBox.setChecked(true);
                    EffectType.putBoolean(prefs,
                            "mprefinner2", true);
                }
            }
        });

        // Same last-face rule, applied to face 3 and mprefinner3.
        inner3CheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs,
                        "mprefinner3", isChecked);
                if (!isChecked && !anyInnerChecked(SelectInnerImageActivity.this)) {
                    inner3CheckBox.setChecked(true);
                    EffectType.putBoolean(prefs,
                            "mprefinner3", true);
                }
            }
        });

        // Same last-face rule, applied to face 4 and mprefinner4.
        inner4CheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs,
                        "mprefinner4", isChecked);
                if (!isChecked && !anyInnerChecked(SelectInnerImageActivity.this)) {
                    inner4CheckBox.setChecked(true);
                    EffectType.putBoolean(prefs,
                            "mprefinner4", true);
                }
            }
        });

        // Same last-face rule, applied to face 5 and mprefinner5.
        inner5CheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs,
                        "mprefinner5", isChecked);
                if (!isChecked && !anyInnerChecked(SelectInnerImageActivity.this)) {
                    inner5CheckBox.setChecked(true);
                    EffectType.putBoolean(prefs,
                            "mprefinner5", true);
                }
            }
        });

        // Same last-face rule, applied to face 6 and mprefinner6.
        inner6CheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs,
                        "mprefinner6", isChecked);
                if (!isChecked && !anyInnerChecked(SelectInnerImageActivity.this)) {
                    inner6CheckBox.setChecked(true);
                    EffectType.putBoolean(prefs,
                            "mprefinner6", true);
                }
            }
        });

    }

    /**
     * Builds the buy dialog for any id: Cancel dismisses it through DismissListener and Buy calls
     * ProDialogs.openProVersion. As a managed dialog, the built instance is kept by the activity
     * and shown again on later showDialog calls.
     */
    @SuppressWarnings("deprecation")
    public final Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectInnerImageActivity.this);
        builder.setTitle(R.string.buy_proversion);
        builder.setMessage(R.string.go_for_proversion);
        builder.setNegativeButton(R.string.cancel, new DismissListener());
        builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ProDialogs.openProVersion(SelectInnerImageActivity.this);
            }
        });
        return builder.create();
    }

    /**
     * True when at least one face checkbox is checked; each face listener calls it after an
     * uncheck so that all six cannot be off at once.
     */
    public static boolean anyInnerChecked(SelectInnerImageActivity activity) {
        return activity.inner1CheckBox.isChecked() || activity.inner2CheckBox.isChecked() || activity.inner2CheckBox.isChecked() || activity.inner3CheckBox.isChecked() || activity.inner4CheckBox.isChecked() || activity.inner5CheckBox.isChecked() || activity.inner6CheckBox.isChecked();
    }

    /**
     * Inflates previewmenu into the action bar; returning true makes the menu show.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.previewmenu, menu);
        return true;
    }

    /**
     * Home closes this screen, preview opens a PreviewDialog fragment with the tag "preview", and
     * screenshot starts ScreenShotActivityCube. Any other item goes to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.preview) {
            new PreviewDialog().show(getSupportFragmentManager(), "preview");
            return true;
        } else if (id == R.id.screenshot) {
            startActivity(new Intent(this, ScreenShotActivityCube.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries to show the interstitial whenever the screen is paused, limited by the next allowed
     * show time stored in prefnextadshowtime.
     */
    @Override
    public final void onPause() {
        super.onPause();

        try {
            if (prefs != null) {
                // A missing key reads as 0, which is never after the current time, so the first
                // pause can show an ad. Example: after a show at time T the key becomes T + 120000
                // ms, and pauses before that time skip the ad.
                long prefNextAdShowTime = prefs.getLong("prefnextadshowtime", 0);
                long currentTime = System.currentTimeMillis();
                if (prefNextAdShowTime <= currentTime) {
                    AppLovinAd ad = AppState.loadedAd;
                    // With no ad loaded there is no show and no cooldown update, so the next pause
                    // tries again.
                    if (ad != null) {
                        pendingAd = ad;
                        interstitialDialog.showAndRender(ad);
                        prefNextAdShowTime = System.currentTimeMillis() + (2 * 60 * 1000); // Next ad no sooner than 2 minutes
                        prefs.edit().putLong("prefnextadshowtime", prefNextAdShowTime).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
