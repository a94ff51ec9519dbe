/*
 * Tests the certification chain: CertificateInformationActivity checks personal details and opens
 * CertificateStepActivity, which checks an invite code and opens either the technician or the
 * after-sales consultant certificate screen, each uploading photos and saving to the server.
 * Robolectric does not launch started activities itself, so each screen is built from the intent
 * its predecessor started and results are fed back through receiveResult. settle, popup, tap and
 * text are static so BrandsTest can share them. The toStep field carries the intent to the step
 * screen from toStep() to resultDownTheChain(), so they must run in that order within one test.
 */
package com.ralbezo.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.CertificateCommitInformationModel;
import com.ralbezo.stub.StubState;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CertifyTest extends AppTestBase {

	/** Waits until no request thread of these screens is alive and what they posted has run. */
	static void settle() throws Exception {
		// idle runs what the finished threads posted to the main looper, and that can start new
		// requests, so the wait repeats until no thread is alive after idling.
		do {
			waitFor(() -> !busy());
			idle();
		} while (busy());
	}

	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is declared in the com.ralbezo.me package count, so
			// requests run on other threads are not waited for.
			if (t.isAlive() && t.getClass().getName().startsWith("com.ralbezo.me.")) {
				return true;
			}
		}
		return false;
	}

	/** The content of the popup shown last. */
	static View popup() {
		// The latest popup is tracked application-wide, so after a popup closes this still returns
		// it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void tap(View root, int id) {
		root.findViewById(id).performClick();
	}

	/**
	 * A separate overload because an Activity is not a View.
	 */
	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String expected) {
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Set by toStep() and read by resultDownTheChain() to answer the information screen's request.
	 */
	private Intent toStep;

	/** Certify information (user 10004: 赵敏, brand 本田) → its notice popup's OK → the step screen. */
	private Activity[] toStep(boolean postSales) throws Exception {
		signIn("10004");
		CertificateInformationActivity info = Robolectric.buildActivity(CertificateInformationActivity.class).setup().get();
		settle();
		assertEquals("本田", text(info, R.id.textViewBrand));
		// The after-sales row switches the identity sent on, checked below as "4" instead of "3".
		if (postSales) {
			tap(info, R.id.relativeLayoutPostSales);
		}
		tap(info, R.id.textViewCertificate);
		settle();
		// The certify notice shows the user's brand, which tells it apart from the brand notice
		// that has no textViewBrand.
		assertEquals("本田", ((TextView) popup().findViewById(R.id.textViewBrand)).getText().toString());
		tap(popup(), R.id.textViewOk);
		// getNextStartedActivity consumes the intent from the shadow's queue, so a later call
		// would not see it again.
		toStep = shadowOf(info).getNextStartedActivity();
		assertEquals(postSales ? "4" : "3", toStep.getStringExtra("identityId"));
		CertificateStepActivity step = Robolectric.buildActivity(CertificateStepActivity.class, toStep).setup().get();
		settle();
		assertEquals("车问诊本田认证群(301234563)", text(step, R.id.textViewQqGroup));
		return new Activity[] {info, step};
	}

	private static void code(Activity step, String code) throws Exception {
		((EditText) step.findViewById(R.id.editTextCode)).setText(code);
		// Whatever follows, a toast or a started screen, is the server's answer to the code, which
		// is why settle comes right after.
		tap(step, R.id.textViewOk);
		settle();
	}

	/** Taps the photo, then the popup's take-photo, and answers the camera with a bitmap. */
	private static void takePhoto(Activity a, int imageViewId) throws Exception {
		tap(a, imageViewId);
		tap(popup(), R.id.textViewTakePhoto);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera is answered with an 8 by 8 bitmap in the "data" extra; settle then waits for
		// the upload it triggers.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		settle();
	}

	/** Passes RESULT_OK from the certificate screen back through the step and information screens. */
	private void resultDownTheChain(Activity[] chain, Intent toCertificate, Activity certificate) {
		// The certificate screen must finish with RESULT_OK before the chain is unwound.
		assertTrue(certificate.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(certificate).getResultCode());
		// Each screen is answered with the intent it started, step first and information second,
		// and each must then finish; no data is passed back.
		shadowOf(chain[1]).receiveResult(toCertificate, Activity.RESULT_OK, null);
		assertTrue(chain[1].isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chain[1]).getResultCode());
		shadowOf(chain[0]).receiveResult(toStep, Activity.RESULT_OK, null);
		assertTrue(chain[0].isFinishing());
	}

	@Test
	public void informationRefusesEmptyFieldsAndABrandlessTechnician() throws Exception {
		signIn("10002");
		CertificateInformationActivity info = Robolectric.buildActivity(CertificateInformationActivity.class).setup().get();
		settle();
		// The name field is prefilled from the server.
		assertEquals("李娜", text(info, R.id.editTextName));
		((EditText) info.findViewById(R.id.editTextName)).setText("");
		tap(info, R.id.textViewCertificate);
		// The fields are emptied one at a time, which shows the checks run in order: name, sex,
		// work time.
		toast("姓名不能为空");
		((EditText) info.findViewById(R.id.editTextName)).setText("李娜娜");
		((TextView) info.findViewById(R.id.textViewSex)).setText("");
		tap(info, R.id.textViewCertificate);
		toast("性别不能为空");
		tap(info, R.id.relativeLayoutSex);
		tap(popup(), R.id.textViewMan);
		assertEquals("男", text(info, R.id.textViewSex));
		((TextView) info.findViewById(R.id.textViewWorkTime)).setText("");
		tap(info, R.id.textViewCertificate);
		toast("从业年限不能为空");
		tap(info, R.id.relativeLayoutWorkTime);
		tap(popup(), R.id.textView5);
		// Option textView5 in the work-time popup fills in "5".
		assertEquals("5", text(info, R.id.textViewWorkTime));
		settle();
		// None of the refused attempts reached the server.
		assertFalse(server.posted().contains("dwzapi/getinto_verify"));
		// all filled, but no brand yet: the brand notice (200022), nothing saved, no next step
		tap(info, R.id.textViewCertificate);
		settle();
		assertTrue(server.posted().contains("dwzapi/getinto_verify"));
		assertNotNull(popup().findViewById(R.id.textViewOk));
		// The popup has an OK button but no brand field, so it is the brand notice and not the
		// certify notice.
		assertNull(popup().findViewById(R.id.textViewBrand));
		assertNull(shadowOf(info).getNextStartedActivity());
		// The server still holds the original name, so the edited name was not saved.
		assertEquals("李娜", server.state().user("10002").get("name").getAsString());
	}

	@Test
	public void informationKeepsUnsavedEntriesAfterTheBrandScreen() throws Exception {
		signIn("10004");
		// The controller is kept so the lifecycle can be driven below.
		ActivityController<CertificateInformationActivity> c = Robolectric.buildActivity(CertificateInformationActivity.class).setup();
		CertificateInformationActivity info = c.get();
		settle();
		((EditText) info.findViewById(R.id.editTextName)).setText("赵小敏");
		tap(info, R.id.relativeLayoutWorkTime);
		tap(popup(), R.id.textView8);
		tap(info, R.id.relativeLayoutBrand);
		// The brand is set on the server directly instead of running the brand screen that the tap
		// would lead to.
		server.state().user("10004").addProperty("brand_id", "1");
		// Leaving and returning makes the screen reload the brand, while the typed name and picked
		// work time must survive.
		c.pause().stop().restart().start().resume();
		settle();
		assertEquals("赵小敏", text(info, R.id.editTextName));
		assertEquals("8", text(info, R.id.textViewWorkTime));
		assertEquals("大众", text(info, R.id.textViewBrand));
	}

	@Test
	public void technicianCertifiesThroughTheChain() throws Exception {
		Activity[] chain = toStep(false);
		// The information screen already saved the name on the server before the step screen
		// opened.
		assertEquals("赵敏", server.state().user("10004").get("name").getAsString());
		code(chain[1], "1111");
		toast("邀请码不正确或已使用");
		code(chain[1], "135790");
		toast("邀请码已过期");
		((EditText) chain[1].findViewById(R.id.editTextRecommendCode)).setText("WQ1003");
		code(chain[1], "246810");
		Intent toTech = shadowOf(chain[1]).getNextStartedActivity();
		assertEquals(TechnicianCertificateActivity.class.getName(), toTech.getComponent().getClassName());
		// The collected information travels as a serializable model extra.
		assertEquals("赵敏", ((CertificateCommitInformationModel) toTech.getSerializableExtra("information")).getName());
		// The same code a second time is refused, so a code works once.
		code(chain[1], "246810");
		toast("邀请码不正确或已使用");

		TechnicianCertificateActivity tech = Robolectric.buildActivity(TechnicianCertificateActivity.class, toTech).setup().get();
		assertEquals("本田", text(tech, R.id.textViewBrand));
		assertEquals("高中", text(tech, R.id.editTextDegree));
		// Each entry is the row to tap, the popup option to pick and the field it fills, matched
		// by index with the values below.
		int[][] pickers = {{R.id.relativeLayoutDegree, R.id.textView5, R.id.editTextDegree},
				{R.id.relativeLayoutTechnicalName, R.id.textView6, R.id.editTextTechnicianLevel},
				{R.id.relativeLayoutLevel, R.id.textView2, R.id.editTextProfessionalLevel},
				{R.id.relativeLayoutWorkTime, R.id.textView10, R.id.textViewWorkTime}};
		String[] picked = {"本科", "高级技师", "中级工", "10"};
		for (int i = 0; i < pickers.length; i++) {
			tap(tech, pickers[i][0]);
			tap(popup(), pickers[i][1]);
			assertEquals(picked[i], text(tech, pickers[i][2]));
		}
		((EditText) tech.findViewById(R.id.editTextDegree)).setText("");
		tap(tech, R.id.textViewCommit);
		toast("文化程度不能为空");
		((EditText) tech.findViewById(R.id.editTextDegree)).setText("本科");

		// the uploaded ids are static: forget earlier tests' uploads
		for (String name : new String[] {"image1", "image2", "image3"}) {
			// getDeclaredField throws NoSuchFieldException if one of these names changes, failing
			// the test here.
			Field f = TechnicianCertificateActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, "");
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] photos = {R.id.imageViewIdentityCard, R.id.imageViewQualificationCard, R.id.imageViewWorkCard};
		String[] missing = {"身份证正面未选择或未成功上传", "资格证件未选择或未成功上传", "个人工作证未选择或未成功上传"};
		// Each commit names the first photo still missing, so photos are required in this order,
		// and each upload adds one image on the server.
		for (int i = 0; i < photos.length; i++) {
			tap(tech, R.id.textViewCommit);
			toast(missing[i]);
			takePhoto(tech, photos[i]);
			assertEquals(i + 1, server.state().all("images").size());
		}
		// The third upload is stored as uploads/img_3.jpg with some content.
		assertTrue(server.state().file("uploads/img_3.jpg").length > 0);
		// None of the refused commits reached the save request.
		assertFalse(server.posted().contains("dwzapi/verify_save"));
		// the server no longer knows the first photo: it refuses, and the screen says so
		JsonObject first = server.state().all("images").get(0);
		// Removing the first image from server state makes the save fail; it is added back before
		// the second try.
		server.state().remove("images", first);
		tap(tech, R.id.textViewCommit);
		settle();
		toast("提交认证失败");
		assertFalse(tech.isFinishing());
		server.state().add("images", first);
		tap(tech, R.id.textViewCommit);
		settle();
		toast("提交认证成功");
		JsonObject user = server.state().user("10004");
		// After a successful submit the user's certificate state is "-1".
		assertEquals("-1", user.get("certificate").getAsString());
		assertEquals("本科", user.get("education").getAsString());
		assertEquals("中级工", user.get("professional").getAsString());
		// img_2 is the second upload, the qualification card.
		assertEquals("uploads/img_2.jpg", user.get("certification").getAsString());
		resultDownTheChain(chain, toTech, tech);

		// the recommend code was 王强's invite code: 赵敏 is now among his friends, from today
		signIn("10003");
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		settle();
		ListView friends = (ListView) invite.findViewById(R.id.listView);
		assertEquals(1, friends.getAdapter().getCount());
		// getView with no convertView builds the row directly, independent of layout.
		View friend = friends.getAdapter().getView(0, null, friends);
		assertEquals("赵敏", ((TextView) friend.findViewById(R.id.textViewName)).getText().toString());
		assertEquals(StubState.today(), ((TextView) friend.findViewById(R.id.textViewTime)).getText().toString());
	}

	@Test
	public void afterSalesConsultantSendsIdentityFourAndTwoPhotos() throws Exception {
		Activity[] chain = toStep(true);
		// A code accepted on the technician path is refused here, while 975310 is accepted.
		code(chain[1], "246810");
		toast("邀请码不正确或已使用");
		code(chain[1], "975310");
		IntentForResult toAfterSales = shadowOf(chain[1]).getNextStartedActivityForResult();
		// The after-sales screen is started with request code 2.
		assertEquals(2, toAfterSales.requestCode);
		AfterSalesConsultantCertificateActivity after = Robolectric
				.buildActivity(AfterSalesConsultantCertificateActivity.class, toAfterSales.intent).setup().get();
		assertEquals("赵敏", text(after, R.id.textViewName));
		assertEquals("本田", text(after, R.id.textViewBrand));
		// The work time comes from the user's saved information.
		assertEquals("3", text(after, R.id.textViewWorkTime));

		tap(after, R.id.textViewCommit);
		toast("身份证正面未选择或未成功上传");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		takePhoto(after, R.id.imageViewIdentityCard);
		tap(after, R.id.textViewCommit);
		toast("个人工作照未选择或未成功上传");
		// the work photo picked from the album
		File file = new File(after.getCacheDir(), "work.jpg");
		// A 4 by 4 JPEG is written to the cache directory and its bytes kept to compare with what
		// the server stores.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
		byte[] jpeg = Files.readAllBytes(file.toPath());
		tap(after, R.id.imageViewPersonal);
		tap(popup(), R.id.textViewSelectPhoto);
		Intent album = shadowOf(after).getNextStartedActivity();
		// The album is opened with ACTION_OPEN_DOCUMENT, and the answer carries the file Uri as
		// its data.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.getAction());
		shadowOf(after).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		settle();
		// The album photo is the second upload and reaches the server byte for byte.
		assertArrayEquals(jpeg, server.state().file("uploads/img_2.jpg"));

		tap(after, R.id.textViewCommit);
		settle();
		toast("提交认证成功");
		JsonObject user = server.state().user("10004");
		assertEquals("-1", user.get("certificate").getAsString());
		assertEquals("4", user.get("identity_id").getAsString());
		// idcard holds the camera upload img_1 and personal the album upload img_2.
		assertEquals("uploads/img_1.jpg", user.get("idcard").getAsString());
		assertEquals("uploads/img_2.jpg", user.get("personal").getAsString());
		resultDownTheChain(chain, toAfterSales.intent, after);
	}
}
