/*
 * Tests the three question lists of the Inquiry tab against the stub server. It checks what each
 * page holds and in which order, paging with pull-up and reloading with pull-down. It checks that
 * failed pulls toast, end their refresh without stalling the main thread and leave the page number
 * alone, and that the user's certificate state decides what tapping a row does. Helpers switch
 * pages, read question ids and drive the pull-to-refresh frame with synthetic touch events.
 */
package com.ralbezo.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.InquiryFragment;
import com.ralbezo.chewenzhenpro.MainActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.QuestionModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuestionListsTest extends AppTestBase {

	/**
	 * Set by open, so every helper that reads it needs open called first.
	 */
	private MainActivity activity;

	private void open(String userId) {
		signIn(userId);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A page of the Inquiry tab (0 All, 1 Reward, 2 Compare) made current, once its rows are in. */
	private ListView page(int index) throws Exception {
		int[] tabs = { R.id.imageViewAll, R.id.imageViewReward, R.id.imageViewCompare };
		Class<?>[] pages = { AllQuestionsFragment.class, RewardQuestionsFragment.class, CompareQuestionsFragment.class };
		activity.findViewById(tabs[index]).performClick();
		idle();
		// The Inquiry tab is taken as the activity's first fragment, and its pages live in its
		// child fragment manager, where they are matched by class.
		InquiryFragment inquiry = (InquiryFragment) activity.getSupportFragmentManager().getFragments().get(0);
		ListView list = null;
		for (Fragment f : inquiry.getChildFragmentManager().getFragments()) {
			if (pages[index].isInstance(f)) {
				// The pull-to-refresh widget wraps the ListView, and getRefreshableView returns
				// the list that holds the rows.
				list = ((PullToRefreshListView) f.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
			}
		}
		final ListView shown = list;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ids(shown).isEmpty();
			}
		});
		return list;
	}

	/** The question ids the list holds, in order (its loading header and footer left out). */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof QuestionModel) {
				ids.add(((QuestionModel) list.getItemAtPosition(i)).getQuestion_id());
			}
		}
		return ids;
	}

	/** A finger drag on the list's pull-to-refresh frame: down from the top, or up at the end. */
	private static void pull(ListView list, boolean down) {
		// Down scrolls to position 0, and up scrolls to the last data row, skipping footers. With
		// one header, four rows and one footer, the count is 6 and the position is 4.
		list.setSelection(down ? 0 : list.getCount() - 1 - list.getFooterViewsCount());
		// lets the next frame lay the list out at its new place
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View frame = frame(list);
		float x = frame.getWidth() / 2f;
		float y = down ? 10 : frame.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The drag starts 10 pixels inside the edge it pulls from. Twenty moves of 30 pixels drag
		// 600 pixels over 200 ms, from y 10 to 610 when pulling down, and the finger lifts at 300
		// ms.
		for (int i = 1; i <= 20; i++) {
			y += down ? 30 : -30;
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static PullToRefreshListView frame(ListView list) {
		return (PullToRefreshListView) list.getParent().getParent();
	}

	private static void tapRow(ListView list, int index) {
		// Row indexes are counted without headers, so the header count is added to reach the
		// adapter position.
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	private void setCertificate(String userId, String state) {
		server.state().user(userId).addProperty("certificate", state);
		// Both the server record and the local preferences change, so whichever one the app reads
		// gives the new state.
		activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("certificate", state).commit();
	}

	@Test
	public void eachPageShowsItsCategoryAndPullsMore() throws Exception {
		open("10001");
		assertEquals("[2, 5]", ids(page(1)).toString());
		assertEquals("[3, 6]", ids(page(2)).toString());
		// newest first, four to a page
		final ListView all = page(0);
		assertEquals("[3, 2, 1, 6]", ids(all).toString());
		// A child index is the adapter position minus the first visible position; here that is the
		// first data row after the headers.
		View first = all.getChildAt(all.getHeaderViewsCount() - all.getFirstVisiblePosition());
		assertEquals("雅阁更换前刹车片和刹车盘，4S店报价1800元，合理吗？",
				((TextView) first.findViewById(R.id.textViewContent)).getText().toString());
		assertEquals("老陈", ((TextView) first.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("本田", ((TextView) first.findViewById(R.id.textViewCarName)).getText().toString());

		pull(all, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Pull-up appends the remaining two questions as the second page, and the refresh
				// must have ended.
				return ids(all).size() == 6 && !frame(all).isRefreshing();
			}
		});
		assertEquals("[3, 2, 1, 6, 5, 4]", ids(all).toString());

		// a newer question: pulling down reloads page 1 with it on top
		JsonObject q = server.state().question("4").deepCopy();
		// Copies question 4 with id 7 and a creation time of now in seconds, so ordering by time
		// puts it first.
		q.addProperty("question_id", "7");
		q.addProperty("timecreated", String.valueOf(System.currentTimeMillis() / 1000));
		server.state().add("questions", q);
		pull(all, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Question 6 drops off, which shows the list was replaced rather than added to.
				return ids(all).toString().equals("[7, 3, 2, 1]") && !frame(all).isRefreshing();
			}
		});
	}

	/** Waits for the condition and the list's refresh ended; the main thread never stalls a second. */
	private static void settle(final ListView list, final Callable<Boolean> condition) throws Exception {
		final long[] last = { System.nanoTime() };
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls run between looper rounds, so a gap of one second or more means the main
				// thread was busy that long. The one-element array lets this anonymous class keep
				// the last poll time.
				assertTrue("the screen froze", System.nanoTime() - last[0] < 1000000000L);
				last[0] = System.nanoTime();
				return condition.call() && !frame(list).isRefreshing();
			}
		});
	}

	@Test
	public void aFailedPullSaysSoEndsAndTheNextAsksForTheSamePage() throws Exception {
		for (int k = 0; k < 8; k++) {
			// Eight copies with ids 11 to 18: the first four copy question 2 and the rest copy
			// question 3, giving every list a second page.
			JsonObject q = server.state().question(k < 4 ? "2" : "3").deepCopy();
			q.addProperty("question_id", String.valueOf(11 + k));
			q.addProperty("timecreated", "1700000000");
			server.state().add("questions", q);
		}
		open("10001");
		String[] twoPages = { "[3, 2, 1, 6, 5, 4, 11, 12]", "[2, 5, 11, 12, 13, 14]", "[3, 6, 15, 16, 17, 18]" };
		for (int i = 0; i < 3; i++) {
			final ListView list = page(i);
			// the network is down: nothing answers at the proxy
			System.setProperty("https.proxyPort", "1");
			// Each of the two failing pulls, down and then up, must show the network toast and end
			// its refresh.
			for (boolean down : new boolean[] { true, false }) {
				ShadowToast.reset();
				pull(list, down);
				settle(list, new Callable<Boolean>() {
					public Boolean call() {
						return "网络异常，请检查您的网络".equals(ShadowToast.getTextOfLatestToast());
					}
				});
			}
			server.useAsProxy();
			final String shown = twoPages[i];
			// Had a failed pull-up advanced the page, this pull would skip rows; the expected
			// lists are exactly the first two pages.
			pull(list, false);
			settle(list, new Callable<Boolean>() {
				public Boolean call() {
					return ids(list).toString().equals(shown);
				}
			});
			pull(list, true);
			settle(list, new Callable<Boolean>() {
				public Boolean call() {
					// Pull-down then goes back to a single page of four.
					return ids(list).size() == 4;
				}
			});
		}
	}

	@Test
	public void certificateStateDecidesWhatARowTapDoes() throws Exception {
		open("10002");
		ListView all = page(0);
		View banner = ((View) frame(all).getParent()).findViewById(R.id.relativeLayoutCertificate);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Without a certificate, a tap shows a popup leading to certification instead of opening
		// the question.
		tapRow(all, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView().findViewById(R.id.textViewToCertificate));
		popup.dismiss();

		setCertificate("10002", "-1");
		tapRow(all, 0);
		// The states -1 and -2 each get their own toast and open nothing.
		assertEquals("您的认证信息正在认证中", ShadowToast.getTextOfLatestToast());
		setCertificate("10002", "-2");
		tapRow(all, 0);
		assertEquals("您上次提交的认证信息认证失败,请到我的资料重新认证", ShadowToast.getTextOfLatestToast());

		// certified: qttype 2 opens the quotes, 0 and 1 the answer screen
		setCertificate("10002", "1");
		// Rows 0 to 2 of the All page are questions 3, 2 and 1.
		String[][] expected = { { "3", VouchingReplyActivity.class.getName() },
				{ "2", AnswerActivity.class.getName() }, { "1", AnswerActivity.class.getName() } };
		for (int i = 0; i < expected.length; i++) {
			tapRow(all, i);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(expected[i][1], next.getComponent().getClassName());
			assertEquals(expected[i][0], next.getStringExtra("question_id"));
		}
		// the Reward page has its own tap handler
		tapRow(page(1), 1);
		// Row 1 of the Reward page is question 5, which opens the answer screen.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("question_id"));
	}
}
