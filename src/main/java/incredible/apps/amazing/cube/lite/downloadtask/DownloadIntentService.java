/*
 * Downloads one zip file in the background. The caller supplies a URL, a name and a ResultReceiver
 * in the intent extras, and the file is written as name.zip in the directory from
 * StorageUtils.getBaseDir. Progress, completion and failure go back through the receiver as result
 * codes 12, 11 and 10. IntentService handles intents one at a time on its worker thread, and
 * isInsideDir checks the target path before any existing file is deleted or written.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.ui.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIntentService extends IntentService {

public DownloadIntentService() {
    super(DownloadIntentService.class.getName());
}

@Override
public final void onHandleIntent(Intent intent) {

    String downloadUrl = intent.getStringExtra("url");
    // The extra key is spelled foladername and must match the sender; a missing value makes the
    // file name null.zip through string concatenation.
    String folderName = intent.getStringExtra("foladername");

    String baseDirPath = StorageUtils.getBaseDir(getApplicationContext());

    File baseDir = new File(baseDirPath);

    // mkdirs also creates any missing parent folders.
    if (!baseDir.exists()) {
        baseDir.mkdirs();
    }

    ResultReceiver receiver = intent.getParcelableExtra("receiver");
    Bundle bundle = new Bundle();

    int total = 0;
    int percentage = 0;


 File outputFile = new File(baseDir,folderName + ".zip");

    // Rejects names that resolve outside the base directory, such as one containing "..", before
    // touching any file.
    if (!isInsideDir(baseDir, outputFile)) {
        // Result code 10: download failed
        receiver.send(10, Bundle.EMPTY);
        return;
    }

    // Any earlier file with the same name is removed, so the download starts from an empty file.
    if (outputFile.exists()) {
        outputFile.delete();
    }

    InputStream is = null;
    FileOutputStream fos = null;
    try {
        outputFile.createNewFile();

        URL url = new URL(downloadUrl);

        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();


        // Any status other than 200 becomes an exception, so the catch below reports code 10.
        if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {

            throw new Exception("Error in connection");

        }

        is = urlConnection.getInputStream();


        fos = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            bytesRead = is.read(buffer);

            // getContentLength returns -1 when the length is unknown, which the filesize > 0 check
            // below handles.
            int filesize = urlConnection.getContentLength();

            // Result code 12: download progress
            while(bytesRead >= 0) {
                // read returns -1 at end of stream, which ends the loop; a 0-byte read writes
                // nothing and sends the same percentage again.
                fos.write(buffer, 0, bytesRead);
                total += bytesRead;
                // For example, 512 of 2048 bytes gives 25. Progress is sent after every read of up
                // to 1024 bytes; it stays 0 when the server sends no length.
                if (filesize > 0) percentage =   (int)((total/(float)filesize) * 100);
                bundle.putInt("percentage", percentage);
                // The same bundle object is updated and sent after every chunk.
                receiver.send(12, bundle);
                bytesRead = is.read(buffer);

            }


        fos.flush();
        fos.close();
        is.close();

        // Result code 11: download finished
        bundle.putString("filePath", outputFile.getPath());
        // This is the bundle used for progress, so it still carries the last percentage as well.
        bundle.putString("foladername", folderName);
        receiver.send(11, bundle);

    }
    catch (Exception e) {

        // Result code 10: download failed
        receiver.send(10, Bundle.EMPTY);
        e.printStackTrace();
    } finally {
        // Closes the streams on every path, including after an exception; close errors are only
        // printed.
        try {
            if (fos != null) fos.close();
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

/**
 * Compares canonical paths so ".." and symbolic links are resolved first; the trailing separator
 * stops a sibling such as /data/base2/a.zip from passing for /data/base.
 */
private static boolean isInsideDir(File dir, File file) {
    try {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    } catch (IOException e) {
        // A path that cannot be resolved counts as outside, so the download is refused.
        return false;
    }
}}
