package app.ui;

/**
 * The screen a CubeRenderer2 draws for; ScreenShotActivityCube is the one that takes captures.
 */
public interface BaseActivity
{
}
