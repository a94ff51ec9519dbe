/*
 * Tests for the brand lists of a signed-in user: DoWellInBrandActivity, where brands are added
 * through the BrandActivity picker, bound and removed, and BindBrandActivity, whose add row and
 * remove buttons follow the certificate state. The settle, tap and popup helpers come from
 * CertifyTest, so every screen action is followed by waiting for its request threads. Each change
 * is checked twice, on screen through assertRow and on the server through brandsOf.
 */
package com.ralbezo.me;

import static com.ralbezo.me.CertifyTest.popup;
import static com.ralbezo.me.CertifyTest.settle;
import static com.ralbezo.me.CertifyTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BrandsTest extends AppTestBase {

	private static View row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Converts an adapter position to a child index; only rows currently on screen can be read
		// this way.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int rows(Activity a) {
		// Counts every adapter row, including any off screen, unlike row().
		return ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount();
	}

	/** Asserts a row's brand name, bind text and remove button visibility. */
	private static void assertRow(Activity a, int position, String brand, String bind, int minus) {
		View row = row(a, position);
		assertEquals(brand, ((TextView) row.findViewById(R.id.textViewBrand)).getText().toString());
		assertEquals(bind, ((TextView) row.findViewById(R.id.textViewBind)).getText().toString());
		// minus is a View visibility constant: VISIBLE, INVISIBLE or GONE.
		assertEquals(minus, row.findViewById(R.id.imageViewMinus).getVisibility());
	}

	private static String brandsOf(String userId) {
		// Compared as JSON text, so both order and string quoting matter, for example
		// ["1","2","3"].
		return server.state().user(userId).get("brands").toString();
	}

	/** Picks the brand at that position in BrandActivity and hands its result to the screen. */
	private static Intent addThroughPicker(Activity a, int position) throws Exception {
		tap(a, R.id.relativeLayoutAddBrand);
		// The add row must start BrandActivity; the started intent is kept to route the result
		// back to the screen.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(BrandActivity.class.getName(), pick.getComponent().getClassName());
		BrandActivity picker = Robolectric.buildActivity(BrandActivity.class, pick).setup().get();
		settle();
		assertEquals(5, rows(picker));
		ListView list = (ListView) picker.findViewById(R.id.listView);
		// The position doubles as the item id passed to the click listener.
		list.performItemClick(row(picker, position), position, position);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		// Delivers the picker's result to the screen as the system would; settle then waits for
		// the save request it triggers.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
		settle();
		return picked;
	}

	@Test
	public void doWellInAddsThroughThePickerUpToThree() throws Exception {
		signIn("10001");
		DoWellInBrandActivity a = Robolectric.buildActivity(DoWellInBrandActivity.class).setup().get();
		settle();
		// User 10001 starts with two brands; the bound one hides its minus button with INVISIBLE.
		assertEquals(2, rows(a));
		assertRow(a, 0, "大众", "已经绑定", View.INVISIBLE);
		assertRow(a, 1, "丰田", "设为绑定", View.VISIBLE);

		// Position 2 is the third brand in the picker, id "3".
		Intent picked = addThroughPicker(a, 2);
		assertEquals("3", picked.getStringExtra("id"));
		assertEquals("本田", picked.getStringExtra("name"));
		assertEquals(3, rows(a));
		assertRow(a, 2, "本田", "设为绑定", View.VISIBLE);
		// The new brand is appended to the end of the user's brand array on the server.
		assertEquals("[\"1\",\"2\",\"3\"]", brandsOf("10001"));

		// a fourth: the limit popup, no picker
		tap(a, R.id.relativeLayoutAddBrand);
		// No activity started: the limit is checked before the picker is opened.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertNotNull(popup().findViewById(R.id.textViewOk));
	}

	@Test
	public void bindingMovesTheMarkAndOnlyUnboundBrandsAreRemoved() throws Exception {
		signIn("10001");
		DoWellInBrandActivity a = Robolectric.buildActivity(DoWellInBrandActivity.class).setup().get();
		settle();
		row(a, 1).findViewById(R.id.linearLayoutBind).performClick();
		settle();
		// Binding row 1 sets the user's brand_id to "2" and moves the mark, so row 0 becomes
		// removable.
		assertEquals("2", server.state().user("10001").get("brand_id").getAsString());
		assertRow(a, 0, "大众", "设为绑定", View.VISIBLE);
		assertRow(a, 1, "丰田", "已经绑定", View.INVISIBLE);

		// the bound brand: its button is hidden, and the server refuses it too (200017)
		row(a, 1).findViewById(R.id.imageViewMinus).performClick();
		settle();
		// performClick works on the hidden button too, so the request is still posted and the
		// server's refusal is what leaves the list as it was.
		assertTrue(server.posted().contains("dwzapi/brand_remove"));
		assertEquals(2, rows(a));
		assertEquals("[\"1\",\"2\"]", brandsOf("10001"));

		// Row 0 is now unbound, so its removal succeeds on screen and on the server, and the
		// remaining brand moves up to position 0.
		row(a, 0).findViewById(R.id.imageViewMinus).performClick();
		settle();
		assertEquals(1, rows(a));
		assertRow(a, 0, "丰田", "已经绑定", View.INVISIBLE);
		assertEquals("[\"2\"]", brandsOf("10001"));
	}

	@Test
	public void bindBrandFollowsTheCertificateState() throws Exception {
		// certified: no add row, no remove buttons
		signIn("10001");
		BindBrandActivity certified = Robolectric.buildActivity(BindBrandActivity.class).setup().get();
		settle();
		assertEquals(View.GONE, certified.findViewById(R.id.relativeLayoutAddBrand).getVisibility());
		assertEquals(2, rows(certified));
		assertRow(certified, 0, "大众", "已经绑定", View.INVISIBLE);
		// Even the unbound brand hides its minus button on a certified user's screen.
		assertRow(certified, 1, "丰田", "设为绑定", View.INVISIBLE);

		// not yet certified: adds through the picker, may remove the unbound ones
		JsonObject user = server.state().user("10002");
		// User 10002 is set up directly in server state before signing in: bound to brand "4" and
		// owning only that one.
		user.addProperty("brand_id", "4");
		JsonArray mine = new JsonArray();
		mine.add("4");
		user.add("brands", mine);
		signIn("10002");
		BindBrandActivity open = Robolectric.buildActivity(BindBrandActivity.class).setup().get();
		settle();
		assertEquals(View.VISIBLE, open.findViewById(R.id.relativeLayoutAddBrand).getVisibility());
		assertRow(open, 0, "宝马", "已经绑定", View.INVISIBLE);
		// Position 4 is the fifth picker brand, appended to give ["4","5"].
		addThroughPicker(open, 4);
		assertEquals("[\"4\",\"5\"]", brandsOf("10002"));
		assertRow(open, 1, "奔驰", "设为绑定", View.VISIBLE);
	}
}
