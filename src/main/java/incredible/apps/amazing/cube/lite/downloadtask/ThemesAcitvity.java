/*
 * Shows two theme grids that a radio group switches between: remote themes fetched as JSON, and
 * themes already unpacked on storage. onCreate starts the list request through ThemeListCallback.
 * When storage permission is already held it also starts ThemeLoadTask, which scans the base
 * folder off the main thread; otherwise onRequestPermissionsResult starts the task after a grant.
 * DownloadResultReceiver takes progress, completion and error codes for a theme download, unzips
 * the finished archive into its own folder and adds a preview to downloadedThemes. The lists,
 * adapters and progress bars are public fields that the callback, runnables and listeners in this
 * package read and change directly.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import app.state.AppState;
import app.dialog.PreviewDialog;
import app.ui.AdLoadListener;
import app.ui.LocaleUtils;
import app.ui.StorageUtils;
import app.pro.ProDialogs;
import app.themes.DownloadThemeAdapter;
import app.themes.ThemeGridAdapter;
import app.themes.ThemeItem;
import app.themes.ThemePreview;

import incredible.apps.amazing.cube.lite.R;
import incredible.apps.amazing.cube.lite.ScreenShotActivityCube;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ThemesAcitvity extends androidx.appcompat.app.AppCompatActivity {
    public SharedPreferences preferences;
    /**
     * Both ThemeLoadTask's background thread and the download receiver add to this list, and they
     * lock on the list itself while doing so.
     */
    public final ArrayList<ThemePreview> downloadedThemes = new ArrayList<>();
    public DownloadThemeAdapter themeAdapter;
    public ThemeGridAdapter downloadedAdapter;
    public RelativeLayout defaultThemesLayout;
    public RelativeLayout downloadThemesLayout;
    public RadioGroup themeRadioGroup;
    public ProgressBar progressBar;
    public GridView themeGrid;

    public ProgressBar downloadProgressBar;
    public ProgressBar downloadedProgressBar;
    public TextView statusText;
    public DownloadResultReceiver downloadReceiver;
    public GridView downloadedGrid;
    /**
     * Cleared when the list request fails and when a download completes or reports an error.
     */
    public boolean downloading = false;
    /**
     * ThemeListCallback fills this list on an OkHttp thread, and themeAdapter wraps it once
     * ThemeListSetupRunnable runs.
     */
    public final ArrayList<ThemeItem> themes = new ArrayList<>();
    /**
     * These are the ids passed to showDialog and matched in onCreateDialog.
     */
    public final int storageDialogId = 100, proDialogId = 200;
    /**
     * Holds the ad taken from AppState.loadedAd, which onPause shows.
     */
    public AppLovinAd pendingAd;
    public AppLovinInterstitialAdDialog interstitialDialog;

    /**
     * onReceiveResult runs on the Handler given to the constructor. onCreate builds that Handler
     * on the main thread, so views are changed directly here, and the unzip also runs on that
     * thread.
     */
    public final class DownloadResultReceiver extends ResultReceiver {
        @Override
        public final void onReceiveResult(int resultCode, Bundle resultData) {

            switch (resultCode) {
                case 12: // download progress
                    int percentComplete = resultData.getInt("percentage");
                    ThemesAcitvity.this.downloadProgressBar.setProgress(percentComplete);
                    break;
                case 11: // download complete
                    boolean success = false;
                    // The bundle keys are read exactly as spelled here, so the sender must use the
                    // same strings; a missing key makes getString return null.
                    String zipPath = resultData.getString("filePath");
                    String zipName = resultData.getString("foladername");

                    InputStream is = null;
                    ZipInputStream zis = null;

                    Context context = ThemesAcitvity.this.getApplicationContext();

                    // Any IOException from opening, reading, writing or the folder check ends the
                    // loop, leaves success false and keeps the zip file on disk.
                    try {
                        is = new FileInputStream(zipPath);
                        zis = new ZipInputStream(new BufferedInputStream(is));
                        ZipEntry entry = null;

                        int count;
                        byte[] buffer = new byte[1024];
                        while ((entry = zis.getNextEntry()) != null) {

                            String fileName = entry.getName();

                            System.out.println("file name=" + fileName);

                            // The target folder is the base directory string followed directly by
                            // zipName, for example "/x/themes/" and "ocean" give
                            // "/x/themes/ocean". It is rebuilt for each entry and created the
                            // first time it is needed.
                            String basedir = StorageUtils.getBaseDir(context);
                            File dataDir = new File(basedir + zipName);

                            if (!dataDir.exists()) {
                                dataDir.mkdirs();

                            }

                            File themeFile = new File(dataDir, fileName);
                            // Canonical paths resolve ".." and links, so an entry such as
                            // "../other/file" is rejected before any file is made for it, and that
                            // rejection fails the whole extraction.
                            if (!isInsideDir(dataDir, themeFile)) {
                                throw new IOException("Entry outside target folder: " + fileName);
                            }
                            if (entry.isDirectory()) {
                                themeFile.mkdirs();
                                continue;
                            }

                            FileOutputStream fout = new FileOutputStream(themeFile);

                            try {
                                // read returns -1 at the end of the current entry, not of the
                                // whole archive, so each file receives only its own bytes, copied
                                // 1024 at a time.
                                while ((count = zis.read(buffer)) != -1) {
                                    fout.write(buffer, 0, count);
                                }
                            } finally {
                                // The output file is closed even when a read or write fails,
                                // before the exception reaches the outer catch.
                                fout.close();
                            }
                            zis.closeEntry();
                        }
                        // The archive is deleted only after every entry has been written. The
                        // delete result is not checked, so success does not depend on it.
                        zis.close();
                        File delFile = new File(zipPath);
                        delFile.delete();
                        success = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Closing zis also closes the wrapped file stream, and closing it a
                            // second time after the close above has no effect.
                            if (zis != null) zis.close();
                            else if (is != null) is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // On failure only a toast appears, and no preview is added below.
                    if (success)
                        statusText.setText(getString(R.string.apply_text));
                    else
                        Toast.makeText(ThemesAcitvity.this.getApplicationContext(), "error in download",
                                Toast.LENGTH_SHORT).show();
                    // Whatever the outcome, the bar is filled and then hidden, and the downloading
                    // flag is cleared.
                    ThemesAcitvity.this.downloadProgressBar.setProgress(100);
                    ThemesAcitvity.this.downloadProgressBar.setVisibility(View.INVISIBLE);
                    ThemesAcitvity.this.downloading = false;

                    // Underscores become spaces and each word gets a capital first letter, so
                    // "ocean_blue" gives "Ocean Blue " with a trailing space. ThemeLoadTask
                    // applies the same rule, so the names match after a restart.
                    String[] wordList = zipName.split("_");
                    String modifiedName = "";
                    for (String word : wordList)
                        modifiedName += word.substring(0, 1).toUpperCase() + word.substring(1)
                                + " ";
                    String thumbnailPath = StorageUtils.getBaseDir(ThemesAcitvity.this.getApplicationContext())
                            + zipName + "/amazing1";

                    File imgFile = new File(thumbnailPath);
                    // A preview is added only when extraction succeeded and the folder holds an
                    // amazing1 file, which is decoded as the thumbnail.
                    if (success && imgFile.exists()) {
                        Bitmap thumbnail = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ThemePreview theme = new ThemePreview();

                        theme.thumbnail = thumbnail;
                        theme.themeName = modifiedName;
                        theme.folderName = zipName;
                        theme.statusText = getString(R.string.apply_text);
                        synchronized (downloadedThemes) {
                            downloadedThemes.add(theme);
                        }
                        // Redraws the grid over the list already passed to downloadedAdapter; this
                        // is skipped when the grid view was not found.
                        if (downloadedGrid != null) downloadedGrid.invalidateViews();
                    }

                    break;
                case 10: // download error
                    Toast.makeText(ThemesAcitvity.this.getApplicationContext(), "error in download",
                            Toast.LENGTH_SHORT)
                            .show();
                    // Unlike a completed download, the bar is hidden here without being filled
                    // first.
                    ThemesAcitvity.this.downloadProgressBar.setVisibility(View.INVISIBLE);
                    ThemesAcitvity.this.downloading = false;
                    break;
            }
            super.onReceiveResult(resultCode, resultData);
        }


        /**
         * The handler passed here decides which thread onReceiveResult runs on.
         */
        public DownloadResultReceiver(Handler handler) {
            super(handler);

        }
    }

    /**
     * Loads the downloaded theme previews in three steps. onPreExecute adds the built-in Default
     * entry on the main thread, doInBackground adds one preview per folder that has an amazing1
     * thumbnail, and onPostExecute builds downloadedAdapter over the list.
     */
    public final class ThemeLoadTask extends AsyncTask<Void, Void, Void> {

        public final ThemesAcitvity themesActivity = ThemesAcitvity.this;

        /**
         * This value is read from preferences when the task object is constructed, so preferences
         * must already be assigned; onCreate assigns it before creating any task. A missing key
         * gives "Default".
         */
        public final String appliedFolderName = ThemesAcitvity.this.preferences
                .getString("themefolder", "Default");


        @Override
        public final Void doInBackground(Void... params) {
            Context context=getApplicationContext();
            String baseDir = StorageUtils.getBaseDir(context);
            File baseFile = new File(baseDir);
            if (baseFile.exists()) {
                // Only subdirectories of the base folder are listed, and loose files there are
                // ignored. Each folder name serves as the theme's folderName and, after the name
                // rewrite, as its display name.
                File[] files = new File(baseDir).listFiles(new DirectoryFilter());
                for (int i = 0; i < files.length; i++) {
                    String[] wordList = files[i].getName().split("_");
                    String modifiedName = "";
                    for (String word : wordList)
                        modifiedName += word.substring(0, 1).toUpperCase() + word.substring(1)
                                + " ";
                    String thumbnailPath = files[i].getAbsolutePath() + "/amazing1";
                    if (thumbnailPath == null) continue;
                    File imgFile = new File(thumbnailPath);
                    // Folders without an amazing1 file are not added here.
                    if (imgFile.exists()) {
                        Bitmap thumbnail = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ThemePreview theme = new ThemePreview();


                        theme.themeName = modifiedName;
                        theme.folderName = files[i].getName();
                        // The stored folder name is compared without case, so only the matching
                        // folder, if there is one, is labelled applied.
                        theme.statusText=getString(
                                appliedFolderName.equalsIgnoreCase(files[i].getName()) ? R.string.applied_text
                                        : R.string.apply_text);
                        theme.thumbnail = thumbnail;
                        // The lock is taken because the download receiver can add to this list
                        // from the main thread while the scan is running.
                        synchronized (downloadedThemes) {
                            downloadedThemes.add(theme);
                        }

                    }
                }
            }
            return null;
        }

        @Override
        public final void onPreExecute() {
            ThemesAcitvity.this.downloadedProgressBar.setVisibility(View.VISIBLE);

            // The Default entry is added before the background scan starts, so it comes ahead of
            // the scanned folders. It is labelled applied when the stored name is "Default" in any
            // case or when the preference is missing.
            ThemePreview defaultTheme = new ThemePreview();
            defaultTheme.themeName=getString(R.string.defaulttext);
            defaultTheme.folderName="Default";
            defaultTheme.statusText=getString(
                    appliedFolderName.equalsIgnoreCase("Default") ? R.string.applied_text
                            : R.string.apply_text);
            defaultTheme.thumbnail = BitmapFactory.decodeResource(ThemesAcitvity.this
                    .getResources(), R.drawable.amazing1);
            downloadedThemes.add(defaultTheme);
            super.onPreExecute();
        }

        @Override
        public final void onPostExecute(Void result) {
            ThemesAcitvity.this.downloadedProgressBar.setVisibility(View.GONE);
            // downloadedAdapter is created only here, after the scan, and ThemeAppliedUpdater's
            // refresh of it depends on this having run.
            downloadedAdapter=new ThemeGridAdapter(ThemesAcitvity.this,downloadedThemes);
            downloadedGrid.setAdapter(downloadedAdapter);
            // ThemeHolderCallback receives this task so that item actions can reach the activity.
            downloadedAdapter.owner = new ThemeHolderCallback(this);
            super.onPostExecute(result);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperselectionlayout);
        getSupportActionBar().setTitle(R.string.themes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);




        try {
            // Ad setup sits inside the try so that a failure is only logged and the screen still
            // opens. pendingAd is set only when AppState already holds a loaded ad.
            AppLovinSdk.getInstance(this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AdLoadListener());
            this.interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);


            AppLovinAd nextAd = AppState.loadedAd;
            if (nextAd != null) {
                ThemesAcitvity.this.pendingAd = nextAd;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        themeRadioGroup = findViewById(R.id.radioTheme);
        downloadThemesLayout = findViewById(R.id.rlDownloadthemes);
        defaultThemesLayout = findViewById(R.id.rldefaultthemes);
        themeGrid = findViewById(R.id.gridView);

        downloadedGrid = findViewById(R.id.gridViewDownloaded);
        progressBar = findViewById(R.id.progress_bar);
        downloadedProgressBar = findViewById(R.id.progress_bardownloaded);
        preferences = PreferenceManager.getDefaultSharedPreferences(ThemesAcitvity.this.getApplicationContext());
        // A Handler created here on the main thread binds the receiver's callbacks to that thread.
        downloadReceiver = new DownloadResultReceiver(new Handler());
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, so it is null-checked before
        // isConnected is called.
        boolean isConnected = connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
        // With no connection on Android 6 and later, the permission check also runs here and may
        // show the system request; its return value is ignored.
        if (!isConnected) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                checkStoragePermission();
            }


        }
        // The list request is sent whether or not a connection was found, and ThemeListCallback
        // handles both success and failure.
        OkHttpClient client = new OkHttpClient();
        // The theme list's address is a setting, so a run or test can point it at its own server.
        String url = preferences.getString("themeserverurl",
                "http://203.0.113.10:8080/amazingcube/wallpapers.json");
        Request request = new Request.Builder().url(url).build();
        try {
            client.newCall(request).enqueue(new ThemeListCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }


        // The radio group switches between the downloadable and the downloaded grid layouts,
        // showing only one at a time.
        themeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup parent, int checkedId) {
                if (checkedId == R.id.radioDownloadTheme) {
                    downloadThemesLayout.setVisibility(View.VISIBLE);
                    defaultThemesLayout.setVisibility(View.GONE);
                } else {
                    downloadThemesLayout.setVisibility(View.GONE);
                    defaultThemesLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Local themes load here only when storage permission is already held. Otherwise the
        // request raised inside checkStoragePermission leads to onRequestPermissionsResult, which
        // starts the task after a grant. Offline, the task still runs, and a toast asks the user
        // to check the connection.
        if (checkStoragePermission()) {
            ConnectivityManager cmm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = cmm.getActiveNetworkInfo() != null
                    && cmm.getActiveNetworkInfo().isConnected();

            if (connected) {
                ThemeLoadTask task = new ThemeLoadTask();
                task.execute();

            } else {
                ThemeLoadTask task = new ThemeLoadTask();
                task.execute();
                Toast.makeText(ThemesAcitvity.this,
                        getString(R.string.please_check_internet),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Appending the separator keeps sibling folders out. With dir "/t/ocean", the path
     * "/t/oceanic/x" does not start with "/t/ocean/" and is rejected, while "/t/ocean/a.png"
     * passes.
     */
    private static boolean isInsideDir(File dir, File child) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return child.getCanonicalPath().startsWith(base);
    }

    @Override
    public final void applyOverrideConfiguration(Configuration configuration) {
        // The configuration passed in is ignored, and the configuration of the context given to
        // attachBaseContext is applied instead.
        super.applyOverrideConfiguration(getBaseContext().getResources().getConfiguration());
    }

    @Override
    public final void attachBaseContext(Context context) {
        // Every context of this activity is wrapped through LocaleUtils.applyLocale with "en".
        super.attachBaseContext(LocaleUtils.applyLocale(context, "en"));
    }


    @Override
    public final Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = null;
        if (id == storageDialogId) {
            builder = new AlertDialog.Builder(ThemesAcitvity.this);
            builder.setTitle(R.string.storage_title);
            builder.setMessage(
                    R.string.storage_msg);
            builder.setNegativeButton(R.string.cancel, new StorageDialogListener());
            builder.setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ThemesAcitvity.this.checkStoragePermission();
                        }
                    });

        } else if (id == proDialogId) {
            builder = new AlertDialog.Builder(ThemesAcitvity.this);
            builder.setTitle(R.string.buy_proversion);
            builder.setMessage(R.string.go_for_proversion);
            builder.setNegativeButton(R.string.cancel, new ProVersionDialogListener());
            builder.setPositiveButton(R.string.buy,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ProDialogs.openProVersion(ThemesAcitvity.this);

                        }
                    });
        }
        if (builder != null) {
            return builder.create();
        }
        return null;

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.previewmenu, menu);
        return true;

    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen, preview opens PreviewDialog, and screenshot starts
        // ScreenShotActivityCube. Any other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.preview) {
            PreviewDialog previewdialog = new PreviewDialog();
            previewdialog.show(getSupportFragmentManager(), "preview");
            return true;
        } else if (id == R.id.screenshot) {
            Intent intent = new Intent(ThemesAcitvity.this, ScreenShotActivityCube.class);
            this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns true when writing to storage is allowed without asking. From Android 13 on it always
     * returns true without checking. On Android 6 to 12 it returns true only when the runtime
     * permission is held; otherwise it raises the system request with code 1 and returns false.
     * Below Android 6 it always returns true. Callers treat false as waiting for
     * onRequestPermissionsResult.
     */
    @SuppressLint("NewApi")
    public final boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("cubestorage", "Permission is granted");
                return true;
            } else {

                Log.v("cubestorage", "Permission is revoked");
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("cubestorage", "Permission is granted");
            return true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {

            if (this.preferences != null) {

                // A missing time reads as 0, so the first pause shows an ad as soon as one is
                // loaded.
                long nextShowTime = this.preferences.getLong("prefnextadshowtime", 0);


                // An ad is shown only when the stored time has passed and AppState holds a loaded
                // ad. Without an ad the time stays unchanged and the next pause checks again.
                if (nextShowTime <= System.currentTimeMillis()) {
                    AppLovinAd nextAd = AppState.loadedAd;
                    if (nextAd != null) {
                        ThemesAcitvity.this.pendingAd = nextAd;
                        this.interstitialDialog.showAndRender(ThemesAcitvity.this.pendingAd);

                        // The next show is allowed 120 * 1000 ms later, so a show at time t gives
                        // t + 120000, two minutes on. commit writes the value synchronously before
                        // returning.
                        nextShowTime = System.currentTimeMillis() + 120 * 1000;

                        this.preferences.edit().putLong("prefnextadshowtime", nextShowTime).commit();
                    }


                }
            }
        } catch (Exception e) {
            // Any failure while showing the ad, such as an interstitial dialog that was not
            // created in onCreate, is only logged.
            e.printStackTrace();
        }
    }
    @SuppressLint("NewApi")
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked for a grant.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("cubestorage", "Permission: " + permissions[0]
                    + "was " + grantResults[0]);
            // As onCreate does when the permission is already granted.
            new ThemeLoadTask().execute();
            return;
        }
        // Each denial is handled in one of two ways. If Android would show a rationale, a storage
        // denial opens the explaining dialog, whose OK asks again, and any other denial closes the
        // screen. If no rationale would be shown, as after "don't ask again", the app's system
        // settings page opens so the user can grant the permission there.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                        this.showDialog(this.storageDialogId);
                    else finish();
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 100);
                }
            }
        }
    }

}
