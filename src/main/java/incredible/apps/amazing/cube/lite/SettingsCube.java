/*
 * Settings screen for the cube. When the "licensed" flag in "mysharedpref" is set, onCreate wires
 * each row to a dialog, a color picker or another activity, and picks custom or default variants
 * by the outerCustomChosen and innerCustomChosen flags from the default preferences. On first run,
 * SaveDefaultImagesTask copies six bundled drawables to storage and records their paths. Until its
 * onPostExecute sets imagesSaved, the default-variant shape and color rows only show a wait toast.
 * ModifyImagesTask redraws the six face images of one side with the stored border and corner
 * settings. Storage permission flows through checkStoragePermission, onRequestPermissionsResult
 * and the dialogs built in onCreateDialog.
 */
package incredible.apps.amazing.cube.lite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AppCompatActivity;

import listener.CustomShapeListener;

import effect.EffectType;

import androidx.core.app.ActivityCompat;

import app.ui.LocaleUtils;
import app.ui.StorageUtils;

import image.ImageSaver;
import app.pro.ProDialogs;

import app.colorpicker.ColorPickerDialog;

import app.dialog.PreviewDialog;
import app.dialog.ShapeDialogFragment;
import app.dialog.ShapeDialogFragment2;
import app.dialog.ShapePickerDialog;
import app.dialog.InnerCubeShapeDialog;

import incredible.apps.amazing.cube.lite.cubecontrol.CubeControlActivity;
import incredible.apps.amazing.cube.lite.cubecontrol.SettingsRandomColor;
import incredible.apps.amazing.cube.lite.downloadtask.ThemesAcitvity;
import incredible.apps.amazing.cube.lite.effects.EffectSelectionScreen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SettingsCube extends AppCompatActivity implements CustomShapeListener {
	
	/**
	 * Default shared preferences of the application context. It is assigned only in the licensed
	 * branch of onCreate, so it stays null otherwise, which is why onResume checks it.
	 */
	public SharedPreferences		prefs;
	
	/**
	 * True when the outer side uses a user-chosen image set. It selects the custom dialogs and the
	 * "outerBorderColor" key instead of the default ones, and onResume refreshes it.
	 */
	public boolean					outerCustomChosen;
	
	/**
	 * Inner counterpart of outerCustomChosen, read from "mprefchoosecustominner".
	 */
	public boolean					innerCustomChosen;
	
	/**
	 * Id of the storage explanation dialog in onCreateDialog; it must differ from 100, which is
	 * the buy dialog.
	 */
	public final int				storagePermissionDialogId	= 200;
	
	/**
	 * Static, so it holds the scroll container of the most recently created licensed instance; it
	 * is set only in the licensed branch.
	 */
	public static ScrollView		scrollView;
	
	/**
	 * Display height in pixels; it stays 0 if the lookup throws or onCreate never takes the
	 * licensed branch.
	 */
	public static float				screenHeight				= 0;
	
	/**
	 * Action bar height in pixels, resolved from the theme; it keeps 50 when the attribute can't
	 * be resolved.
	 */
	public static int				actionBarHeight				= 50;
	
	/**
	 * Mirrors the "allimagesaved" preference. It is false until SaveDefaultImagesTask finishes,
	 * and while it is false the default-variant rows only show a wait toast.
	 */
	public boolean					imagesSaved					= false;
	
	/**
	 * The six bundled face images copied by SaveDefaultImagesTask. Index i becomes face i + 1, so
	 * that task's loop bound of 6 depends on this length.
	 */
	public final int[]				defaultImageResIds			= new int[] {
			R.drawable.amazing1,
			R.drawable.amazing2,
			R.drawable.amazing3,
			R.drawable.amazing4,
			R.drawable.amazing5,
			R.drawable.amazing6
																};
	
	/**
	 * Copy of the "licensed" flag from the private "mysharedpref" file. When it is false, onCreate
	 * sets up only the layout and action bar, and the preview and screenshot menu items do
	 * nothing.
	 */
	public boolean					licensed					= false;
	
	@SuppressLint("NewApi")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cube);
		getSupportActionBar().setTitle(R.string.action_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		licensed = getSharedPreferences("mysharedpref", MODE_PRIVATE).getBoolean("licensed", false);
		// Everything below, including prefs and every click listener, is set up only in this
		// branch.
		if(licensed) {
			
			try {
				Display display = getWindowManager().getDefaultDisplay();
				
				Point outSize = new Point();
				display.getSize(outSize);
				// getSize reports the size in the current rotation, so this height depends on how
				// the device is held when onCreate runs.
				screenHeight = outSize.y;
				
				try {
					TypedValue tv = new TypedValue();
					if(getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
						// Converts the theme dimension to whole pixels using the current display
						// metrics.
						actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			scrollView = findViewById(R.id.scrollView1);
			
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			outerCustomChosen = prefs.getBoolean("mprefchoosecustomouter", false);
			
			innerCustomChosen = prefs.getBoolean("mprefchoosecustominner", false);
			
			imagesSaved = prefs.getBoolean("allimagesaved", false);
			
			// The copy runs on the thread pool executor, so it doesn't wait behind tasks on the
			// default serial executor. It starts again on every onCreate until the flag has been
			// stored.
			if(!imagesSaved) {
				
				new SaveDefaultImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}
			
			LinearLayout llselecttheme = findViewById(R.id.llselecttheme);
			llselecttheme.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If the grant is missing, checkStoragePermission starts the request and
					// returns false; the themes screen is then opened from
					// onRequestPermissionsResult once the user grants it.
					if(checkStoragePermission()) startActivity(new Intent(SettingsCube.this, ThemesAcitvity.class));
				}
			});
			
			RelativeLayout rlselectouterimg = findViewById(R.id.rlselectouterimg);
			rlselectouterimg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SettingsCube.this, SelectOuterImageActivity.class));
				}
			});
			
			RelativeLayout rlselectinnerimg = findViewById(R.id.rlselectinnerimg);
			rlselectinnerimg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SettingsCube.this, SelectInnerImageActivity.class));
				}
			});
			
			RelativeLayout rlselectinnershapenstle = findViewById(R.id.rlselectinnershapenstle);
			rlselectinnershapenstle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogFragment dialog = null;
					// A custom image set opens ShapeDialogFragment2. The default dialog works on
					// the copied default images, so it waits until imagesSaved is true.
					if(innerCustomChosen) {
						
						dialog = new ShapeDialogFragment2();
						dialog.show(getSupportFragmentManager(), "shape");
					}
					else if(!imagesSaved) {
						Toast.makeText(SettingsCube.this, getString(R.string.please_wait_img_saving), Toast.LENGTH_SHORT)
								.show();
						
					}
					else {
						dialog = new InnerCubeShapeDialog();
						dialog.show(getSupportFragmentManager(), "innercubedefault");
						
					}
					
				}
			});
			
			RelativeLayout rlselectoutershapenstle = findViewById(R.id.rlselectoutershapenstle);
			rlselectoutershapenstle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogFragment dialog = null;
					// Same choice for the outer side: ShapePickerDialog for a custom set,
					// ShapeDialogFragment for the defaults once they are copied.
					if(outerCustomChosen) {
						
						dialog = new ShapePickerDialog();
						dialog.show(getSupportFragmentManager(), "shapeouter");
					}
					else if(!imagesSaved) {
						Toast.makeText(SettingsCube.this, getString(R.string.please_wait_img_saving), Toast.LENGTH_SHORT)
								.show();
						
					}
					else {
						dialog = new ShapeDialogFragment();
						dialog.show(getSupportFragmentManager(), "outercubedefault");
						
					}
					
				}
			});
			
			RelativeLayout rlselectouterbordercolor = findViewById(R.id.rlselectouterbordercolor);
			rlselectouterbordercolor.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(outerCustomChosen) {
						// Custom and default sets keep separate color keys, "outerBorderColor" and
						// "outerBorderColordefault", both starting at Color.BLUE. Each branch
						// pairs its key with its own listener class.
						int selected = prefs.getInt("outerBorderColor", Color.BLUE);
						new ColorPickerDialog(SettingsCube.this, selected, new OuterColorListener(SettingsCube.this)).show();
					}
					else if(!imagesSaved) {
						Toast.makeText(SettingsCube.this, getString(R.string.please_wait_img_saving), Toast.LENGTH_SHORT)
								.show();
						
					}
					else {
						int selected = prefs.getInt("outerBorderColordefault", Color.BLUE);
						new ColorPickerDialog(SettingsCube.this, selected, new DefaultOuterColorListener(SettingsCube.this))
								.show();
						
					}
					
				}
			});
			
			RelativeLayout rlselectinnerbordercolor = findViewById(R.id.rlselectinnerbordercolor);
			rlselectinnerbordercolor.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(innerCustomChosen) {
						// Inner colors follow the same split, between "innerBorderColor" and
						// "innerBorderColordefault".
						int selected = prefs.getInt("innerBorderColor", Color.BLUE);
						new ColorPickerDialog(SettingsCube.this, selected, new InnerColorListener(SettingsCube.this)).show();
					}
					else if(!imagesSaved) {
						Toast.makeText(SettingsCube.this, getString(R.string.please_wait_img_saving), Toast.LENGTH_SHORT)
								.show();
						
					}
					else {
						int selected = prefs.getInt("innerBorderColordefault", Color.BLUE);
						new ColorPickerDialog(SettingsCube.this, selected, new DefaultInnerColorListener(SettingsCube.this))
								.show();
						
					}
				}
			});
			
			RelativeLayout rlselectouterspecialeffects = findViewById(R.id.rlselectouterspecialeffects);
			rlselectouterspecialeffects.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingsCube.this, EffectSelectionScreen.class);
					// Both effect rows open the same screen; only the "dialogtype" extra differs,
					// "outer" here and "inner" below.
					intent.putExtra("dialogtype", "outer");
					startActivity(intent);
				}
			});
			
			RelativeLayout rlselectinnerspecialeffects = findViewById(R.id.rlselectinnerspecialeffects);
			rlselectinnerspecialeffects.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingsCube.this, EffectSelectionScreen.class);
					intent.putExtra("dialogtype", "inner");
					startActivity(intent);
				}
			});
			
			LinearLayout llcubecontrol = findViewById(R.id.llcubecontrol);
			llcubecontrol.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// CubeControlActivity receives the same "dialogtype" value, "inner", as the
					// inner effects row.
					Intent intent = new Intent(SettingsCube.this, CubeControlActivity.class);
					intent.putExtra("dialogtype", "inner");
					startActivity(intent);
				}
			});
			
			LinearLayout llrandomcolor = findViewById(R.id.llrandomcolor);
			llrandomcolor.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingsCube.this, SettingsRandomColor.class);
					startActivity(intent);
				}
			});
			
		}
	}
	
	@Override
	@Deprecated
	public final Dialog onCreateDialog(int id) {
		// Builds the dialogs for the ids passed to the deprecated showDialog: 100 for the buy
		// dialog and storagePermissionDialogId (200) for the storage explanation. Any other id
		// returns null.
		AlertDialog.Builder builder = null;
		
		if(id == 100) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.buy_proversion);
			builder.setMessage(R.string.go_for_proversion);
			builder.setNegativeButton(R.string.cancel, new BuyDialogDismissListener());
			
			builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					ProDialogs.openProVersion(SettingsCube.this);
				}
			});
			
			return builder.create();
		}
		
		else if(id == storagePermissionDialogId) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.storage_title);
			builder.setMessage(R.string.storage_msg);
			builder.setNegativeButton(R.string.cancel, new StorageDialogDismissListener());
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// OK asks for the permission again; on a grant, onRequestPermissionsResult
					// opens the themes screen.
					checkStoragePermission();
					
				}
			});
			return builder.create();
			
		}
		
		return null;
	}
	
	@Override
	public final void onCustomShapeSelected() {
		// Callback from CustomShapeListener; it answers with the buy dialog (id 100) instead of
		// opening a shape picker.
		showDialog(100);
		
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflates previewmenu, which holds the preview and screenshot items handled below.
		getMenuInflater().inflate(R.menu.previewmenu, menu);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();
		if(itemId == android.R.id.home) {
			finish();
			return true;
		}
		else if(itemId == R.id.preview) {
			
			// Without the flag the item is still consumed by returning true, so tapping it does
			// nothing.
			if(licensed) {
				PreviewDialog dialog = new PreviewDialog();
				dialog.show(getSupportFragmentManager(), "preview");
			}
			return true;
		}
		else if(itemId == R.id.screenshot) {
			if(licensed) {
				startActivity(new Intent(this, ScreenShotActivityCube.class));
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("NewApi")
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result decides the success path, which matches the single permission that
		// checkStoragePermission requests with code 1; requestCode itself is not compared.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startActivity(new Intent(SettingsCube.this,
				ThemesAcitvity.class));
		else
			for(int j = 0; j < permissions.length; j++) {
				String permission = permissions[j];
				boolean denied = grantResults[j] == PackageManager.PERMISSION_DENIED;
				if(denied) {
					// shouldShowRequestPermissionRationale returns false once the user has chosen
					// not to be asked again. In that case, the app details settings screen is
					// opened so the grant can be made by hand.
					if(!shouldShowRequestPermissionRationale(permission)) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivityForResult(intent, 100);
					}
					else {
						// When a rationale may still be shown, a write-storage denial gets the
						// explanation dialog, and denial of any other permission closes the
						// activity.
						if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) showDialog(storagePermissionDialogId);
						else finish();
					}
				}
			}
	}
	
	/**
	 * Copies the bundled defaults in the background. doInBackground saves the files and records
	 * their paths, then onPostExecute on the main thread marks the work done.
	 */
	public final class SaveDefaultImagesTask extends AsyncTask<Void, Void, Void> {
		@Override
		public final Void doInBackground(Void... params) {
			// Raises the pool thread to maximum priority for the copy; pool threads are reused, so
			// the setting stays on that thread afterwards.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			if(!imagesSaved) { // for the first time this will be
				// executed
				prefs.edit().putBoolean("allimagesaved", false).commit();
				
				String appName = getResources().getString(R.string.app_name);
				Bitmap bitmap;
				String path;
				
				for(int i = 0; i < 6; i++) {
					
					InputStream inputStream = getResources().openRawResource(defaultImageResIds[i]);
					bitmap = BitmapFactory.decodeStream(inputStream);
					// Each image is saved as "amazing" + i + "real". For i = 2 that is
					// "amazing2real", and its path goes into the keys ending in 3, because keys
					// are numbered from 1.
					path = ImageSaver.saveBitmap(bitmap, "amazing" + i + "real", appName, SettingsCube.this);
					
					// One saved path seeds three keys: the unbordered source mprefdefaultimgN,
					// read by ModifyImagesTask, and the inner and outer display keys, which that
					// task later overwrites with bordered copies.
					if(i == 0) {
						EffectType.putString(prefs, "mprefdefaultimg1", path);
						EffectType.putString(prefs, "mprefdefaultinner1", path);
						prefs.edit().putString("mprefdefaultOuter1", path).commit();
					}
					else if(i == 1) {
						EffectType.putString(prefs, "mprefdefaultimg2", path);
						EffectType.putString(prefs, "mprefdefaultinner2", path);
						prefs.edit().putString("mprefdefaultOuter2", path).commit();
					}
					else if(i == 2) {
						EffectType.putString(prefs, "mprefdefaultimg3", path);
						EffectType.putString(prefs, "mprefdefaultinner3", path);
						prefs.edit().putString("mprefdefaultOuter3", path).commit();
					}
					else if(i == 3) {
						EffectType.putString(prefs, "mprefdefaultimg4", path);
						EffectType.putString(prefs, "mprefdefaultinner4", path);
						prefs.edit().putString("mprefdefaultOuter4", path).commit();
					}
					else if(i == 4) {
						EffectType.putString(prefs, "mprefdefaultimg5", path);
						EffectType.putString(prefs, "mprefdefaultinner5", path);
						prefs.edit().putString("mprefdefaultOuter5", path).commit();
					}
					else if(i == 5) {
						EffectType.putString(prefs, "mprefdefaultimg6", path);
						EffectType.putString(prefs, "mprefdefaultinner6", path);
						prefs.edit().putString("mprefdefaultOuter6", path).commit();
					}
					
					try {
						inputStream.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
					// Frees the pixel memory at once; the path has already been taken, and the
					// bitmap must not be touched after this call.
					bitmap.recycle();
				}
			}
			
			return null;
		}
		
		@Override
		public final void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after the whole loop, so the click handlers see imagesSaved
			// only after all six paths are stored.
			imagesSaved = true;
			EffectType.putBoolean(prefs, "allimagesaved", true);
		}
	}
	
	/*
	 * Re-applies the stored border size, border color and corner size to the
	 * six cube face images of the chosen side and stores the new paths.
	 */
	public final class ModifyImagesTask extends AsyncTask<Integer, Void, Void> {
		/**
		 * Created together with the task, with the activity as its context.
		 */
		public final ProgressDialog	progressDialog	= new ProgressDialog(SettingsCube.this);
		public final String			appName;
		
		public ModifyImagesTask() {
			// Resolved once at construction and passed to every ImageSaver call.
			appName = getResources().getString(R.string.app_name);
		}
		
		@Override
		public final void onPreExecute() {
			progressDialog.setTitle(getResources().getString(R.string.processing));
			progressDialog.setMessage(getResources().getString(R.string.pleae_wait_msg));
			// Not cancelable, so back can't close it while images are written; only onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		public final Void doInBackground(Integer... params) {
			
			File sourceFile1 = null;
			File sourceFile2 = null;
			File sourceFile3 = null;
			File sourceFile4 = null;
			File sourceFile5 = null;
			File sourceFile6 = null;
			String modifiedPath = null;
			// All six faces are handled alike: a null source path or a missing file skips that
			// face and leaves its earlier stored path in place.
			if(params[1] == 1) { // outer
				String sourcePath1 = prefs.getString("outerrealimg1path", null);
				String sourcePath2 = prefs.getString("outerrealimg2path", null);
				String sourcePath3 = prefs.getString("outerrealimg3path", null);
				String sourcePath4 = prefs.getString("outerrealimg4path", null);
				String sourcePath5 = prefs.getString("outerrealimg5path", null);
				String sourcePath6 = prefs.getString("outerrealimg6path", null);
				
				// Defaults used when nothing is stored yet: border 10, color Color.BLUE, corner 0.
				int borderSize = prefs.getInt("bordersizeoutercube", 10);
				int borderColor = prefs.getInt("outerBorderColor", Color.BLUE);
				int cornerSize = prefs.getInt("cornersizeouterwithborder", 0);
				
				if(sourcePath1 != null) {
					sourceFile1 = new File(sourcePath1);
					if(sourceFile1.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile1, borderSize, borderColor, cornerSize, "outer1Modified",
								appName, SettingsCube.this);
						// The bordered copy goes under a separate key, so the unbordered source in
						// "outerrealimg1path" stays available when the task runs again with new
						// settings.
						EffectType.putString(prefs, "ouerimg1path", modifiedPath);
					}
				}
				if(sourcePath2 != null) {
					sourceFile2 = new File(sourcePath2);
					if(sourceFile2.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile2, borderSize, borderColor, cornerSize, "outer2Modified",
								appName, SettingsCube.this);
						EffectType.putString(prefs, "ouerimg2path", modifiedPath);
					}
				}
				if(sourcePath3 != null) {
					sourceFile3 = new File(sourcePath3);
					if(sourceFile3.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile3, borderSize, borderColor, cornerSize, "outer3Modified",
								appName, SettingsCube.this);
						EffectType.putString(prefs, "ouerimg3path", modifiedPath);
					}
				}
				if(sourcePath4 != null) {
					sourceFile4 = new File(sourcePath4);
					if(sourceFile4.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile4, borderSize, borderColor, cornerSize, "outer4Modified",
								appName, SettingsCube.this);
						EffectType.putString(prefs, "ouerimg4path", modifiedPath);
					}
				}
				if(sourcePath5 != null) {
					sourceFile5 = new File(sourcePath5);
					if(sourceFile5.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile5, borderSize, borderColor, cornerSize, "outer5Modified",
								appName, SettingsCube.this);
						EffectType.putString(prefs, "ouerimg5path", modifiedPath);
					}
				}
				if(sourcePath6 != null) {
					sourceFile6 = new File(sourcePath6);
					if(sourceFile6.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile6, borderSize, borderColor, cornerSize, "outer6Modified",
								appName, SettingsCube.this);
						// commit blocks until the value is written, which is acceptable here
						// because this runs on the worker thread.
						prefs.edit().putString("ouerimg6path", modifiedPath).commit();
					}
				}
				
			}
			else if(params[1] == 0) { // inner
				// The inner custom set repeats the outer steps with the inner source keys, the
				// inner border, color and corner settings, and "innerNModified" output names.
				String sourcePath1 = prefs.getString("innerrealimg1path", null);
				String sourcePath2 = prefs.getString("innerrealimg2path", null);
				String sourcePath3 = prefs.getString("innerrealimg3path", null);
				String sourcePath4 = prefs.getString("innerrealimg4path", null);
				String sourcePath5 = prefs.getString("innerrealimg5path", null);
				String sourcePath6 = prefs.getString("innerrealimg6path", null);
				
				int borderSize = prefs.getInt("bordersizeinnercube", 10);
				int borderColor = prefs.getInt("innerBorderColor", Color.BLUE);
				int cornerSize = prefs.getInt("cornersizeinnerwithborder", 0);
				
				if(sourcePath1 != null) {
					sourceFile1 = new File(sourcePath1);
					if(sourceFile1.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile1, borderSize, borderColor, cornerSize, "inner1Modified",
								appName, SettingsCube.this);
						EffectType.putString(prefs, "innerimg1path", modifiedPath);
					}
				}
				if(sourcePath2 != null) {
					sourceFile2 = new File(sourcePath2);
					if(sourceFile2.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile2, borderSize, borderColor, cornerSize, "inner2Modified",
								appName, SettingsCube.this);
						EffectType.putString(prefs, "innerimg2path", modifiedPath);
					}
				}
				if(sourcePath3 != null) {
					sourceFile3 = new File(sourcePath3);
					if(sourceFile3.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile3, borderSize, borderColor, cornerSize, "inner3Modified",
								appName, SettingsCube.this);
						EffectType.putString(prefs, "innerimg3path", modifiedPath);
					}
				}
				if(sourcePath4 != null) {
					sourceFile4 = new File(sourcePath4);
					if(sourceFile4.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile4, borderSize, borderColor, cornerSize, "inner4Modified",
								appName, SettingsCube.this);
						EffectType.putString(prefs, "innerimg4path", modifiedPath);
					}
				}
				if(sourcePath5 != null) {
					sourceFile5 = new File(sourcePath5);
					if(sourceFile5.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile5, borderSize, borderColor, cornerSize, "inner5Modified",
								appName, SettingsCube.this);
						EffectType.putString(prefs, "innerimg5path", modifiedPath);
					}
				}
				if(sourcePath6 != null) {
					sourceFile6 = new File(sourcePath6);
					if(sourceFile6.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile6, borderSize, borderColor, cornerSize, "inner6Modified",
								appName, SettingsCube.this);
						prefs.edit().putString("innerimg6path", modifiedPath).commit();
					}
				}
				
			}
			else if(params[1] == 2) { // outer default
				// Default sets take their sources from the selected theme folder. "Default" in any
				// letter case, or a folder that StorageUtils.isDataReady rejects, falls back to
				// the images copied by SaveDefaultImagesTask.
				String folderName = prefs.getString("themefolder", "Default");
				String sourcePath1 = null;
				String sourcePath2 = null;
				String sourcePath3 = null;
				String sourcePath4 = null;
				String sourcePath5 = null;
				String sourcePath6 = null;
				
				if(!folderName.equalsIgnoreCase("Default")
						&& StorageUtils.isDataReady(SettingsCube.this.getApplicationContext(), folderName)) {
					// The folder name is appended straight to the base directory, so getBaseDir
					// must return a path ending in a separator; for example, folder "Space" gives
					// getBaseDir + "Space/amazing1".
					String prefix = StorageUtils.getBaseDir(SettingsCube.this.getApplicationContext()) + folderName;
					sourcePath1 = prefix + "/amazing1";
					sourcePath2 = prefix + "/amazing2";
					sourcePath3 = prefix + "/amazing3";
					sourcePath4 = prefix + "/amazing4";
					sourcePath5 = prefix + "/amazing5";
					sourcePath6 = prefix + "/amazing6";
				}
				else {
					sourcePath1 = prefs.getString("mprefdefaultimg1", null);
					sourcePath2 = prefs.getString("mprefdefaultimg2", null);
					sourcePath3 = prefs.getString("mprefdefaultimg3", null);
					sourcePath4 = prefs.getString("mprefdefaultimg4", null);
					sourcePath5 = prefs.getString("mprefdefaultimg5", null);
					sourcePath6 = prefs.getString("mprefdefaultimg6", null);
				}
				
				// Default variants read their own "default"-suffixed keys, so their borders are
				// set apart from the custom set's.
				int borderSize = prefs.getInt("bordersizeoutercubedefault", 10);
				int borderColor = prefs.getInt("outerBorderColordefault", Color.BLUE);
				int cornerSize = prefs.getInt("cornersizeouterwithborderdefault", 0);
				
				if(sourcePath1 != null) {
					sourceFile1 = new File(sourcePath1);
					if(sourceFile1.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile1, borderSize, borderColor, cornerSize,
								"outer1DeModified", appName, SettingsCube.this);
						// Overwrites the path that SaveDefaultImagesTask first stored here, while
						// mprefdefaultimg1 keeps the unbordered source for the next run.
						EffectType.putString(prefs, "mprefdefaultOuter1", modifiedPath);
					}
				}
				if(sourcePath2 != null) {
					sourceFile2 = new File(sourcePath2);
					if(sourceFile2.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile2, borderSize, borderColor, cornerSize,
								"outer2DeModified", appName, SettingsCube.this);
						EffectType.putString(prefs, "mprefdefaultOuter2", modifiedPath);
					}
				}
				if(sourcePath3 != null) {
					sourceFile3 = new File(sourcePath3);
					if(sourceFile3.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile3, borderSize, borderColor, cornerSize,
								"outer3DeModified", appName, SettingsCube.this);
						EffectType.putString(prefs, "mprefdefaultOuter3", modifiedPath);
					}
				}
				if(sourcePath4 != null) {
					sourceFile4 = new File(sourcePath4);
					if(sourceFile4.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile4, borderSize, borderColor, cornerSize,
								"outer4DeModified", appName, SettingsCube.this);
						EffectType.putString(prefs, "mprefdefaultOuter4", modifiedPath);
					}
				}
				if(sourcePath5 != null) {
					sourceFile5 = new File(sourcePath5);
					if(sourceFile5.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile5, borderSize, borderColor, cornerSize,
								"outer5DeModified", appName, SettingsCube.this);
						EffectType.putString(prefs, "mprefdefaultOuter5", modifiedPath);
					}
				}
				if(sourcePath6 != null) {
					sourceFile6 = new File(sourcePath6);
					if(sourceFile6.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile6, borderSize, borderColor, cornerSize,
								"outer6DeModified", appName, SettingsCube.this);
						prefs.edit().putString("mprefdefaultOuter6", modifiedPath).commit();
					}
				}
				
			}
			// inner default
			else if(params[1] == 3) {
				// The inner default set mirrors the outer default set and differs only in its
				// settings keys, output names and the mprefdefaultinnerN keys.
				String folderName = prefs.getString("themefolder", "Default");
				String sourcePath1 = null;
				String sourcePath2 = null;
				String sourcePath3 = null;
				String sourcePath4 = null;
				String sourcePath5 = null;
				String sourcePath6 = null;
				
				if(!folderName.equalsIgnoreCase("Default")
						&& StorageUtils.isDataReady(SettingsCube.this.getApplicationContext(), folderName)) {
					String prefix = StorageUtils.getBaseDir(SettingsCube.this.getApplicationContext()) + folderName;
					sourcePath1 = prefix + "/amazing1";
					sourcePath2 = prefix + "/amazing2";
					sourcePath3 = prefix + "/amazing3";
					sourcePath4 = prefix + "/amazing4";
					sourcePath5 = prefix + "/amazing5";
					sourcePath6 = prefix + "/amazing6";
				}
				else {
					sourcePath1 = prefs.getString("mprefdefaultimg1", null);
					sourcePath2 = prefs.getString("mprefdefaultimg2", null);
					sourcePath3 = prefs.getString("mprefdefaultimg3", null);
					sourcePath4 = prefs.getString("mprefdefaultimg4", null);
					sourcePath5 = prefs.getString("mprefdefaultimg5", null);
					sourcePath6 = prefs.getString("mprefdefaultimg6", null);
				}
				
				int borderSize = prefs.getInt("bordersizeinnercubedefault", 10);
				int borderColor = prefs.getInt("innerBorderColordefault", Color.BLUE);
				int cornerSize = prefs.getInt("cornersizeinnerwithborderdefault", 0);
				
				if(sourcePath1 != null) {
					sourceFile1 = new File(sourcePath1);
					if(sourceFile1.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile1, borderSize, borderColor, cornerSize,
								"inner1DeModified", appName, SettingsCube.this);
						EffectType.putString(prefs, "mprefdefaultinner1", modifiedPath);
					}
				}
				if(sourcePath2 != null) {
					sourceFile2 = new File(sourcePath2);
					if(sourceFile2.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile2, borderSize, borderColor, cornerSize,
								"inner2DeModified", appName, SettingsCube.this);
						EffectType.putString(prefs, "mprefdefaultinner2", modifiedPath);
					}
				}
				if(sourcePath3 != null) {
					sourceFile3 = new File(sourcePath3);
					if(sourceFile3.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile3, borderSize, borderColor, cornerSize,
								"inner3DeModified", appName, SettingsCube.this);
						EffectType.putString(prefs, "mprefdefaultinner3", modifiedPath);
					}
				}
				if(sourcePath4 != null) {
					sourceFile4 = new File(sourcePath4);
					if(sourceFile4.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile4, borderSize, borderColor, cornerSize,
								"inner4DeModified", appName, SettingsCube.this);
						EffectType.putString(prefs, "mprefdefaultinner4", modifiedPath);
					}
				}
				if(sourcePath5 != null) {
					sourceFile5 = new File(sourcePath5);
					if(sourceFile5.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile5, borderSize, borderColor, cornerSize,
								"inner5DeModified", appName, SettingsCube.this);
						EffectType.putString(prefs, "mprefdefaultinner5", modifiedPath);
					}
				}
				if(sourcePath6 != null) {
					sourceFile6 = new File(sourcePath6);
					if(sourceFile6.exists()) {
						modifiedPath = ImageSaver.saveBordered(sourceFile6, borderSize, borderColor, cornerSize,
								"inner6DeModified", appName, SettingsCube.this);
						prefs.edit().putString("mprefdefaultinner6", modifiedPath).commit();
					}
				}
			}
			
			return null;
		}
		
		@Override
		public final void onPostExecute(Void result) {
			super.onPostExecute(result);
			// progressDialog is final and set at construction, so the check always passes.
			// Dismissing here ends the modal wait even when params[1] matched no set.
			if(progressDialog != null) progressDialog.dismiss();
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// prefs is null when onCreate skipped the licensed branch, and then both flags stay false.
		if(prefs != null) {
			// Re-reading here picks up any change to these preferences made while another screen
			// was in front.
			outerCustomChosen = prefs.getBoolean("mprefchoosecustomouter", false);
			innerCustomChosen = prefs.getBoolean("mprefchoosecustominner", false);
		}
	}
	
	@SuppressLint("NewApi")
	public final boolean checkStoragePermission() {
		// API 33 and above return true with no runtime check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On API 23 to 32 a missing grant starts the request with code 1 and returns false, so
			// the caller's action is not performed now.
			if(PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 1);
				return false;
			}
			else return true;
		}
		else return true;
	}
	
	@Override
	public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// Ignores the passed configuration and applies the base context's own, which
		// attachBaseContext set up through LocaleUtils, so the chosen locale is not replaced by an
		// override.
		super.applyOverrideConfiguration(getBaseContext().getResources().getConfiguration());
	}
	
	@Override
	public final void attachBaseContext(Context newBase) {
		// Uses the stored language; "en" only when none is stored yet.
		super.attachBaseContext(LocaleUtils.applyLocale(newBase, "en"));
	}
	
}
