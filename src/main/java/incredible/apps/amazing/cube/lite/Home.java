/*
 * Launcher activity for the cube wallpaper: it wires the buttons and the action bar menu, shows
 * the exit and reset dialogs, and on each start makes sure the six bundled wallpaper images are
 * saved to storage. onCreate marks the app licensed in the "mysharedpref" file, which the
 * wallpaper engine checks before it builds its renderer, and stores an ad time two minutes ahead.
 * DefaultImageTask then runs on a background thread, writes the saved paths into default
 * preferences and sets "allimagesaved" when it ends. Reset clears those preferences and restarts
 * the activity, so the new instance saves the images again.
 */
package incredible.apps.amazing.cube.lite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import effect.EffectType;
import image.ImageSaver;
import app.dialog.LanguageDialog;
import app.ui.LocaleUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class Home extends AppCompatActivity implements View.OnClickListener
{

    public static final int initialCode = 0;
    public RelativeLayout setWallpaperButton;
    public RelativeLayout settingsButton;
    public RelativeLayout resetButton;
    public RelativeLayout moreAppsButton;
    public RelativeLayout rateUsButton;

    /**
     * Default preferences shared with App and the wallpaper service; set in onCreate before any
     * dialog or the image task can use it.
     */
    public SharedPreferences prefs;

    /**
     * Order matters. The index becomes the file name "amazing" + index + "real" and the
     * preference suffix index + 1, so amazing1 maps to mprefdefaultimg1.
     */
    public final int[] wallpaperImageIds = {
            R.drawable.amazing1, R.drawable.amazing2, R.drawable.amazing3
            , R.drawable.amazing4, R.drawable.amazing5, R.drawable.amazing6};


    @Override
    @SuppressLint("NewApi")
    public final void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The wallpaper engine reads this flag in its constructor; it lives in a file separate
        // from prefs, so the reset dialog's clear leaves it in place.
        getSharedPreferences("mysharedpref", 0).edit().putBoolean("licensed", true).commit();

        // 120000 ms is two minutes; the timestamp is rewritten on every onCreate, including the
        // restart after a reset.
        long nextAdShowTime = System.currentTimeMillis() + 120000L;
        prefs.edit().putLong("prefnextadshowtime", nextAdShowTime).commit();

        setContentView(R.layout.newactivity_home);

        setWallpaperButton = findViewById(R.id.imageButton_setwallpaper);
        settingsButton = findViewById(R.id.imageButton_settings);
        resetButton = findViewById(R.id.imageButton_resetapp);
        moreAppsButton = findViewById(R.id.imageButton_moreapps);
        rateUsButton = findViewById(R.id.rlrateus);


        setWallpaperButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        rateUsButton.setOnClickListener(this);

        try
        {
            // Reflection forces the private sHasPermanentMenuKey flag to false so the action bar
            // treats the device as having no hardware menu key and shows its overflow menu; if the
            // field cannot be found, the exception is printed and startup continues.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        DefaultImageTask task = new DefaultImageTask();
        // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public final void onBackPressed()
    {
        // Any id other than 100 makes onCreateDialog build the exit dialog, so 200 only needs to
        // differ from the reset id.
        showDialog(200);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {

        // The reset entry shares dialog id 100 with the reset button. Each handled item returns
        // true to mark it consumed; other ids go to the superclass.
        if (item.getItemId() == R.id.resetwallpaper_settings)
        {
            showDialog(100);
            return true;
        } else if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        } else if (item.getItemId() == R.id.language_settings)
        {

            // LanguageDialog is handed an Intent that points back at Home.
            Intent intent = new Intent(Home.this, Home.class);
            LanguageDialog languageDialog = new LanguageDialog(this, intent);
            languageDialog.show(getSupportFragmentManager(), "language");

            return true;
        } else if (item.getItemId() == R.id.language_helptotranslate)
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" +
                    getString(R.string.mail_us))); // only email apps should handle this

            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emial_subjecttranslation));
            // When no app can take the mailto intent, the ActivityNotFoundException becomes a
            // short toast instead of ending the activity.
            try
            {
                startActivity(Intent.createChooser(intent, "Send Email"));
            } catch (ActivityNotFoundException ex)
            {
                Toast.makeText(Home.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if (item.getItemId() == R.id.shareapp)
        {
            // Shares plain text: the app description followed by the store web link built from
            // this package name.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.app_title));
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.share_dec) + " " +
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName()));
            startActivity(Intent.createChooser(sendIntent,
                    getResources().getString(R.string.app_name)));

            return true;
        } else if (item.getItemId() == R.id.screenshot)
        {
            startActivity(new Intent(Home.this, ScreenShotActivityCube.class));
            return true;
        } else if (item.getItemId() == R.id.privacypo)
        {

            // Any failure to open the browser is printed, and the item still counts as handled.
            try
            {
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.publisher.example/privacy-policy/"));
                startActivity(browse);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // Each button registered this activity as its listener in onCreate; the switch routes by
        // view id.
        switch (v.getId())
        {


            case R.id.imageButton_setwallpaper:

                Intent intent = new Intent(Home.this, SetWallpaperActivity.class);
                startActivity(intent);

                break;
            case R.id.imageButton_settings:

                startActivity(new Intent(this, SettingsCube.class));

                break;

            case R.id.imageButton_moreapps:
                try
                {
                    // Tries the store app's publisher search first; if that throws, the same
                    // publisher page is opened as a web URL.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:"
                                    + getResources().getString(R.string.developer_name)));
                    startActivity(marketIntent);

                } catch (Exception e)
                {
                    e.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id="
                                    + getResources().getString(R.string.developer_name))));
                }

                break;
            case R.id.imageButton_resetapp:

                // Shows dialog id 100, the reset confirmation.
                showDialog(100);


                break;

            case R.id.rlrateus:
                rateApp();
                break;

            default:
                break;
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public final Dialog onCreateDialog(final int id)
    {

        // Managed dialogs are built once per id and reused by showDialog, so this method normally
        // runs only the first time each id is shown.
        Dialog dialog = null;

        if (id != 100)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    Home.this);

            builder.setTitle(R.string.exit_title);
            builder.setMessage(R.string.like_us);
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Exit finishes the activity, Cancel only dismisses, and the neutral button
                    // dismisses before opening the store page.
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new ExitCancelListener());
            // Third button: rate the app
            builder.setNeutralButton(R.string.rate_us, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    rateApp();

                }
            });


            dialog = builder.create();
        } else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    Home.this);

            builder.setTitle(R.string.are_you_sure_alert);
            builder.setMessage(R.string.reset_msg);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Clearing the default preferences drops the saved image paths,
                    // "allimagesaved" and the language choice; the fresh Home started here finds
                    // the paths missing and saves the images again. The current instance finishes,
                    // so only the new one remains. Nothing happens if prefs is unset.
                    if (prefs != null)
                    {
                        prefs.edit().clear().commit();
                        startActivity(new Intent(Home.this, Home.class));
                        finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new ResetCancelListener());
            dialog = builder.create();
        }

        return dialog;
    }

    @Override
    public final void attachBaseContext(Context base)
    {
        // Uses the language stored by the language dialog; English only when none is stored.
        String newString = "en";
        // This activity's context is given the "en" locale whatever the stored language
        // preferences hold.
        super.attachBaseContext(LocaleUtils.applyLocale(base, newString));
    }


    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        // Discards the override passed in and applies the configuration of the base context
        // instead, which is the context LocaleUtils.applyLocale returned in attachBaseContext.
        Configuration config = getBaseContext().getResources().getConfiguration();
        super.applyOverrideConfiguration(config);
    }

    public final void rateApp()
    {
        // Opens the store app's listing for this package; without a handler for market URIs it
        // falls back to the web listing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(gotoMarket);
        } catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getPackageName())));
        }
    }

    /**
     * Copies the bundled images to storage only when at least one saved path is missing or points
     * to a file that no longer exists.
     */
    public final class DefaultImageTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        public final Void doInBackground(Void... params)
        {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            String defaultImg1 = prefs.getString("mprefdefaultimg1", null);
            String defaultImg2 = prefs.getString("mprefdefaultimg2", null);
            String defaultImg3 = prefs.getString("mprefdefaultimg3", null);
            String defaultImg4 = prefs.getString("mprefdefaultimg4", null);
            String defaultImg5 = prefs.getString("mprefdefaultimg5", null);
            String defaultImg6 = prefs.getString("mprefdefaultimg6", null);
            // All six keys must be set and every file must exist; one missing image, for example
            // mprefdefaultimg4 deleted from storage, makes the task save all six again.
            boolean imagesPresent = defaultImg1 != null && defaultImg2 != null && defaultImg3 != null
                    && defaultImg4 != null && defaultImg5 != null && defaultImg6 != null && new File
                    (defaultImg1).exists()
                    && new File(defaultImg2).exists() && new File(defaultImg3).exists() && new File
                    (defaultImg4).exists()
                    && new File(defaultImg5).exists() && new File(defaultImg6).exists();

            if (!imagesPresent)
            {
                // Stays false until onPostExecute sets it back to true.
                prefs.edit().putBoolean("allimagesaved", false).commit();

                String albumName = getResources().getString(R.string.app_name);

                int index = 0;

                for (int resId : wallpaperImageIds)
                {

                    InputStream imageStream = getResources().openRawResource(resId);
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

                    // Index i saves the resource at position i under the name "amazing" + i +
                    // "real". For example, i = 2 takes R.drawable.amazing3, saves it as
                    // amazing2real and stores the path under the keys ending in 3.
                    String savedPath = ImageSaver.saveBitmap(bitmap, "amazing" + index
                            + "real", albumName, Home.this);

                    // Each image's path goes to three keys, img, inner and Outer, so all three
                    // start out pointing at the same file. The chain covers indexes 0 to 5,
                    // matching the six ids; another id would be saved without any key recorded.
                    if (index == 0)
                    {
                        EffectType.putString(prefs, "mprefdefaultimg1", savedPath);
                        EffectType.putString(prefs, "mprefdefaultinner1", savedPath);
                        EffectType.putString(prefs, "mprefdefaultOuter1", savedPath);
                    } else if (index == 1)
                    {
                        EffectType.putString(prefs, "mprefdefaultimg2", savedPath);
                        EffectType.putString(prefs, "mprefdefaultinner2", savedPath);
                        prefs.edit().putString("mprefdefaultOuter2", savedPath).commit();
                    } else if (index == 2)
                    {
                        EffectType.putString(prefs, "mprefdefaultimg3", savedPath);
                        EffectType.putString(prefs, "mprefdefaultinner3", savedPath);
                        prefs.edit().putString("mprefdefaultOuter3", savedPath).commit();
                    } else if (index == 3)
                    {
                        EffectType.putString(prefs, "mprefdefaultimg4", savedPath);
                        EffectType.putString(prefs, "mprefdefaultinner4", savedPath);
                        prefs.edit().putString("mprefdefaultOuter4", savedPath).commit();
                    } else if (index == 4)
                    {
                        EffectType.putString(prefs, "mprefdefaultimg5", savedPath);
                        EffectType.putString(prefs, "mprefdefaultinner5", savedPath);
                        prefs.edit().putString("mprefdefaultOuter5", savedPath).commit();
                    } else if (index == 5)
                    {
                        EffectType.putString(prefs, "mprefdefaultimg6", savedPath);
                        EffectType.putString(prefs, "mprefdefaultinner6", savedPath);
                        prefs.edit().putString("mprefdefaultOuter6", savedPath).commit();
                    }


                    try
                    {
                        // Closing the stream and recycling the bitmap before the next pass keeps
                        // only one decoded image in memory at a time.
                        imageStream.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    bitmap.recycle();

                    index++;
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground returns, so the flag turns true even
            // when no image needed saving.
            EffectType.putBoolean(prefs, "allimagesaved", true);

        }

    }

}
