/*
 * Activity base class that relays its create, start, stop and destroy callbacks to every listener
 * in the public listeners list. Listeners are called in insertion order, each time after the
 * framework's own handling has run.
 */
package incredible.apps.amazing.cube.lite.cropimageview;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class LifecycleActivity extends Activity {
	/**
	 * Listeners added after onCreate starts never receive onActivityCreated.
	 */
	public final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleActivity.LifecycleListener>();

	/**
	 * Stubs only onActivityCreated; the other three callbacks remain abstract.
	 */
	public abstract static class EmptyLifecycleListener implements LifecycleListener {
		/**
		 * Final, so subclasses of this listener type cannot hook activity creation.
		 */
		@Override
		public final void onActivityCreated() {
		}
	}

	public interface LifecycleListener {
		public void onActivityCreated();

		public void onActivityDestroyed();

		public void onActivityStarted();

		public void onActivityStopped();
	}

	/**
	 * Subclasses that override this or onDestroy must call super, or the listeners are not
	 * notified.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (LifecycleListener lifecycleListener : listeners) {
			lifecycleListener.onActivityCreated();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (LifecycleListener lifecycleListener : listeners) {
			lifecycleListener.onActivityDestroyed();
		}
	}

	/**
	 * Final, unlike onCreate and onDestroy, so subclasses cannot bypass start and stop dispatch.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		for (LifecycleListener lifecycleListener : listeners) {
			lifecycleListener.onActivityStarted();
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		for (LifecycleListener lifecycleListener : listeners) {
			lifecycleListener.onActivityStopped();
		}
	}
}
