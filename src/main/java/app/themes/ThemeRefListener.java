package app.themes;

/**
 * Owner of a ThemeGridAdapter; reaches the themes activity for the apply callbacks.
 */
public interface ThemeRefListener {
}
