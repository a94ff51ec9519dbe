/*
 * Covers the My Information screen and its editors for base information, Alipay details and brand
 * binding. Each test signs in as a fixture user, waits for the screen's asynchronous load to fill
 * a field, then edits and submits it. It checks the toast for refused input and, after a
 * successful submit, the user stored on the stub server. A successful submit finishes the
 * activity, and the finishing condition waits for that. Results between activities are passed by
 * hand: the started intent is taken from one shadow and receiveResult delivers the result back to
 * the caller.
 */
package com.ralbezo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MyInformationTest extends AppTestBase {

	/**
	 * A waitFor condition that holds once the view shows exactly this text.
	 */
	private static Callable<Boolean> textIs(final TextView view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		};
	}

	/**
	 * Finishing is the sign that a submit completed, so tests wait on it before reading server
	 * state.
	 */
	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	@Test
	public void rowsOpenTheThreeScreensAndACertificationReturnsOk() throws Exception {
		signIn("10001");
		MyInformationActivity activity = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		waitFor(textIs((TextView) activity.findViewById(R.id.textViewName), "张伟"));
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.relativeLayoutBaseInformation).performClick();
		assertEquals(BaseInformationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.relativeLayoutAlipayInformation).performClick();
		assertEquals(AlipayInformationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.relativeLayoutTechnicianInformation).performClick();
		// The technician row starts for a result, with request code 1.
		ShadowActivity.IntentForResult certificate = shadow.getNextStartedActivityForResult();
		assertEquals(CertificateInformationActivity.class.getName(), certificate.intent.getComponent().getClassName());
		assertEquals(1, certificate.requestCode);
		// A cancelled result leaves the screen open; only RESULT_OK finishes it, and the screen
		// then hands RESULT_OK to its own caller.
		shadow.receiveResult(certificate.intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		shadow.receiveResult(certificate.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
	}

	@Test
	public void baseInformationLoadsEditsAndSavesButLocksACertifiedUserAndKeepsTheBoundBrand() throws Exception {
		// User 10002 is uncertified, so every field can be edited.
		signIn("10002");
		final BaseInformationActivity activity = Robolectric.buildActivity(BaseInformationActivity.class).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.editTextName);
		EditText workTime = (EditText) activity.findViewById(R.id.editTextWorkTime);
		TextView sex = (TextView) activity.findViewById(R.id.textViewSex);
		waitFor(textIs(name, "李娜"));
		assertEquals("女", sex.getText().toString());
		assertEquals("2", workTime.getText().toString());
		// An empty name is refused on the screen, and no save request goes out.
		name.setText("");
		activity.findViewById(R.id.textViewOk).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(server.posted().contains("dwzapi/edit_basic_data"));
		name.setText("李娜娜");
		workTime.setText("3");
		// Sex is chosen from a popup rather than typed; picking the male option updates the label
		// at once.
		activity.findViewById(R.id.relativeLayoutSex).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.textViewMan).performClick();
		assertEquals("男", sex.getText().toString());
		activity.findViewById(R.id.textViewOk).performClick();
		// The save goes through the server, so server state is read only once the screen has
		// finished.
		waitFor(finishing(activity));
		JsonObject user = server.state().user("10002");
		assertEquals("李娜娜", user.get("name").getAsString());
		assertEquals("男", user.get("sex").getAsString());
		assertEquals("3", user.get("worktime").getAsString());

		// User 10001 is certified, so the screen loads with its fields locked.
		signIn("10001");
		BaseInformationActivity certified = Robolectric.buildActivity(BaseInformationActivity.class).setup().get();
		final EditText certifiedName = (EditText) certified.findViewById(R.id.editTextName);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for the field to be both filled and disabled makes the lock checks below
				// run after the load rather than before it.
				return !certifiedName.isEnabled() && "张伟".equals(certifiedName.getText().toString());
			}
		});
		assertFalse(certified.findViewById(R.id.editTextWorkTime).isEnabled());
		assertFalse(certified.findViewById(R.id.relativeLayoutSex).isClickable());

		// binding another brand on BindBrandActivity shows it here, and saving keeps it
		certified.findViewById(R.id.relativeLayoutBrand).performClick();
		ShadowActivity.IntentForResult bind = shadowOf(certified).getNextStartedActivityForResult();
		// BindBrandActivity is built with the very intent the brand row started, so it sees the
		// same extras.
		final BindBrandActivity brands = Robolectric.buildActivity(BindBrandActivity.class, bind.intent).setup().get();
		final ListView list = (ListView) brands.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getChildCount counts the laid-out rows, here the two brands.
				return list.getChildCount() == 2;
			}
		});
		// Binding the second row's brand gives a result intent whose id is "2".
		list.getChildAt(1).findViewById(R.id.linearLayoutBind).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent result = shadowOf(brands).getResultIntent();
				return result != null && "2".equals(result.getStringExtra("id"));
			}
		});
		// The brand screen's own result code and intent are delivered to the base screen, which
		// then shows that brand's name.
		shadowOf(certified).receiveResult(bind.intent, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
		assertEquals("丰田", ((TextView) certified.findViewById(R.id.textViewBrand)).getText().toString());
		certified.findViewById(R.id.textViewOk).performClick();
		waitFor(finishing(certified));
		// The save keeps the brand chosen on the other screen, id 2.
		assertEquals("2", server.state().user("10001").get("brand_id").getAsString());
	}

	@Test
	public void alipayInformationLoadsChecksAndSaves() throws Exception {
		signIn("10003");
		AlipayInformationActivity activity = Robolectric.buildActivity(AlipayInformationActivity.class).setup().get();
		EditText identity = (EditText) activity.findViewById(R.id.editTextIdentity);
		EditText account = (EditText) activity.findViewById(R.id.editTextAccount);
		waitFor(textIs(account, "wangqiang@example.com"));
		assertEquals("王强", ((TextView) activity.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("310101198803034321", identity.getText().toString());
		// Each triple is an identity number, an account and the expected toast. The empty identity
		// is checked first, and lengths 16, 17 and 19 are refused. A 15-digit identity passes, so
		// the last case fails only on the empty account.
		String[][] refused = { { "", "x@example.com", "身份证信息不能为空" },
				{ "31010119880303432", "x@example.com", "身份证位数不对" },
				{ "3101011988030343", "x@example.com", "身份证位数不对" },
				{ "3101011988030343210", "x@example.com", "身份证位数不对" },
				{ "310101198803034", "", "支付宝账号不能为空" } };
		for (String[] c : refused) {
			ShadowToast.reset();
			identity.setText(c[0]);
			account.setText(c[1]);
			activity.findViewById(R.id.textViewCommit).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused inputs may reach the save endpoint.
		assertFalse(server.posted().contains("dwzapi/edit_alipay_msg"));
		identity.setText("310101198803034");
		account.setText("wq@example.com");
		activity.findViewById(R.id.textViewCommit).performClick();
		// The success toast comes before the screen finishes, and both identity and account are
		// stored.
		waitForToast("修改信息成功");
		assertTrue(activity.isFinishing());
		JsonObject user = server.state().user("10003");
		assertEquals("wq@example.com", user.get("alipay").getAsString());
		assertEquals("310101198803034", user.get("idcardnum").getAsString());
	}
}
