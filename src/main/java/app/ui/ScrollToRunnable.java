/*
 * Runnable that smooth-scrolls the shared settings scroll view to a fixed Y, only when screen
 * height minus action bar height is below the threshold.
 */
package app.ui;

import incredible.apps.amazing.cube.lite.SettingsCube;

public final class ScrollToRunnable implements Runnable
{
	public final int threshold;
	public final int scrollY;
	
	public ScrollToRunnable(final int threshold, final int scrollY)
	{
		this.threshold = threshold;
		this.scrollY = scrollY;
	}
	
	@Override
	public final void run()
	{
	 	if(SettingsCube.screenHeight - SettingsCube.actionBarHeight < this.threshold)
		{
			SettingsCube.scrollView.smoothScrollTo(0, this.scrollY);
		}
	}
}
