/*
 * Exercises login and the main screen against the stub server. A code is requested, read back from
 * the server and submitted, and the tests check the next activity and the saved user preferences.
 * They also check the refusals and their toasts, that blank input sends nothing, and that the main
 * screen stores the certificate it fetches and shows or hides the unread badge.
 */
package com.ralbezo.chewenzhenpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbezo.AppTestBase;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

	/**
	 * Opens a fresh login screen, types the phone and waits for the code-sent toast, so the server
	 * holds a code for that phone.
	 */
	private LoginAccountActivity requestCode(String phone) throws Exception {
		LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editTextPhone)).setText(phone);
		activity.findViewById(R.id.buttonGetCode).performClick();
		waitForToast("验证码已发送，请注意手机短信查收");
		return activity;
	}

	@Test
	public void codeThenLoginOpensMainAndSavesTheUser() throws Exception {
		final LoginAccountActivity activity = requestCode("13800000001");
		((EditText) activity.findViewById(R.id.editTexPassword)).setText(server.lastCaptcha("13800000001"));
		activity.findViewById(R.id.buttonLogin).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences user = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		// These values come from the seeded record of user 10001 and are saved under the user
		// preferences at login.
		assertEquals("10001", user.getString("id", null));
		assertEquals("1", user.getString("certificate", null));
		assertEquals("男", user.getString("sex", null));
		assertEquals("tech10001", user.getString("emusername", null));
		assertEquals("1", user.getString("login_state", null));
	}

	@Test
	public void wrongCodeOwnerPhoneAndNoNetworkAreRefused() throws Exception {
		LoginAccountActivity activity = requestCode("13800000002");
		((EditText) activity.findViewById(R.id.editTexPassword)).setText("x" + server.lastCaptcha("13800000002"));
		// The typed code was prefixed with x, so it cannot match the one issued.
		activity.findViewById(R.id.buttonLogin).performClick();
		waitForToast("验证码错误");
		// A fresh activity for a second phone whose login the server refuses with its own toast;
		// nothing is saved and the screen stays open.
		activity = requestCode("13900000001");
		((EditText) activity.findViewById(R.id.editTexPassword)).setText(server.lastCaptcha("13900000001"));
		activity.findViewById(R.id.buttonLogin).performClick();
		waitForToast("此手机号已经注册车问诊用户版，无法在车问诊技师版注册");
		assertFalse(activity.isFinishing());
		assertNull(activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", null));
		// no answer from the network: the login says it failed
		ServerSocket gone = new ServerSocket(0);
		// Binding port 0 gets a free port, and closing it leaves nothing listening there, so HTTPS
		// connections through that proxy port fail. The next test's setup points the proxy back at
		// the server.
		gone.close();
		System.setProperty("https.proxyPort", String.valueOf(gone.getLocalPort()));
		activity.findViewById(R.id.buttonLogin).performClick();
		waitForToast("登陆失败");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emptyPhoneOrCodeOnlyToasts() throws Exception {
		LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
		activity.findViewById(R.id.buttonLogin).performClick();
		// Both checks show their toast synchronously, before any request.
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.editTextPhone)).setText("13800000001");
		activity.findViewById(R.id.buttonLogin).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// The wait lets any request a click might have started reach the server before the log is
		// checked for being empty.
		Thread.sleep(200);
		idle();
		assertTrue(server.posted().isEmpty());
	}

	@Test
	public void mainSavesCertificateAndShowsMessageBadge() throws Exception {
		signIn("10001");
		// The server now reports -1 while signIn stored the seeded value, so the wait below proves
		// the main screen fetched the certificate and saved it.
		server.state().user("10001").addProperty("certificate", "-1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		final View badge = activity.findViewById(R.id.frameMessage).findViewById(R.id.frameLayoutMessageNumber);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE
						&& "-1".equals(activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("certificate", null));
			}
		});
		// figures of the Me tab
		activity.findViewById(R.id.frameMe).performClick();
		idle();
		// rows of the other tabs have a textViewName too
		final TextView name = (TextView) activity.findViewById(R.id.relativeLayoutMyInformation).findViewById(R.id.textViewName);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "张伟".equals(name.getText().toString());
			}
		});
		assertEquals("高级技师", text(activity, R.id.textViewLevel));
		assertEquals("126", text(activity, R.id.textViewDiagnoseQuestionNumber));
		assertEquals("82%", text(activity, R.id.textViewDiagnoseAdoptNumber));
		assertEquals("15分钟", text(activity, R.id.textViewDiagnoseSpeedTime));
		assertEquals("3680.00", text(activity, R.id.textViewTotalIncome));
		// everything read: the badge goes when the screen comes back
		for (String list : new String[] { "messages", "system_news" }) {
			// Marks every message and system notice of this user as read, leaving nothing unread.
			for (JsonObject item : server.state().findAll(list, "user_id", "10001")) {
				item.addProperty("read", "1");
			}
		}
		// Pausing and resuming makes the main screen ask again, and the badge must then hide.
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.GONE;
			}
		});
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
