/*
 * Plain data for one remote theme; DownloadThemeAdapter refreshes downloaded on each bind.
 */
package app.themes;

// Represents a remote theme item
public final class ThemeItem {

    public String name;
    public String downloadUrl;
    public String previewUrl;
    public String folderName;
    public boolean downloaded;
    public boolean applied;
    public boolean premium;

}
