/*
 * Accepts a file only when it is a directory, so listFiles returns just the theme folders.
 */
package incredible.apps.amazing.cube.lite.downloadtask;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isDirectory();
    }
}
