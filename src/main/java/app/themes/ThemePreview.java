package app.themes;

import android.graphics.Bitmap;

/**
 * data holder class for a theme preview in downloaded section
 */
public final class ThemePreview {

    public Bitmap thumbnail;
    /**
     * Must be non-null; matched against the applied text to show the selected icon.
     */
    public String statusText;
    public String themeName;
    public String folderName;

}
