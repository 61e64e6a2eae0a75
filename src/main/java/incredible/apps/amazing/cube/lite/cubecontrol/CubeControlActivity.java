/*
 * Settings screen for the cube effect. It reads the saved size, axis speeds, brightness, rotation
 * and movement values from the default SharedPreferences and shows them on discrete seek bars,
 * check boxes and labels. Each change is written straight back under the same keys. onCreate must
 * assign the views and preferences before refreshTransparencyControls and the listeners use them.
 * A reset dialog rewrites every default and restarts the screen so onCreate reloads them; the
 * transparency and movement rows open a pro-version dialog, and onPause shows a preloaded
 * interstitial ad at most once per two-minute window.
 */
package incredible.apps.amazing.cube.lite.cubecontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import effect.EffectType;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import androidx.appcompat.app.AppCompatActivity;

import incredible.apps.amazing.cube.lite.R;
import incredible.apps.amazing.cube.lite.ScreenShotActivityCube;
import incredible.apps.amazing.cube.lite.seekbar.DiscreteSeekBar;

import app.ui.AdLoadListener;
import app.ui.LocaleUtils;

import listener.CubeControlHost;

import app.pro.ProDialogs;

import app.dialog.PreviewDialog;
import app.dialog.TransparencyDialog;

import app.state.AppState;

public class CubeControlActivity extends AppCompatActivity implements CubeControlHost {

    /**
     * The size bar holds the cube size under key "cubespeed"; the other three hold the x speed, y
     * speed and brightness values.
     */
    public DiscreteSeekBar sizeSeekBar, xAxisSeekBar, yAxisSeekBar, brightnessSeekBar;
    /**
     * Numeric labels show the value followed by " unit"; the toggle labels show the enabled or
     * disabled string.
     */
    public TextView cubeSizeLabel, outerTransparencyLabel, innerTransparencyLabel, rotationLabel, moveStageLabel,
            xSpeedLabel, ySpeedLabel, brightnessLabel;

    public CheckBox rotationCheckBox, moveCheckBox;

    /**
     * Fallbacks for the rotation and move flags when nothing is saved yet; onCreate overwrites
     * both from preferences.
     */
    public boolean rotationEnabled = true;

    public boolean moveEnabled = false;

    /**
     * Default SharedPreferences, assigned in onCreate; onPause skips its ad logic while this is
     * still null.
     */
    public SharedPreferences preferences;

    /**
     * AppLovin interstitial ad dialog
     */
    public AppLovinInterstitialAdDialog interstitialAd;

    /**
     * Ad loaded by SDK
     */
    public AppLovinAd appLovinAd;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


            setContentView(R.layout.cubecontrolscreen);

            // The home-up arrow enabled below is handled in onOptionsItemSelected, which finishes
            // the activity.
            getSupportActionBar().setTitle(R.string.cube_controlsetting);//Setting Tool bar Title

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Ad setup is wrapped so an SDK exception is printed and the rest of the screen still
        // builds; if either call throws, interstitialAd is left unset.
        try {
            AppLovinSdk
                    .getInstance( this )
                    .getAdService()
                    .loadNextAd( AppLovinAdSize.INTERSTITIAL, new AdLoadListener() );
            // Create the ad dialog.
            interstitialAd = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( this ), this );

            // Reuses an ad that another part of the app already stored in AppState, if there is
            // one.
            if (AppState.loadedAd!=null){
                appLovinAd=AppState.loadedAd;
            }

        }catch (Exception e){
            e.printStackTrace();
        }




        // These lookups must come before refreshTransparencyControls and the listener wiring,
        // which dereference these fields.
        sizeSeekBar = findViewById( R.id.seekbarspped );
        xAxisSeekBar = findViewById( R.id.xaxisspeed );
        yAxisSeekBar = findViewById( R.id.yaxisspeed );
        brightnessSeekBar = findViewById( R.id.brighness );


        cubeSizeLabel = findViewById( R.id.tvcubesize );
        outerTransparencyLabel = findViewById( R.id.tvouterTra );
        innerTransparencyLabel = findViewById( R.id.tvinnerTra );
        rotationLabel = findViewById( R.id.tvcuberotation );
        moveStageLabel = findViewById( R.id.tvcubmovestage );
        xSpeedLabel = findViewById( R.id.tvxspeed );
        ySpeedLabel = findViewById( R.id.tvyspeed );
        brightnessLabel = findViewById( R.id.tvbrighness );

        rotationCheckBox = findViewById( R.id.checkboxrotation );
        moveCheckBox = findViewById( R.id.checkboxmove );

        preferences = PreferenceManager.getDefaultSharedPreferences( this );

        // Needs preferences, the brightness bar and both transparency labels to be set already; it
        // disables the brightness bar when outer transparency is off.
        refreshTransparencyControls();

        // These defaults (size 5, axis speeds 5, brightness 6, rotation on, move off) must match
        // the values the reset dialog writes. The keys must match character for character,
        // including spellings such as "yaxisspeeddvalue" and "brighnessofcube".
        int cubeSize = preferences.getInt( "cubespeed", 5 );

        // The current field values serve as defaults, so a fresh install starts with rotation on
        // and movement off.
        rotationEnabled = preferences.getBoolean( "rotationenabled", rotationEnabled );
        moveEnabled = preferences.getBoolean( "mprefcubemovemtn", moveEnabled );


        rotationLabel.setText( rotationEnabled ? getString( R.string.enabled ) : getString( R.string.disabled ) );
        moveStageLabel.setText( moveEnabled ? getString( R.string.enabled ) : getString( R.string.disabled ) );

        // Checked states are restored before the change listeners are attached below, so restoring
        // them does not write back to preferences.
        rotationCheckBox.setChecked( rotationEnabled );
        moveCheckBox.setChecked( moveEnabled );


        // Tapping anywhere on the rotation row flips the check box, which fires its listener and
        // persists the new state.
        findViewById( R.id.rlselectrotation )
                .setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rotationCheckBox.setChecked( !rotationCheckBox.isChecked() );
                    }
                } );

        // The move row opens the pro-version dialog (id 200) instead of toggling; the move check
        // box itself is disabled further down.
        findViewById( R.id.rlcubemove )
                .setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog( 200 );
                    }
                } );

        rotationCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved under "rotationenabled", the key onCreate reads back; the label follows
                // every toggle, including toggles from the row click.
                EffectType.putBoolean( preferences, "rotationenabled", isChecked );

                rotationLabel.setText( isChecked ? getString( R.string.enabled ) : getString( R.string.disabled ) );
            }
        } );

        moveCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                EffectType.putBoolean( preferences, "mprefcubemovemtn", isChecked );

                moveStageLabel.setText( isChecked ? getString( R.string.enabled ) : getString( R.string.disabled ) );
            }
        } );

        // On this screen the move flag is then changed only by the reset dialog, which sets it to
        // false.
        moveCheckBox.setEnabled( false );


        cubeSizeLabel.setText( cubeSize + " unit" );

        // Progress is restored before the listener is attached, so the initial value is not saved
        // again; the axis and brightness bars follow the same order.
        sizeSeekBar.setProgress( cubeSize );

        sizeSeekBar.setOnProgressChangeListener( new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {

            }

            @Override
            public void onProgressChanged(int progress) {
                // commit() writes synchronously on each progress change rather than batching the
                // edits.
                cubeSizeLabel.setText( progress + " unit" );
                // save it to preference
                CubeControlActivity.this.preferences.edit().putInt( "cubespeed", progress ).commit();
            }
        } );

        final TransparencyDialog transparencyDialog = new TransparencyDialog();

        // The transparency row opens the pro-version dialog (id 200).
        findViewById( R.id.llselectransparency ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog( 200 );
            }
        } );

        transparencyDialog.host = this;


        int xAxisSpeed = preferences.getInt( "xaxisspeedvalue", 5 );
        int yAxisSpeed = preferences.getInt( "yaxisspeeddvalue", 5 );

        xAxisSeekBar.setProgress( xAxisSpeed );
        yAxisSeekBar.setProgress( yAxisSpeed );

        xSpeedLabel.setText( xAxisSpeed + " unit" );
        ySpeedLabel.setText( yAxisSpeed + " unit" );


        xAxisSeekBar.setOnProgressChangeListener( new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {

            }

            @Override
            public void onProgressChanged(int progress) {
                xSpeedLabel.setText( progress + " unit" );

                // save it to preference
                CubeControlActivity.this.preferences.edit().putInt( "xaxisspeedvalue", progress ).commit();
            }
        } );

        yAxisSeekBar.setOnProgressChangeListener( new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {

            }

            @Override
            public void onProgressChanged(int progress) {
                ySpeedLabel.setText( progress + " unit" );
                // save it to preference
                CubeControlActivity.this.preferences.edit().putInt( "yaxisspeeddvalue", progress ).commit();
            }
        } );

        // set the brightness
        int brightnessVal = preferences.getInt( "brighnessofcube", 6 );

        // The saved level is restored even when refreshTransparencyControls has disabled the bar,
        // so the stored value stays visible.
        brightnessSeekBar.setProgress( brightnessVal );

        brightnessLabel.setText( brightnessVal + " unit" );

        brightnessSeekBar.setOnProgressChangeListener( new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {

            }

            @Override
            public void onProgressChanged(int progress) {
                brightnessLabel.setText( progress + " unit" );
                // save it to preference
                CubeControlActivity.this.preferences.edit().putInt( "brighnessofcube", progress ).commit();
            }
        } );

        // The reset confirmation uses dialog id 100.
        findViewById( R.id.llresetcubecontrol )
                .setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialog( 100 );
                    }
                } );
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Ignores the configuration passed in and reapplies the base context's own configuration,
        // which comes from the context attachBaseContext installed.
        super.applyOverrideConfiguration( getBaseContext().getResources().getConfiguration() );
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Hands the framework the context that LocaleUtils.applyLocale builds from newBase and
        // "en", instead of newBase itself.
        super.attachBaseContext( LocaleUtils.applyLocale( newBase, "en" ) );
    }

    /**
     * Reached through the deprecated showDialog API, which creates each dialog once per id and
     * reuses it afterwards. Id 100 builds the reset prompt, id 200 builds the pro-version offer,
     * and any other id falls through to the superclass.
     */
    @Deprecated
    @Override
    public final Dialog onCreateDialog(int id) {

        final int PRO_DIALOG_ID = 200;

        AlertDialog.Builder builder = null;

        if (id == 100) {

            builder = new AlertDialog.Builder( this );
            builder.setTitle( R.string.reset_cube_control );
            builder.setMessage( R.string.reset_cube_controldes );

            builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // default
                    // save it to preferences
                    EffectType.putBoolean( CubeControlActivity.this.preferences, "outercubetransparent", true );
                    EffectType.putBoolean( CubeControlActivity.this.preferences, "innercubetransparent", false );
                    CubeControlActivity.this.preferences.edit().putInt( "cubespeed", 5 ).commit();
                    EffectType.putBoolean( CubeControlActivity.this.preferences, "rotationenabled", true );
                    CubeControlActivity.this.preferences.edit().putInt( "xaxisspeedvalue", 5 ).commit();
                    CubeControlActivity.this.preferences.edit().putInt( "yaxisspeeddvalue", 5 ).commit();
                    CubeControlActivity.this.preferences.edit().putInt( "brighnessofcube", 6 ).commit();
                    CubeControlActivity.this.preferences.edit().putBoolean( "mprefcubemovemtn", false ).commit();

                    // Starting a fresh instance and finishing this one makes onCreate run again,
                    // so every control reloads from the values just written; otherwise the open
                    // screen would keep showing the old values.
                    startActivity( new Intent( CubeControlActivity.this, CubeControlActivity.class ) );
                    finish();

                }
            } );

            // Cancel has an empty handler; the alert button still closes the dialog on its own.
            builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            } );

        } else if (id == PRO_DIALOG_ID) {
            builder = new AlertDialog.Builder( this );
            builder.setTitle( R.string.buy_proversion );
            builder.setMessage( R.string.go_for_proversion );
            builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            } );
            builder.setPositiveButton( R.string.buy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProDialogs.openProVersion( CubeControlActivity.this );
                }
            } );
        } else {
            return super.onCreateDialog( id );
        }
        // builder is non-null here, because the only branch that leaves it null has already
        // returned.
        return builder.create();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates previewmenu, whose preview and screenshot items are handled in
        // onOptionsItemSelected.
        menuInflater.inflate( R.menu.previewmenu, menu );
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {


        int itemID = item.getItemId();
        // Home finishes back to the caller, preview shows a PreviewDialog fragment tagged
        // "preview", and screenshot opens ScreenShotActivityCube; unmatched items go to super.
        switch (itemID) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.preview:

                PreviewDialog previewDialog = new PreviewDialog();
                previewDialog.show( getSupportFragmentManager(), "preview" );

                return true;
            case R.id.screenshot:
                startActivity( new Intent( CubeControlActivity.this, ScreenShotActivityCube.class ) );
                return true;


        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Any exception in the ad path, including one from showAndRender, is printed rather than
        // thrown out of onPause.
        try{
            if (preferences != null) {

                // This is the next allowed show time in epoch milliseconds; the default 0 means
                // the first pause with a loaded ad shows it.
                long nextAdShowTime = preferences.getLong( "prefnextadshowtime", 0 );
                if (nextAdShowTime <= System.currentTimeMillis()) {
                    // When no ad has been loaded, nothing is shown and the timer is not advanced,
                    // so the next pause tries again.
                    if (AppState.loadedAd!=null) {
                        appLovinAd=AppState.loadedAd;
                        interstitialAd.showAndRender(appLovinAd);

                        // 1 * 60 * 1000 * 2 = 120,000 ms, which is two minutes; an ad shown at t =
                        // 1,000,000 ms blocks further ads until t = 1,120,000 ms.
                        long nextTime = System.currentTimeMillis() + (1 * 60 * 1000 * 2);

                        // save it to preference
                        preferences.edit().putLong( "prefnextadshowtime", nextTime ).commit();
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }



    }

    /**
     * Reads both transparency flags with the same defaults the reset dialog writes (outer on,
     * inner off) and updates both labels. Only the outer flag affects a control: it enables or
     * disables the brightness bar.
     */
    public final void refreshTransparencyControls() {
        // apply other settings
        boolean outerTransparent = this.preferences.getBoolean( "outercubetransparent", true );
        boolean innerCubeTransparent = this.preferences.getBoolean( "innercubetransparent", false );

        brightnessSeekBar.setEnabled( outerTransparent );

        outerTransparencyLabel.setText( outerTransparent ? getString( R.string.enabled ) : getString( R.string.disabled ) );
        innerTransparencyLabel.setText( innerCubeTransparent ? getString( R.string.enabled ) : getString( R.string.disabled ) );
    }
}
