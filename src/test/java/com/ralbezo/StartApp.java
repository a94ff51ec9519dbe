/*
 * Drives the app from its launcher through the SMS-code login into the main screen and its tabs.
 * It waits on toasts and on activity finishing as the app's threads answer, then settles each
 * screen and draws it into a PNG.
 */
package com.ralbezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralbezo.chewenzhenpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): launches the manifest's launcher with the backend stand-in, signs in as a
 * technician would and writes a screenshot of each screen it reaches to target/screens/.
 * Its name keeps it out of `mvn test`'s test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralbezo.chewenzhenpro");
		// The activity class is loaded by the name the manifest resolves to, so a different
		// launcher needs no change here.
		final Activity login = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The phone can be set with the system property phone, and the code typed in is whatever
		// the server last issued for that phone.
		String phone = System.getProperty("phone", "13800000001");
		((EditText) login.findViewById(R.id.editTextPhone)).setText(phone);
		login.findViewById(R.id.buttonGetCode).performClick();
		// Only after this toast is the code read from the server and typed in.
		waitForToast("验证码已发送，请注意手机短信查收");
		((EditText) login.findViewById(R.id.editTexPassword)).setText(server.lastCaptcha(phone));
		screenshot(login, "1-login");
		login.findViewById(R.id.buttonLogin).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The main screen is built from the intent the login started, since Robolectric records
		// started activities rather than launching them.
		Activity main = Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(
				shadowOf(login).getNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class))
				.setup().get();
		settle();
		screenshot(main, "2-questions");
		main.findViewById(R.id.frameMessage).performClick();
		settle();
		screenshot(main, "3-messages");
		main.findViewById(R.id.frameMe).performClick();
		settle();
		screenshot(main, "4-me");
	}

	/** Lets the screen's requests, images and page scrolling finish. */
	private static void settle() throws Exception {
		// Sixty rounds advance the looper clock by 3 seconds in all, while sleeping 1.5 seconds of
		// real time for background threads.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// 480 by 800 pixels match the w480dp-h800dp qualifier, since one dp is one pixel at mdpi.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
	}
}
