/*
 * Resolves app data paths, using internal files storage above Android Q and the external storage
 * root otherwise, and checks whether a data folder is ready.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class StorageUtils
{
	public static boolean isDataReady(final Context context, final String dir)
	{
		String baseDir = getBaseDir(context);
		
		File base = new File(baseDir);
		
		if(!base.exists())
			return false;
		
		String packDir = baseDir + dir;
		
		File pack = new File(packDir);
		
		if(!pack.exists())
			return false;
		
		// Ready means exactly six entries; list() returns null on an I/O error or when the path is
		// not a directory.
		return pack.list() != null && pack.list().length == 6;
	}
	
	public static String getBaseDir(Context context)
	{
		// The base path ends in a slash, so dir is appended without one.
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) ? context.getFilesDir().getAbsolutePath() + "/.amazingcube/" : Environment.getExternalStorageDirectory().getAbsolutePath() + "/.amazingcube/";
	}
	
	public static String getFilePath(Context context, final String relativePath)
	{
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) ? context.getFilesDir().getAbsolutePath() + "/" + relativePath : Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + relativePath;
	}
}
