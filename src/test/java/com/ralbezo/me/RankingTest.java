/*
 * Checks the expert ranking screen, the technician and after-sales detail screens it opens, and
 * the ranking-up screen's way back. openFirst waits for the pull-to-refresh list to fill, checks
 * the top-ranked row, clicks it and returns the intent it started, so one helper serves both
 * ranking lists. Adapter counts and positions include the list's header and footer rows, hence the
 * offsets of one and two. Like counts are read from the detail screens and checked against the
 * stub server's stored user.
 */
package com.ralbezo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class RankingTest extends AppTestBase {

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void waitForText(final View view, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(view));
			}
		});
	}

	/** Waits for the list to hold that many ranked rows, checks the first, taps it and returns the intent. */
	private static Intent openFirst(ExpertRankingActivity activity, final int rows, String name) throws Exception {
		// getRefreshableView gives the inner ListView, whose adapter wraps the rows with the
		// header and footer.
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the ranked rows sit between the list's loading header and footer
				return list.getAdapter().getCount() == rows + 2;
			}
		});
		// Position 1 is the first ranked row, since position 0 is the header.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals(name, text(first.findViewById(R.id.textViewName)));
		assertEquals("1", text(first.findViewById(R.id.textViewRankingNumber)));
		// The click passes position 1 and id 1, the same offset as getView above.
		list.performItemClick(first, 1, 1);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void bothListsLoadAndARowOpensItsDetail() throws Exception {
		signIn("10007");
		ExpertRankingActivity activity = Robolectric.buildActivity(ExpertRankingActivity.class).setup().get();
		Intent detail = openFirst(activity, 4, "张伟");
		assertEquals(TechnicianDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10001", detail.getStringExtra("tech_id"));
		// The summary above the list is read only after the list has loaded, so it holds its final
		// values.
		assertEquals("孙浩", text(activity.findViewById(R.id.textViewName)));
		assertEquals("LV5", text(activity.findViewById(R.id.textViewGrade)));
		assertEquals("2", text(activity.findViewById(R.id.textViewRanking)));

		// After-sales swaps in a different list of two rows, whose rows open
		// PostSalesDetailActivity.
		activity.findViewById(R.id.textViewAfterSales).performClick();
		detail = openFirst(activity, 2, "刘洋");
		assertEquals(PostSalesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10005", detail.getStringExtra("tech_id"));
	}

	@Test
	public void aLikeRaisesTheCountOnceOnBothDetails() throws Exception {
		signIn("10003");
		Intent intent = new Intent().putExtra("tech_id", "10001");
		TechnicianDetailActivity technician = Robolectric.buildActivity(TechnicianDetailActivity.class, intent).setup().get();
		// Waiting for the starting count of 56 ensures the detail has loaded before the like is
		// clicked.
		waitForText(technician.findViewById(R.id.textViewLike), "56");
		// 10002 and 10004 joined with 10001's invite code
		assertEquals("2", text(technician.findViewById(R.id.textViewInviteNumberAvailable)));
		technician.findViewById(R.id.linearLayoutLike).performClick();
		waitForToast("点赞成功");
		waitForText(technician.findViewById(R.id.textViewLike), "57");
		// A second like from the same user is refused with an already-liked toast, and the stored
		// count stays at 57.
		technician.findViewById(R.id.linearLayoutLike).performClick();
		waitForToast("已点赞");
		assertEquals("57", server.state().user("10001").get("zan_num").getAsString());

		intent = new Intent().putExtra("tech_id", "10005");
		PostSalesDetailActivity sales = Robolectric.buildActivity(PostSalesDetailActivity.class, intent).setup().get();
		// The after-sales detail starts at 39, and a single like lifts it to 40.
		waitForText(sales.findViewById(R.id.textViewLike), "39");
		sales.findViewById(R.id.linearLayoutLike).performClick();
		waitForText(sales.findViewById(R.id.textViewLike), "40");
	}

	@Test
	public void rankingUpMoreReturnsOkThroughTheRanking() throws Exception {
		// The ranking-up screen is built without a sign-in; its More button finishes it with
		// RESULT_OK.
		ExpertRankingUpActivity up = Robolectric.buildActivity(ExpertRankingUpActivity.class).setup().get();
		up.findViewById(R.id.imageViewExpertRankingMore).performClick();
		assertTrue(up.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());

		signIn("10001");
		ExpertRankingActivity ranking = Robolectric.buildActivity(ExpertRankingActivity.class).setup().get();
		ranking.findViewById(R.id.imageViewExpertRankingUp).performClick();
		ShadowActivity.IntentForResult started = shadowOf(ranking).getNextStartedActivityForResult();
		assertEquals(ExpertRankingUpActivity.class.getName(), started.intent.getComponent().getClassName());
		// The ranking screen passes RESULT_OK on to its own caller and finishes.
		shadowOf(ranking).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(ranking.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ranking).getResultCode());
	}
}
