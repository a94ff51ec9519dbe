/*
 * Robolectric tests for the screen that lists the quotes on a question and for the table screen
 * that submits a new quote, run against the test server held by AppTestBase. openQuotes signs a
 * user in, opens VouchingReplyActivity for a question id, polls until the list holds the expected
 * number of quotes, then lets one frame lay them out. Each quote row contains its own nested
 * ListView of price rows, and table() flattens that into one string so a whole table compares in a
 * single assertion. The second test walks VouchingTableActivity through its checks, its running
 * total, the saved payload, the quote list afterwards and a refused second submission.
 */
package com.ralbezo.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Native graphics: text measures as on a device, so rows of different layouts differ in height. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1600dp")
public class QuotesTest extends AppTestBase {

	/** Lets the next frame lay out what changed. */
	private static void frame() {
		// Runs what is due on the paused main looper over the next 50 ms, so layout passes posted
		// after setText or requestLayout take effect before views are measured or read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static String text(View view) {
		// Casts without checking: an id that resolves to a view other than a TextView throws
		// ClassCastException, and an id absent from the row throws NullPointerException.
		return ((TextView) view).getText().toString();
	}

	/** The rows of a price table as "name/labor/price" (head and body) or "=count" (foot). */
	private static String table(ListView table) {
		StringBuilder rows = new StringBuilder();
		// Only attached child views are visited, so rows scrolled out of the nested list would be
		// missing; the tall test screen size keeps every row attached.
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			// Header, body and foot rows are all read through the same three ids, so every row
			// layout must carry them.
			String labor = text(row.findViewById(R.id.textViewWorkExpense));
			String name = text(row.findViewById(R.id.textViewServiceItem));
			// A space goes only between rows. The foot row is recognised by its name cell holding
			// the total label and adds "=" plus its labor cell, for example "=1510".
			rows.append(rows.length() > 0 ? " " : "").append("合计".equals(name) ? "=" + labor
					: name + "/" + labor + "/" + text(row.findViewById(R.id.textViewMaterial)));
		}
		return rows.toString();
	}

	/**
	 * quotes is the number of quote rows expected, not counting header or footer views.
	 */
	private VouchingReplyActivity openQuotes(String userId, String questionId, final int quotes) throws Exception {
		signIn(userId);
		Intent intent = new Intent().putExtra("question_id", questionId);
		final VouchingReplyActivity activity = Robolectric.buildActivity(VouchingReplyActivity.class, intent)
				.setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView))
				.getRefreshableView();
		// Quotes load asynchronously, so this polls until the adapter count minus header and
		// footer views equals quotes; asserting straight after setup would see an empty list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == quotes;
			}
		});
		// The loaded rows and their nested tables need a frame to be laid out before getChildAt
		// returns them.
		frame();
		return activity;
	}

	@Test
	public void quotesShowWithTheirTables() throws Exception {
		VouchingReplyActivity activity = openQuotes("10001", "3", 2);
		assertEquals("老陈", text(activity.findViewById(R.id.textViewName)));
		assertEquals("本田", text(activity.findViewById(R.id.textViewCarName)));
		assertEquals("30元", text(activity.findViewById(R.id.textViewMoneyNumber)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView3).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imageView4).getVisibility());
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// Each entry is name, experience and flattened table. The foot sums both columns:
		// 120+380+150+860 = 1510 and 100+350+100+800 = 1350.
		String[][] expected = {
				{ "张伟", "大众维修经验8年", "服务项目/工时费/材料费 前刹车片/120/380 前刹车盘/150/860 =1510" },
				{ "孙浩", "丰田维修经验10年", "服务项目/工时费/材料费 前刹车片/100/350 前刹车盘/100/800 =1350" } };
		for (int i = 0; i < expected.length; i++) {
			// Converts a quote index to a child index: header views come first in the adapter, and
			// getChildAt counts from the first visible position.
			View row = list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
			assertEquals(expected[i][0], text(row.findViewById(R.id.textViewName)));
			assertEquals(expected[i][1], text(row.findViewById(R.id.textViewExperience)));
			assertEquals(expected[i][2], table((ListView) row.findViewById(R.id.listView)));
		}
	}

	/** One of the table's fields in that row (the header row comes first). */
	private static EditText field(Activity table, int row, int id) {
		frame();
		ListView list = (ListView) table.findViewById(R.id.listView);
		// The index is not shifted by getFirstVisiblePosition, so the table list must be scrolled
		// to its top; frame() first makes rows added by clicks exist as children.
		return (EditText) list.getChildAt(row + list.getHeaderViewsCount()).findViewById(id);
	}

	private static VouchingTableActivity openTable(Intent intent) {
		return Robolectric.buildActivity(VouchingTableActivity.class, intent).setup().get();
	}

	@Test
	public void aTableKeepsItsTotalIsSubmittedOnceAndShowsWithItsOwnRows() throws Exception {
		VouchingReplyActivity quotes = openQuotes("10007", "6", 1);
		quotes.findViewById(R.id.textViewOk).performClick();
		// The OK button starts the table screen for a result; this intent is kept and reused later
		// to open a second table for the same question.
		Intent intent = shadowOf(quotes).getNextStartedActivityForResult().intent;
		assertEquals("6", intent.getStringExtra("question_id"));
		final VouchingTableActivity table = openTable(intent);
		// the total below the table (the table's header has a view of that id too)
		ViewGroup below = (ViewGroup) table.findViewById(R.id.listView).getParent();
		// The total is found by position, as the last child of the list's parent, so reordering
		// that layout breaks this lookup.
		TextView total = (TextView) below.getChildAt(below.getChildCount() - 1);
		table.findViewById(R.id.textViewOk).performClick();
		// With no rows the submit is rejected before any other check.
		assertEquals("您还未填写项目~", ShadowToast.getTextOfLatestToast());

		table.findViewById(R.id.linearLayoutAdd).performClick();
		// Two clicks create two blank rows, rows 0 and 1.
		table.findViewById(R.id.linearLayoutAdd).performClick();
		field(table, 0, R.id.textViewServiceItem).setText("更换 机油");
		field(table, 0, R.id.textViewWorkExpense).setText("50");
		field(table, 0, R.id.textViewMaterial).setText("30");
		// a figure too long for an int leaves the total as it was
		field(table, 1, R.id.textViewWorkExpense).setText("3000000000");
		// 80 is row 0 alone: 50 labor plus 30 material.
		assertEquals("80", total.getText().toString());
		field(table, 1, R.id.textViewWorkExpense).setText("20");
		// 50 + 30 + 20 = 100: the total follows each edit, and blank fields add nothing.
		assertEquals("100", total.getText().toString());
		table.findViewById(R.id.textViewOk).performClick();
		// Row 1 still has no name or material, so the submit is refused as incomplete.
		assertEquals("您还有项目未填写完整~", ShadowToast.getTextOfLatestToast());
		table.findViewById(R.id.linearLayoutMinus).performClick();
		// Minus removed row 1, and its 20 left the total, which is back to 80.
		assertEquals("80", total.getText().toString());

		table.findViewById(R.id.textViewOk).performClick();
		// The submit runs asynchronously; the screen finishing marks that it completed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.isFinishing();
			}
		});
		assertEquals("提交核单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(table).getResultCode());
		// The newest quote is taken as the last comment of this user in the server state.
		List<JsonObject> mine = server.state().findAll("comments", "user_id", "10007");
		JsonObject quote = mine.get(mine.size() - 1);
		assertEquals("6", quote.get("question_id").getAsString());
		// The table is stored as a JSON array of string name, labor and price; the removed row is
		// absent.
		assertEquals("[{\"name\":\"更换 机油\",\"labor\":\"50\",\"price\":\"30\"}]", quote.get("table").toString());

		// both quotes show with their own rows, whole, also after their tables lay out again
		VouchingReplyActivity shown = openQuotes("10007", "6", 2);
		ListView list = ((PullToRefreshListView) shown.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// The first table's foot checks out as 80+420+20+90+20+80 = 710, the second as 50+30 = 80.
		String[] tables = { "服务项目/工时费/材料费 机油机滤/80/420 空气滤芯/20/90 空调滤芯/20/80 =710",
				"服务项目/工时费/材料费 更换 机油/50/30 =80" };
		// The second pass runs after requestLayout on every table and a frame, so the rows must
		// stay correct and whole after laying out again.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < tables.length; i++) {
				View row = list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
				ListView rows = (ListView) row.findViewById(R.id.listView);
				assertEquals(tables[i], table(rows));
				// The last row's bottom within the nested list's height means the table is shown
				// in full, not clipped.
				assertTrue(rows.getChildAt(rows.getChildCount() - 1).getBottom() <= rows.getHeight());
				rows.requestLayout();
			}
			frame();
		}

		// a second table for the same question is refused
		final VouchingTableActivity again = openTable(intent);
		again.findViewById(R.id.linearLayoutAdd).performClick();
		field(again, 0, R.id.textViewServiceItem).setText("空调滤芯");
		field(again, 0, R.id.textViewWorkExpense).setText("10");
		field(again, 0, R.id.textViewMaterial).setText("60");
		again.findViewById(R.id.textViewOk).performClick();
		// The refusal comes back from the server, so the toast is waited for rather than read at
		// once.
		waitForToast("亲您已对该问题进行核单评价~");
		assertFalse(again.isFinishing());
		// After the refusal the screen stays open and its OK button takes taps again.
		assertTrue(again.findViewById(R.id.textViewOk).isClickable());
	}
}
