/*
 * Tests the My Message page of the main screen: the unsolved and solved tabs, paging by pull-up,
 * what each row opens, and the unread badge. rows unwraps the header adapter so counts and indexes
 * cover only the questions, while item-click positions still count the pull header. Pull-up is
 * triggered by reading the library's private refresh listener through reflection and calling it
 * directly. The badge test marks messages read, once through the follow-up screen and once
 * directly in the stub state, then pauses and resumes the activity before waiting for the badge to
 * change.
 */
package com.ralbezo.message;

import static com.ralbezo.message.SystemMessageTest.messagePage;
import static com.ralbezo.message.SystemMessageTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.MainActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.inquiry.AnswerActivity;
import com.ralbezo.inquiry.VouchingReplyActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyMessageTest extends AppTestBase {

	private static BaseAdapter rows(ListView list) {
		// The casts hold only while the list's adapter is a HeaderViewListAdapter wrapping a
		// BaseAdapter; anything else throws ClassCastException.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void waitForRows(final ListView list, final int count, final String firstContent) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count alone can't tell the tabs apart, since both show two rows on page 1,
				// so the first row's content is checked as well.
				return rows(list).getCount() == count
						&& firstContent.equals(text(rows(list).getView(0, null, list), R.id.textViewContent));
			}
		});
	}

	@Test
	public void tabsListTheirQuestionsPullUpAppendsAndRowsOpenTheirScreens() throws Exception {
		signIn("10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = messagePage(main, R.id.relativeLayoutMyMessage);
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView);
		ListView list = ptr.getRefreshableView();
		// These colours mark which tab's underline is active.
		int yellow = main.getResources().getColor(R.color.yellow);
		int gray = main.getResources().getColor(R.color.gray);

		// unsolved, newest first, two a page: a compare question, then an invitation
		waitForRows(list, 2, "雅阁更换前刹车片和刹车盘，4S店报价1800元，合理吗？");
		assertEquals(yellow, colourOf(page.findViewById(R.id.viewLineLeft)));
		assertEquals(gray, colourOf(page.findViewById(R.id.viewLineRight)));
		// Row 1 is an invitation: the invite marker shows and the new-follow-up marker is gone.
		View invited = rows(list).getView(1, null, list);
		assertEquals("王女士", text(invited, R.id.textViewName));
		assertEquals(View.VISIBLE, invited.findViewById(R.id.textViewInvite).getVisibility());
		assertEquals(View.GONE, invited.findViewById(R.id.textViewNew).getVisibility());

		// pulling up appends page 2: the question with a new follow-up
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(ptr)).onPullUpToRefresh(ptr);
		// Page 2 is appended after page 1, so the first row stays the same and the count rises to
		// 3.
		waitForRows(list, 3, "雅阁更换前刹车片和刹车盘，4S店报价1800元，合理吗？");
		View followed = rows(list).getView(2, null, list);
		assertEquals("2012款速腾冷启动时发动机抖动，热车后正常，是什么原因？", text(followed, R.id.textViewContent));
		assertEquals("新追问(1)", text(followed, R.id.textViewNew));
		// Clicking the new-follow-up marker opens the conversation with the extras that
		// ContinueAskTest builds in open.
		followed.findViewById(R.id.textViewNew).performClick();
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(ContinueAskActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("1", ask.getStringExtra("question_comment_id"));
		assertEquals("1", ask.getStringExtra("question_id"));
		assertEquals("uploads/avatar_10001.png", ask.getStringExtra("userIcon"));
		assertEquals("车主小明", ask.getStringExtra("userName"));

		// list positions count the pull header: 1 is the first row
		list.performItemClick(null, 1, 0);
		Intent vouching = shadowOf(main).getNextStartedActivity();
		assertEquals(VouchingReplyActivity.class.getName(), vouching.getComponent().getClassName());
		assertEquals("3", vouching.getStringExtra("question_id"));
		// Position 3 is the row at index 2, the question with the follow-up, which opens
		// AnswerActivity.
		list.performItemClick(null, 3, 2);
		Intent answer = shadowOf(main).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("1", answer.getStringExtra("question_id"));

		// solved: page 1 again, the rewarded mark on the rewarded answer only
		page.findViewById(R.id.textViewSolved).performClick();
		// Switching to solved loads page 1 of that tab from the start.
		waitForRows(list, 2, "迈腾6万公里保养，帮忙核对一下报价单。");
		assertEquals(gray, colourOf(page.findViewById(R.id.viewLineLeft)));
		assertEquals(yellow, colourOf(page.findViewById(R.id.viewLineRight)));
		// The rewarded mark is hidden with INVISIBLE rather than GONE on a row without a reward.
		assertEquals(View.INVISIBLE, rows(list).getView(0, null, list).findViewById(R.id.imageViewRewarded).getVisibility());
		View rewarded = rows(list).getView(1, null, list);
		assertEquals(View.VISIBLE, rewarded.findViewById(R.id.imageViewAdopted).getVisibility());
		assertEquals(View.VISIBLE, rewarded.findViewById(R.id.imageViewRewarded).getVisibility());
		// Going back to unsolved reloads page 1 only, so two rows rather than the three seen
		// before.
		page.findViewById(R.id.textViewNotSolved).performClick();
		waitForRows(list, 2, "雅阁更换前刹车片和刹车盘，4S店报价1800元，合理吗？");
	}

	@Test
	public void badgeFollowsTheUnreadCount() throws Exception {
		signIn("10001");
		// The controller is kept so the activity can be paused and resumed later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final View page = messagePage(controller.get(), R.id.relativeLayoutMyMessage);
		final View badge = page.findViewById(R.id.frameLayoutMessageNumber);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		// The badge starts at three unread messages.
		assertEquals("3", text(page, R.id.textViewMessageNumber));

		// reading the follow-up conversation reads its message
		Intent ask = new Intent().putExtra("question_comment_id", "1").putExtra("question_id", "1");
		final ListView talk = (ListView) Robolectric.buildActivity(ContinueAskActivity.class, ask).setup().get()
				.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return talk.getAdapter().getCount() > 0;
			}
		});
		// After the conversation is read, a pause and resume lets the badge drop from 3 to 2.
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(text(page, R.id.textViewMessageNumber));
			}
		});

		// Every stored message is marked read directly in the stub state, without going through
		// the app.
		for (JsonObject m : server.state().findAll("messages", "user_id", "10001")) {
			m.addProperty("read", "1");
		}
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With nothing unread, the badge is hidden as INVISIBLE rather than GONE.
				return badge.getVisibility() == View.INVISIBLE;
			}
		});
	}
}
