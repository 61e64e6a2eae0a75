package app.themes;

/**
 * Owner of a DownloadThemeAdapter; reaches the themes activity for the row actions.
 */
public interface ThemeActionListener {
}
