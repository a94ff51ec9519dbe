package com.ralbezo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tests' one harness: waits on the main looper for what the app's threads post to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the app's requests run on their own threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The solid colour a view's background was set to. */
	protected static int colourOf(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@After
	public void destroyImageLoader() {
		// the singleton outlives the test's Application
		ImageLoader.getInstance().destroy();
	}
}
