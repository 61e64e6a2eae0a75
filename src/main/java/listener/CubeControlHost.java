/*
 * A one-method callback the transparency dialog calls on the screen that hosts it.
 */
package listener;

/**
 * The cube-control screen as TransparencyDialog sees it: refreshed after each see-through change.
 */
public interface CubeControlHost {

    void refreshTransparencyControls();
}
