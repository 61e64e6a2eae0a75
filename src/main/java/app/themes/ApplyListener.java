/*
 * Callback with one argument-free method, run after the user confirms applying a theme.
 */
package app.themes;

/**
 * Told when the user confirms applying a theme in ThemePreviewDialog.
 */
public interface ApplyListener {

    void onApply();
}
