/*
 * Screen for choosing the outer cube images: six checkboxes record which default images are
 * enabled, a radio group switches between the default set and six custom slots, and each choice is
 * written straight to the default SharedPreferences. A custom image goes through two activity
 * results. The pick result is forwarded to CropImageActivity for a square crop. The crop result is
 * turned upright from EXIF, scaled to 256 by 256, saved, optionally reshaped, and stored under two
 * preference keys for its slot. The static selectedOuterSlot carries the slot from the click in
 * onClick to the crop result. Two AsyncTasks decode stored image files off the UI thread and set
 * them on their views in onPostExecute, paid-only slots open a buy dialog, and an interstitial may
 * be shown on pause, spaced by a two-minute timestamp kept in preferences.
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

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import app.state.AppState;
import effect.EffectType;
import crop.CropLauncher;
import image.ImageSaver;
import app.pro.ProDialogs;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.PreviewDialog;
import app.ui.AdLoadListener;
import app.ui.LocaleUtils;
import app.ui.StorageUtils;

import incredible.apps.amazing.cube.lite.cropimageview.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Registered in onCreate as the click listener of all twelve custom and remove buttons; onClick
 * tells them apart by view id.
 */
public class SelectOuterImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Default shared preferences, assigned in onCreate. The handlers and both load tasks read and
     * write through it; onPause checks it for null, while the other users assume it is already
     * set.
     */
    public SharedPreferences prefs;
    /**
     * One checkbox per default outer image, each mirroring the boolean key mprefouter1 to
     * mprefouter6; the listeners set up in onCreate keep at least one of them checked.
     */
    public CheckBox checkBoxOuter1;
    public CheckBox checkBoxOuter2;
    public CheckBox checkBoxOuter3;
    public CheckBox checkBoxOuter4;
    public CheckBox checkBoxOuter5;
    public CheckBox checkBoxOuter6;
    // Slot (101-106) of the custom image being picked.
    public static int selectedOuterSlot;
    /**
     * Add buttons: slot 1 starts the pick-and-crop flow, and slots 2 to 6 open the buy dialog (see
     * onClick).
     */
    public ImageView customOuterButton1;
    public ImageView customOuterButton2;
    public ImageView customOuterButton3;
    public ImageView customOuterButton4;
    public ImageView customOuterButton5;
    public ImageView customOuterButton6;
    /**
     * Remove buttons: slot 1 clears its stored paths, and the others open the buy dialog.
     */
    public ImageView removeOuterButton1;
    public ImageView removeOuterButton2;
    public ImageView removeOuterButton3;
    public ImageView removeOuterButton4;
    public ImageView removeOuterButton5;
    public ImageView removeOuterButton6;
    /**
     * Previews of the six custom slots, filled by LoadCustomOuterImagesTask when the screen opens
     * in custom mode, or by onActivityResult after a crop.
     */
    public ImageView customOuterImage1;
    public ImageView customOuterImage2;
    public ImageView customOuterImage3;
    public ImageView customOuterImage4;
    public ImageView customOuterImage5;
    public ImageView customOuterImage6;
    /**
     * Previews of the theme's default images, replaced by LoadDefaultOuterImagesTask only when a
     * non-default theme is ready.
     */
    public ImageView outerImage1;
    public ImageView outerImage2;
    public ImageView outerImage3;
    public ImageView outerImage4;
    public ImageView outerImage5;
    public ImageView outerImage6;
    /**
     * Created in onCreate. It stays null if SDK setup throws, and then the showAndRender call in
     * onPause throws and is caught there.
     */
    public AppLovinInterstitialAdDialog interstitialAdDialog;
    /**
     * Chooses between the default and the custom layout; the choice is stored as
     * mprefchoosecustomouter.
     */
    public RadioGroup imageRadioGroup;
    public RadioButton defaultImageRadio;
    public RadioButton customImageRadio;
    public LinearLayout defaultImageLayout;
    public LinearLayout customImageLayout;

    /**
     * True when at least one outer checkbox is checked. Each checkbox listener calls it after an
     * uncheck so that it can refuse to leave none selected.
     */
    public static boolean isAnyOuterChecked(SelectOuterImageActivity activity) {
        return activity.checkBoxOuter1.isChecked() || activity.checkBoxOuter2.isChecked() || activity.checkBoxOuter2.isChecked()
                || activity.checkBoxOuter3.isChecked() || activity.checkBoxOuter4.isChecked() || activity.checkBoxOuter5.isChecked()
                || activity.checkBoxOuter6.isChecked();
    }

    /**
     * Interstitial last copied from AppState.loadedAd, once in onCreate and again in onPause just
     * before it is shown.
     */
    public AppLovinAd ad;
    /**
     * Request code for the cropper's result. It must differ from CropLauncher.REQUEST_PICK,
     * because the pick branch is tested first and would otherwise take every crop result.
     */
    private static final int REQUEST_CROP = 6709;


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropLauncher.REQUEST_PICK && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The crop goes to one fixed file named cropped in the cache directory, so each new
            // crop replaces the previous one; the crop branch opens the URI it gets back under
            // output.
            Uri outUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Intent intent = new Intent();
            intent.setData(uri);
            intent.putExtra("output", outUri);
            // The extras ask for a 1:1 crop of at most 256 by 256, which agrees with the 256 by
            // 256 size the crop branch scales to anyway.
            intent.putExtra("aspect_x", 1);
            intent.putExtra("aspect_y", 1);
            intent.putExtra("max_x", 256);
            intent.putExtra("max_y", 256);
            intent.setClass(this, CropImageActivity.class);
            // Starting with REQUEST_CROP routes the cropper's result to the second branch of this
            // method.
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            // The slot is read once from the static field that onClick set before the picker
            // launched. Values outside 101 to 106 reach the early return after decoding, so
            // nothing is saved.
            int slot = selectedOuterSlot;
            if (resultCode == RESULT_OK) {
                final Uri uri = data.getParcelableExtra("output");
                // Stays 0 when reading EXIF throws, so an unreadable file is used as it is.
                int rotationDegrees = 0;
                try {
                    // EXIF is read from the URI's file path, which matches the file URI built for
                    // "output" in the REQUEST_PICK branch.
                    ExifInterface exif = new ExifInterface(uri.getPath());
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    // Only the three pure rotation tags are handled; every other value, including
                    // flipped or transposed orientations, maps to 0 degrees.
                    switch (exifOrientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotationDegrees = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotationDegrees = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotationDegrees = 270;
                            break;
                        default:
                            rotationDegrees = 0;
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = null;
                InputStream stream = null;
                try {
                    String appName = getResources().getString(R.string.app_name);
                    // The content resolver also opens file URIs. The finally block closes the
                    // stream on every path out of this try.
                    stream = getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(stream);
                    bitmap = Bitmap.createBitmap(bitmap);
                    // Rotation builds a new filtered bitmap. For 90 or 270 degrees the width and
                    // height swap, e.g. 200x256 becomes 256x200.
                    if (rotationDegrees != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationDegrees);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    if (null != bitmap) {
                        int width = bitmap.getWidth(), height = bitmap.getHeight();
                        // Any size other than exactly 256 by 256 is scaled to that size without
                        // keeping the aspect ratio; e.g. 256x200 is stretched vertically to
                        // 256x256, and 128x128 is enlarged.
                        if (width != 256 || height != 256) {
                            int newWidth = 256;
                            int newHeight = 256;
                            try {
                                // The old bitmap is recycled only after the scaled copy exists,
                                // since createScaledBitmap reads from it. The sizes differ here,
                                // so the copy is a separate bitmap.
                                Bitmap oldBitmap = bitmap;
                                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                                oldBitmap.recycle();
                            } catch (Exception ignored) {
                                bitmap = null;
                            }
                        }
                        String imgFileName = null;
                        ImageView imageView = null;
                        String shownPathKey = null;
                        String realPathKey = null;
                        // Maps the slot to its file name, two preference keys and preview view.
                        // "outerrealimgNpath" holds the saved unshaped image. "ouerimgNpath" holds
                        // the image actually shown, which LoadCustomOuterImagesTask reads back. The
                        // stream is still closed by the finally block after the early return.
                        if (slot == 101) {
                            imgFileName = "outer1";
                            realPathKey = "outerrealimg1path";
                            shownPathKey = "ouerimg1path";
                            imageView = customOuterImage1;
                        } else if (slot == 102) {
                            imgFileName = "outer2";
                            realPathKey = "outerrealimg2path";
                            shownPathKey = "ouerimg2path";
                            imageView = customOuterImage2;
                        } else if (slot == 103) {
                            imgFileName = "outer3";
                            realPathKey = "outerrealimg3path";
                            shownPathKey = "ouerimg3path";
                            imageView = customOuterImage3;
                        } else if (slot == 104) {
                            imgFileName = "outer4";
                            realPathKey = "outerrealimg4path";
                            shownPathKey = "ouerimg4path";
                            imageView = customOuterImage4;
                        } else if (slot == 105) {
                            imgFileName = "outer5";
                            realPathKey = "outerrealimg5path";
                            shownPathKey = "ouerimg5path";
                            imageView = customOuterImage5;
                        } else if (slot == 106) {
                            imgFileName = "outer6";
                            realPathKey = "outerrealimg6path";
                            shownPathKey = "ouerimg6path";
                            imageView = customOuterImage6;
                        } else {
                            return;
                        }
                        // The unshaped 256 by 256 image is saved first under the slot's file name.
                        // A null path means the save failed; then no preference and no preview
                        // changes.
                        String savedPath = ImageSaver.saveBitmap(bitmap, imgFileName, appName, this);
                        if (null != savedPath) {
                            // commit writes synchronously, so the path is stored before the shape
                            // step runs.
                            prefs.edit().putString(realPathKey, savedPath).commit();
                            // Shape index set elsewhere, defaulting to 0, which shows the plain
                            // image. Values 1 to 5 each apply one ImageSaver transform and save
                            // the result under the file name plus Modified. For example, slot 101
                            // with shape 3 keeps outer1 as the real image and points ouerimg1path
                            // at the circle-cropped outer1Modified.
                            int shapeSelection = prefs.getInt("mprefshapeselectionoutercube", 0);
                            if (shapeSelection == 0) {
                                prefs.edit().putString(shownPathKey, savedPath).commit();
                            } else if (shapeSelection == 1) {
                                // Border size, colour and corner size come from preferences, with
                                // defaults of 10, Color.BLUE and 0.
                                bitmap = ImageSaver.addBorder(bitmap, prefs.getInt("bordersizeoutercube", 10), prefs.getInt("outerBorderColor", Color.BLUE), prefs.getInt("cornersizeouterwithborder", 0));
                                savedPath = ImageSaver.saveBitmap(bitmap, imgFileName + "Modified", appName, this);
                                prefs.edit().putString(shownPathKey, savedPath).commit();
                            } else if (shapeSelection == 2) {
                                bitmap = ImageSaver.roundCorners(bitmap);
                                savedPath = ImageSaver.saveBitmap(bitmap, imgFileName + "Modified", appName, this);
                                prefs.edit().putString(shownPathKey, savedPath).commit();
                            } else if (shapeSelection == 3) {
                                bitmap = ImageSaver.cropCircle(bitmap);
                                savedPath = ImageSaver.saveBitmap(bitmap, imgFileName + "Modified", appName, this);
                                prefs.edit().putString(shownPathKey, savedPath).commit();
                            } else if (shapeSelection == 4) {
                                bitmap = ImageSaver.applyVignette(bitmap);
                                savedPath = ImageSaver.saveBitmap(bitmap, imgFileName + "Modified", appName, this);
                                prefs.edit().putString(shownPathKey, savedPath).commit();
                            } else if (shapeSelection == 5) {
                                bitmap = ImageSaver.applyFrame(bitmap);
                                savedPath = ImageSaver.saveBitmap(bitmap, imgFileName + "Modified", appName, this);
                                prefs.edit().putString(shownPathKey, savedPath).commit();
                            } else {
                                // An unknown shape index returns after the real path is already
                                // stored, leaving the shown path and the preview as they were.
                                return;
                            }
                            // The preview shows the bitmap just produced rather than re-reading
                            // the shown path from preferences.
                            imageView.setImageBitmap(bitmap);

                        }
                    }
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (resultCode == CropImageActivity.RESULT_ERROR) {
                // A RESULT_ERROR result carries a Throwable under "error", whose message is toasted.
                // Any other non-OK code, such as a cancel, is ignored.
                Toast.makeText(this, ((Throwable) data.getSerializableExtra("error")).getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_custom_outer1: {
                try {
                    // Stored before launching because the crop result arrives in a later
                    // onActivityResult call, which reads the slot from this field.
                    selectedOuterSlot = 101;
                    CropLauncher.launch(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.not_support_crop_intent), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.button_custom_outer2:
                showProVersionDialog();
                break;
            case R.id.button_custom_remove_outer1: {
                // Clearing slot 1 passes null for both its real and shown path keys and restores
                // the add_image placeholder; image files already saved are not deleted here.
                EffectType.putString(prefs, "outerrealimg1path", null);
                EffectType.putString(prefs, "ouerimg1path", null);
                customOuterImage1.setImageResource(R.drawable.add_image);
                break;
            }
            case R.id.button_custom_remove_outer2:
                // Dialog id 100 goes to the managed-dialog API, which calls onCreateDialog the
                // first time and reuses that dialog for later calls with the same id.
                showDialog(100);
                break;
            case R.id.button_custom_outer3:
                showProVersionDialog();
                break;
            case R.id.button_custom_remove_outer3:
                showDialog(100);
                break;
            case R.id.button_custom_outer4:
                showProVersionDialog();
                break;
            case R.id.button_custom_remove_outer4:
                showDialog(100);
                break;
            case R.id.button_custom_outer5:
                showProVersionDialog();
                break;
            case R.id.button_custom_remove_outer5:
                showDialog(100);
                break;
            case R.id.button_custom_outer6:
                showProVersionDialog();
                break;
            case R.id.button_custom_remove_outer6:
                showDialog(100);
                break;

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutouterimageselect);
        getSupportActionBar().setTitle(R.string.outer_cube);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Ad setup is wrapped so that an SDK failure leaves the screen usable. The next
        // interstitial is requested here, and AdLoadListener is given the load result.
        try {
            final AppLovinSdk sdk = AppLovinSdk.getInstance(this);
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AdLoadListener());
            interstitialAdDialog = AppLovinInterstitialAd.create(sdk, this);
            if (AppState.loadedAd != null) {
                ad = AppState.loadedAd;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Theme folder name, defaulting to Default and compared without regard to case. Only a
        // non-Default theme whose data StorageUtils reports as ready gets its default images
        // loaded from storage.
        final String themeFolder = prefs.getString("themefolder", "Default");

        final boolean isDefaultTheme = themeFolder.equalsIgnoreCase("Default");
        checkBoxOuter1 = findViewById(R.id.checkBox_outer1);
        checkBoxOuter2 = findViewById(R.id.checkBox_outer2);
        checkBoxOuter3 = findViewById(R.id.checkBox_outer3);
        checkBoxOuter4 = findViewById(R.id.checkBox_outer4);
        checkBoxOuter5 = findViewById(R.id.checkBox_outer5);
        checkBoxOuter6 = findViewById(R.id.checkBox_outer6);

        customOuterButton1 = findViewById(R.id.button_custom_outer1);
        customOuterButton2 = findViewById(R.id.button_custom_outer2);
        customOuterButton3 = findViewById(R.id.button_custom_outer3);
        customOuterButton4 = findViewById(R.id.button_custom_outer4);
        customOuterButton5 = findViewById(R.id.button_custom_outer5);
        customOuterButton6 = findViewById(R.id.button_custom_outer6);
        removeOuterButton1 = findViewById(R.id.button_custom_remove_outer1);
        removeOuterButton2 = findViewById(R.id.button_custom_remove_outer2);
        removeOuterButton3 = findViewById(R.id.button_custom_remove_outer3);
        removeOuterButton4 = findViewById(R.id.button_custom_remove_outer4);
        removeOuterButton5 = findViewById(R.id.button_custom_remove_outer5);
        removeOuterButton6 = findViewById(R.id.button_custom_remove_outer6);
        customOuterImage1 = findViewById(R.id.imageView_custom_outer1);
        customOuterImage2 = findViewById(R.id.imageView_custom_outer2);
        customOuterImage3 = findViewById(R.id.imageView_custom_outer3);
        customOuterImage4 = findViewById(R.id.imageView_custom_outer4);
        customOuterImage5 = findViewById(R.id.imageView_custom_outer5);
        customOuterImage6 = findViewById(R.id.imageView_custom_outer6);
        outerImage1 = findViewById(R.id.imageView_outer1);
        outerImage2 = findViewById(R.id.imageView_outer2);
        outerImage3 = findViewById(R.id.imageView_outer3);
        outerImage4 = findViewById(R.id.imageView_outer4);
        outerImage5 = findViewById(R.id.imageView_outer5);
        outerImage6 = findViewById(R.id.imageView_outer6);
        customOuterButton1.setOnClickListener(SelectOuterImageActivity.this);
        customOuterButton2.setOnClickListener(SelectOuterImageActivity.this);
        customOuterButton3.setOnClickListener(SelectOuterImageActivity.this);
        customOuterButton4.setOnClickListener(SelectOuterImageActivity.this);
        customOuterButton5.setOnClickListener(SelectOuterImageActivity.this);
        customOuterButton6.setOnClickListener(SelectOuterImageActivity.this);
        removeOuterButton1.setOnClickListener(SelectOuterImageActivity.this);
        removeOuterButton2.setOnClickListener(SelectOuterImageActivity.this);
        removeOuterButton3.setOnClickListener(SelectOuterImageActivity.this);
        removeOuterButton4.setOnClickListener(SelectOuterImageActivity.this);
        removeOuterButton5.setOnClickListener(SelectOuterImageActivity.this);
        removeOuterButton6.setOnClickListener(SelectOuterImageActivity.this);
        imageRadioGroup = findViewById(R.id.radioImage);
        defaultImageRadio = findViewById(R.id.radioDefaultImage);
        customImageRadio = findViewById(R.id.radioCustomIamge);
        defaultImageLayout = findViewById(R.id.lldafultouterimage);
        customImageLayout = findViewById(R.id.llcustomtouterimage);
        // Each checkbox defaults to checked when its key has never been written.
        final boolean b1 = prefs.getBoolean("mprefouter1", true);
        checkBoxOuter1.setChecked(b1);
        final boolean b2 = prefs.getBoolean("mprefouter2", true);
        checkBoxOuter2.setChecked(b2);
        final boolean b3 = prefs.getBoolean("mprefouter3", true);
        checkBoxOuter3.setChecked(b3);
        final boolean b4 = prefs.getBoolean("mprefouter4", true);
        checkBoxOuter4.setChecked(b4);
        final boolean b5 = prefs.getBoolean("mprefouter5", true);
        checkBoxOuter5.setChecked(b5);
        final boolean b6 = prefs.getBoolean("mprefouter6", true);
        checkBoxOuter6.setChecked(b6);


        // Custom mode defaults to off. The current value is written back in both branches: true
        // through a direct commit, false through EffectType.
        boolean customImageChosen = prefs.getBoolean("mprefchoosecustomouter", false);
        if (!isDefaultTheme && StorageUtils.isDataReady(getApplicationContext(), themeFolder)) {
            new LoadDefaultOuterImagesTask(themeFolder).execute();
        }
        customImageRadio.setChecked(customImageChosen);
        if (customImageChosen) {
            defaultImageRadio.setChecked(!customImageChosen);
            defaultImageLayout.setVisibility(View.GONE);
            customImageLayout.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("mprefchoosecustomouter", true).commit();
            // Custom previews are loaded only here, when the screen opens in custom mode.
            // Switching to custom later through the radio group shows the layout without starting
            // this task.
            new LoadCustomOuterImagesTask().execute();
        } else {
            defaultImageRadio.setChecked(!customImageChosen);
            defaultImageLayout.setVisibility(View.VISIBLE);
            customImageLayout.setVisibility(View.GONE);
            EffectType.putBoolean(prefs, "mprefchoosecustomouter", false);
        }
        // Only toggles which layout is visible and stores the mode. Any checkedId other than
        // radioDefaultImage counts as custom.
        imageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioDefaultImage) {
                    defaultImageLayout.setVisibility(View.VISIBLE);
                    customImageLayout.setVisibility(View.GONE);
                    prefs.edit().putBoolean("mprefchoosecustomouter", false).commit();
                } else {
                    defaultImageLayout.setVisibility(View.GONE);
                    customImageLayout.setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("mprefchoosecustomouter", true).commit();
                }
            }
        });
        // Keeps at least one outer image enabled. The new state is stored first, and if the
        // uncheck left none checked, the box is checked again. That setChecked(true) re-enters
        // this listener with isChecked true, which stores true, and the put after it writes the
        // same value again. For example, with only box 1 checked, unchecking it briefly stores
        // false, then ends with box 1 checked and mprefouter1 true.
        checkBoxOuter1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs, "mprefouter1", isChecked);
                if (!isChecked && !isAnyOuterChecked(SelectOuterImageActivity.this)) {
                    checkBoxOuter1.setChecked(true);
                    EffectType.putBoolean(prefs, "mprefouter1", true);
                }
            }
        });
        // Same at-least-one rule, for box 2 and key mprefouter2; boxes 3 to 6 below repeat it with
        // their own keys.
        checkBoxOuter2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs, "mprefouter2", isChecked);
                if (!isChecked && !isAnyOuterChecked(SelectOuterImageActivity.this)) {
                    checkBoxOuter2.setChecked(true);
                    EffectType.putBoolean(prefs, "mprefouter2", true);
                }
            }
        });
        checkBoxOuter3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs, "mprefouter3", isChecked);
                if (!isChecked && !isAnyOuterChecked(SelectOuterImageActivity.this)) {
                    checkBoxOuter3.setChecked(true);
                    EffectType.putBoolean(prefs, "mprefouter3", true);
                }
            }
        });
        checkBoxOuter4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs, "mprefouter4", isChecked);
                if (!isChecked && !isAnyOuterChecked(SelectOuterImageActivity.this)) {
                    checkBoxOuter4.setChecked(true);
                    EffectType.putBoolean(prefs, "mprefouter4", true);
                }
            }
        });
        checkBoxOuter5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs, "mprefouter5", isChecked);
                if (!isChecked && !isAnyOuterChecked(SelectOuterImageActivity.this)) {
                    checkBoxOuter5.setChecked(true);
                    EffectType.putBoolean(prefs, "mprefouter5", true);
                }
            }
        });
        checkBoxOuter6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EffectType.putBoolean(prefs, "mprefouter6", isChecked);
                if (!isChecked && !isAnyOuterChecked(SelectOuterImageActivity.this)) {
                    checkBoxOuter6.setChecked(true);
                    EffectType.putBoolean(prefs, "mprefouter6", true);
                }
            }
        });


    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(getBaseContext().getResources().getConfiguration());
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is replaced, before anything else uses it, by the one
        // LocaleUtils.applyLocale returns for the language tag en.
        super.attachBaseContext(LocaleUtils.applyLocale(newBase, "en"));
    }

    @Override
    @Deprecated
    public final Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.buy_proversion);
        builder.setMessage(R.string.go_for_proversion);
        builder.setNegativeButton(R.string.cancel, new DismissClickListener());
        builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                ProDialogs.openProVersion(SelectOuterImageActivity.this);
            }
        });

        return builder.create();

    }

    /**
     * Calls showDialog(100) and silently drops any exception; the remove buttons call showDialog
     * directly without this guard.
     */
    private void showProVersionDialog() {
        try {
            showDialog(100);
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.previewmenu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.preview:
                new PreviewDialog().show(getSupportFragmentManager(), "preview");
                return true;
            case R.id.screenshot:
                startActivity(new Intent(this, ScreenShotActivityCube.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Guards against prefs not having been assigned in onCreate.
            if (null != prefs) {
                long nextAdShowTime = prefs.getLong("prefnextadshowtime", 0);
                if (nextAdShowTime <= System.currentTimeMillis()) {
                    if (AppState.loadedAd != null) {
                        ad = AppState.loadedAd;
                        interstitialAdDialog.showAndRender(ad);
                        long nextShow = System.currentTimeMillis() + (1000 * 60 * 2);
                        prefs.edit().putLong("prefnextadshowtime", nextShow).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current theme's six default outer images from storage on a background thread and
     * hands them to outerImage1 to 6 on the UI thread. The bitmap fields carry the results from
     * doInBackground to onPostExecute.
     */
    private class LoadDefaultOuterImagesTask extends AsyncTask<Void, Void, Void> {
        private final String themeFolder;
        private Bitmap bitmap1;
        private Bitmap bitmap2;
        private Bitmap bitmap3;
        private Bitmap bitmap4;
        private Bitmap bitmap5;
        private Bitmap bitmap6;

        LoadDefaultOuterImagesTask(String themeFolder) {
            this.themeFolder = themeFolder;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Joined without a separator, so the separator has to come from getBaseDir's result or
            // from the start of themeFolder.
            String themeDir = StorageUtils.getBaseDir(getApplicationContext()) + themeFolder;
            String imgFilePath1, imgFilePath2, imgFilePath3, imgFilePath4, imgFilePath5, imgFilePath6;
            // Files are named amazing1 to amazing6, with no extension, directly inside the theme
            // directory.
            imgFilePath1 = themeDir + "/amazing1";
            imgFilePath2 = themeDir + "/amazing2";
            imgFilePath3 = themeDir + "/amazing3";
            imgFilePath4 = themeDir + "/amazing4";
            imgFilePath5 = themeDir + "/amazing5";
            imgFilePath6 = themeDir + "/amazing6";

            File imgFile1 = new File(imgFilePath1);

            // A missing file leaves its bitmap null, and decodeFile also returns null for a file
            // it cannot decode.
            if (imgFile1.exists()) {

                bitmap1 = BitmapFactory.decodeFile(imgFile1.getAbsolutePath());

            }
            File imgFile2 = new File(imgFilePath2);

            if (imgFile2.exists()) {

                bitmap2 = BitmapFactory.decodeFile(imgFile2.getAbsolutePath());

            }
            File imgFile3 = new File(imgFilePath3);

            if (imgFile3.exists()) {

                bitmap3 = BitmapFactory.decodeFile(imgFile3.getAbsolutePath());

            }
            File imgFile4 = new File(imgFilePath4);

            if (imgFile4.exists()) {

                bitmap4 = BitmapFactory.decodeFile(imgFile4.getAbsolutePath());

            }
            File imgFile5 = new File(imgFilePath5);

            if (imgFile5.exists()) {

                bitmap5 = BitmapFactory.decodeFile(imgFile5.getAbsolutePath());

            }
            File imgFile6 = new File(imgFilePath6);

            if (imgFile6.exists()) {

                bitmap6 = BitmapFactory.decodeFile(imgFile6.getAbsolutePath());

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only decoded images replace a view's content; a null bitmap keeps whatever the
            // layout already shows.
            if (null != bitmap1) {
                outerImage1.setImageBitmap(bitmap1);
            }
            if (null != bitmap2) {
                outerImage2.setImageBitmap(bitmap2);
            }
            if (null != bitmap3) {
                outerImage3.setImageBitmap(bitmap3);
            }
            if (null != bitmap4) {
                outerImage4.setImageBitmap(bitmap4);
            }
            if (null != bitmap5) {
                outerImage5.setImageBitmap(bitmap5);
            }
            if (null != bitmap6) {
                outerImage6.setImageBitmap(bitmap6);
            }
        }

    }

    /**
     * Reads the six shown-path preferences, decodes each file that exists on a background thread,
     * then sets the results on customOuterImage1 to 6. It reads ouerimgNpath, which is the shaped
     * copy when a shape is active, not the outerrealimgNpath original.
     */
    private class LoadCustomOuterImagesTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap1;
        private Bitmap bitmap2;
        private Bitmap bitmap3;
        private Bitmap bitmap4;
        private Bitmap bitmap5;
        private Bitmap bitmap6;

        @Override
        protected Void doInBackground(Void... params) {
            final String imgFilePath1 = prefs.getString("ouerimg1path", null);
            final String imgFilePath2 = prefs.getString("ouerimg2path", null);
            final String imgFilePath3 = prefs.getString("ouerimg3path", null);
            final String imgFilePath4 = prefs.getString("ouerimg4path", null);
            final String imgFilePath5 = prefs.getString("ouerimg5path", null);
            final String imgFilePath6 = prefs.getString("ouerimg6path", null);

            // Null means the slot was never filled or was cleared; a path whose file no longer
            // exists is skipped by the exists check.
            if (imgFilePath1 != null) {
                File imgFile1 = new File(imgFilePath1);
                if (imgFile1.exists()) {

                    bitmap1 = BitmapFactory.decodeFile(imgFile1.getAbsolutePath());

                }
            }
            if (imgFilePath2 != null) {
                File imgFile2 = new File(imgFilePath2);
                if (imgFile2.exists()) {

                    bitmap2 = BitmapFactory.decodeFile(imgFile2.getAbsolutePath());

                }
            }
            if (imgFilePath3 != null) {
                File imgFile3 = new File(imgFilePath3);
                if (imgFile3.exists()) {

                    bitmap3 = BitmapFactory.decodeFile(imgFile3.getAbsolutePath());

                }
            }
            if (imgFilePath4 != null) {
                File imgFile4 = new File(imgFilePath4);
                if (imgFile4.exists()) {

                    bitmap4 = BitmapFactory.decodeFile(imgFile4.getAbsolutePath());

                }
            }
            if (imgFilePath5 != null) {
                File imgFile5 = new File(imgFilePath5);
                if (imgFile5.exists()) {

                    bitmap5 = BitmapFactory.decodeFile(imgFile5.getAbsolutePath());
                }
            }

            if (imgFilePath6 != null) {
                File imgFile6 = new File(imgFilePath6);
                if (imgFile6.exists()) {
                    bitmap6 = BitmapFactory.decodeFile(imgFile6.getAbsolutePath());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Slots without a decoded bitmap keep the image the layout defines.
            if (null != bitmap1) {
                customOuterImage1.setImageBitmap(bitmap1);
            }
            if (null != bitmap2) {
                customOuterImage2.setImageBitmap(bitmap2);
            }
            if (null != bitmap3) {
                customOuterImage3.setImageBitmap(bitmap3);
            }
            if (null != bitmap4) {
                customOuterImage4.setImageBitmap(bitmap4);
            }
            if (null != bitmap5) {
                customOuterImage5.setImageBitmap(bitmap5);
            }
            if (null != bitmap6) {
                customOuterImage6.setImageBitmap(bitmap6);
            }
        }

    }
}
