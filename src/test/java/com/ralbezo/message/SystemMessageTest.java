/*
 * Drives the main screen under Robolectric to the Message tab's system/reward summary and checks
 * each category's newest content, time and unread count. It then opens the reward list and checks
 * that reading the list hides the reward badge, and that a newly added unread reward message
 * brings the badge back. messagePage and text are shared helpers. The test keeps one page view
 * across every pause/resume and waits with waitFor after each step whose data arrives
 * asynchronously.
 */
package com.ralbezo.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.MainActivity;
import com.ralbezo.chewenzhenpro.MessageFragment;
import com.ralbezo.chewenzhenpro.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SystemMessageTest extends AppTestBase {

	/** The Message tab's page (MessageFragment's frameLayout) once the main screen shows that tab. */
	static View messagePage(MainActivity main, int tab) {
		// Idling after the click lets the fragment switch finish, so the MessageFragment is
		// attached before getFragments() is scanned.
		main.findViewById(R.id.frameMessage).performClick();
		idle();
		// root stays null when no MessageFragment is attached, and the click below then throws
		// NullPointerException. If several match, the last one wins.
		View root = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageFragment) {
				root = f.getView();
			}
		}
		// tab chooses the sub-tab, for example R.id.relativeLayoutSystem. The second idle lets
		// that switch finish before frameLayout is looked up.
		root.findViewById(tab).performClick();
		idle();
		return root.findViewById(R.id.frameLayout);
	}

	/**
	 * Throws ClassCastException when id is not a TextView. An empty label gives "", which the
	 * waitFor conditions treat as not loaded yet.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void summaryShowsLatestOfEachCategoryAndRowsOpenTheirLists() throws Exception {
		// The id must equal the user_id of the system_news rows, including the one added below, so
		// that they belong to this account.
		signIn("10001");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		final View page = messagePage(main, R.id.relativeLayoutSystem);
		// The time label stays empty until the summary response has been applied.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.textViewSystemTime).length() > 0;
			}
		});
		assertEquals("平台将于6月20日凌晨2点至4点进行系统维护。", text(page, R.id.textViewSystem));
		assertEquals("2024-06-17 12:53", text(page, R.id.textViewSystemTime));
		// Each count is "1", yet the reward list below holds two rows, so one reward row was
		// already read.
		assertEquals("1", text(page, R.id.textViewSystemNumber));
		assertEquals("您的回答被采纳，获得悬赏50元。", text(page, R.id.textViewReward));
		assertEquals("2024-06-03 18:20", text(page, R.id.textViewRewardTime));
		assertEquals("1", text(page, R.id.textViewRewardNumber));
		assertEquals(View.VISIBLE, page.findViewById(R.id.frameLayoutReward).getVisibility());

		page.findViewById(R.id.relativeLayoutSystem).performClick();
		// getNextStartedActivity takes intents off a queue, so each click's intent is checked in
		// click order.
		assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
		page.findViewById(R.id.relativeLayoutReward).performClick();
		Intent reward = shadowOf(main).getNextStartedActivity();
		assertEquals(SystemMessageDetailActivity.class.getName(), reward.getComponent().getClassName());
		assertEquals("1", reward.getStringExtra("type"));

		// the reward list holds only that category, newest first; reading it clears its count
		SystemMessageDetailActivity detail = Robolectric.buildActivity(SystemMessageDetailActivity.class, reward)
				.setup().get();
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pullToRefreshListView))
				.getRefreshableView();
		// getAdapter() returns a HeaderViewListAdapter here, so counts are read from the wrapped
		// adapter, which leaves out header and footer rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0;
			}
		});
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(2, adapter.getWrappedAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, so its text can be read without
		// laying out the list.
		View first = adapter.getWrappedAdapter().getView(0, null, list);
		assertEquals("您的回答被采纳，获得悬赏50元。", text(first, R.id.textViewContent));
		assertEquals("2024-06-03 18:20", text(first, R.id.textViewTime));
		assertEquals("平台奖励30元已到账。", text(adapter.getWrappedAdapter().getView(1, null, list), R.id.textViewContent));

		// The test relies on resume reloading the summary. After the list was read, the reward
		// count is 0, its badge is GONE, and the system badge stays visible.
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.frameLayoutReward).getVisibility() == View.GONE;
			}
		});
		assertEquals("0", text(page, R.id.textViewRewardNumber));
		assertEquals(View.VISIBLE, page.findViewById(R.id.frameLayoutSystem).getVisibility());

		// a new unread reward message shows the hidden badge again
		server.state().add("system_news", new Gson().fromJson("{\"user_id\": \"10001\", \"category\": \"1\", "
				+ "\"content\": \"平台奖励20元已到账。\", \"read\": \"0\", \"timecreated\": \"1718700000\"}", JsonObject.class));
		// The added row's timecreated makes it the newest reward, so its content replaces the
		// label. Because its read is "0", the count goes from 0 to 1.
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.textViewReward).equals("平台奖励20元已到账。");
			}
		});
		assertEquals("1", text(page, R.id.textViewRewardNumber));
		assertEquals(View.VISIBLE, page.findViewById(R.id.frameLayoutReward).getVisibility());
	}
}
