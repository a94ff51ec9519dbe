/*
 * Shared base for the Robolectric tests. Before each test it makes sure the stub server runs,
 * routes the app's connections through it, and wipes its state and logs. After each test it shuts
 * down the image loader and checks that no request went out in plain text. Helpers sign in by
 * writing preferences and poll the main looper until a condition holds.
 */
package com.ralbezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.stub.StubServer;
import com.ralbezo.stub.StubState;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The tests' one harness: the backend stand-in (stubs/) reached through the JVM's proxy setting,
 * fresh state for each test, and waiting on the main looper for what the app's threads post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so it is started once per class loader and shared by every test that loader runs.
	 */
	protected static StubServer server;

	@Before
	public void startStub() throws Exception {
		if (server == null) {
			server = StubServer.start(StubServer.defaultSeedFile());
		}
		// each Robolectric sandbox (one per graphics mode) has its own server: point the JVM at this one
		server.useAsProxy();
		// https (api.example) trusts this server even if the JVM's default SSL context came first
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
		// Reset before each test, so data changed by one test never reaches the next.
		server.state().reset();
		server.posted().clear();
		server.cleartext().clear();
	}

	/** Signs in as a seeded account, as login leaves the "user" preferences. */
	protected static void signIn(String id) {
		Context context = RuntimeEnvironment.getApplication();
		// The certificate is copied from the server's record, so the app and the server agree on
		// the user's state.
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("id", id)
				.putString("certificate", StubState.str(server.state().user(id), "certificate")).commit();
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the app's requests run on their own threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds and polls every 20 ms. Each round first runs posted work, so
		// results from background threads reach the views.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			Thread.sleep(20);
		}
	}

	/** Waits for a toast with that text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The solid colour a view's background was set to. */
	protected static int colourOf(View view) {
		// Throws ClassCastException unless the background is a ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@After
	public void destroyImageLoader() {
		// the singleton outlives the test's Application
		ImageLoader.getInstance().destroy();
		// every request of the app goes over TLS
		assertEquals("[]", server.cleartext().toString());
	}
}
