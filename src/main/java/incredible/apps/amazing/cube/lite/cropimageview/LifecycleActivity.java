package incredible.apps.amazing.cube.lite.cropimageview;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Listeners run after the platform callback; onStart and onStop are final, so forwarding cannot be
 * skipped.
 */
public abstract class LifecycleActivity extends Activity {
	/**
	 * Listeners added after onCreate starts never receive onCreate2.
	 */
	public final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleActivity.LifecycleListener>();

	/**
	 * Stubs only onCreate2; the other three callbacks remain abstract.
	 */
	public abstract static class EmptyLifecycleListener implements LifecycleListener {
		@Override
		public final void onCreate2() {
		}
	}

	public interface LifecycleListener {
		public void onCreate2();

		public void onDestroy2();

		public void onStart2();

		public void onStop2();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (LifecycleListener lifecycleListener : listeners) {
			lifecycleListener.onCreate2();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (LifecycleListener lifecycleListener : listeners) {
			lifecycleListener.onDestroy2();
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		for (LifecycleListener lifecycleListener : listeners) {
			lifecycleListener.onStart2();
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		for (LifecycleListener lifecycleListener : listeners) {
			lifecycleListener.onStop2();
		}
	}
}
