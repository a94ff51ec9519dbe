/*
 * Exercises the Me tab of the main screen, mainly how its rows respond to the signed-in user's
 * certification state, plus the About and Invite screens. meTab opens the tab and waits until the
 * profile name arrives. clickUntil then repeats a row click, because the certification state loads
 * on its own thread and an early click gets a different response. Popups are read from the
 * application shadow's latest popup, and newPopupAfter compares identity to tell a fresh popup
 * from one left over. Started activities are taken from the activity shadow one at a time, so each
 * click is checked right after it.
 */
package com.ralbezo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.MainActivity;
import com.ralbezo.chewenzhenpro.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MeTabTest extends AppTestBase {

	/** The main screen on the Me tab, once personal_data has filled the name. */
	private MainActivity meTab(String id, final String name) throws Exception {
		signIn(id);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clicking frameMe switches to the Me tab, whose load fills the name awaited below.
		activity.findViewById(R.id.frameMe).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// textViewName is looked up inside relativeLayoutMyInformation rather than the
				// whole activity, so a same-id view elsewhere can't match.
				return name.equals(((TextView) activity.findViewById(R.id.relativeLayoutMyInformation).findViewById(R.id.textViewName)).getText().toString());
			}
		});
		return activity;
	}

	/** Clicks the row until the condition holds (the tab's certificate state arrives on its own thread). */
	private static void clickUntil(final View row, final Callable<Boolean> condition) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// idle() between the click and the check lets work posted by the click run before
				// the condition is read.
				row.performClick();
				idle();
				return condition.call();
			}
		});
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Callable<Boolean> newPopupAfter(final PopupWindow previous) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Comparing against previous keeps an older popup from counting; passing null
				// accepts any popup that is showing.
				return latestPopup() != null && latestPopup() != previous && latestPopup().isShowing();
			}
		};
	}

	private static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void uncertifiedRowsShowThePopupOrTheirToast() throws Exception {
		// User 10002 is uncertified, so the rows bring up a certification popup instead of opening
		// their screens.
		MainActivity activity = meTab("10002", "李娜");
		assertEquals("0.00", ((TextView) activity.findViewById(R.id.textViewTotalIncome)).getText().toString());
		clickUntil(activity.findViewById(R.id.relativeLayoutAnswer), newPopupAfter(null));
		PopupWindow answerPopup = latestPopup();
		// After cancelling, the ranking row must create a new popup instance, which assertNotSame
		// checks.
		answerPopup.getContentView().findViewById(R.id.textViewCancel).performClick();
		activity.findViewById(R.id.relativeLayoutRanking).performClick();
		assertNotSame(answerPopup, latestPopup());
		assertTrue(latestPopup().isShowing());
		// The popup's certificate button starts CertificateInformationActivity; the null after it
		// shows that nothing else was started.
		latestPopup().getContentView().findViewById(R.id.textViewToCertificate).performClick();
		assertEquals(CertificateInformationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// User 10003's certification is pending: both rows give the same toast.
		activity = meTab("10003", "王强");
		clickUntil(activity.findViewById(R.id.relativeLayoutAnswer), toastIs("您的认证信息正在认证中"));
		// The reset proves the ranking row's toast is new rather than the answer row's.
		ShadowToast.reset();
		activity.findViewById(R.id.relativeLayoutRanking).performClick();
		assertEquals("您的认证信息正在认证中", ShadowToast.getTextOfLatestToast());

		activity = meTab("10004", "赵敏");
		// Remembering the last popup makes clickUntil wait for one created on this screen rather
		// than one left from the earlier user.
		PopupWindow before = latestPopup();
		clickUntil(activity.findViewById(R.id.relativeLayoutRanking), newPopupAfter(before));
		// For user 10004, whose certification failed, the click shows a new popup and toasts the
		// failure, and starts no activity.
		assertEquals("您上次提交的认证信息认证失败,需要重新认证", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void certifiedRowsOpenTheirScreensAndRankingResultGoesToQuestions() throws Exception {
		final MainActivity activity = meTab("10001", "张伟");
		final ShadowActivity main = shadowOf(activity);
		// Peeking leaves the ranking intent queued, so the next line can take it together with its
		// request code.
		clickUntil(activity.findViewById(R.id.relativeLayoutRanking), new Callable<Boolean>() {
			public Boolean call() {
				return main.peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult ranking = main.getNextStartedActivityForResult();
		assertEquals(ExpertRankingActivity.class.getName(), ranking.intent.getComponent().getClassName());
		activity.findViewById(R.id.relativeLayoutInvite).performClick();
		assertEquals(InviteActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.relativeLayoutMyInformation).performClick();
		assertEquals(MyInformationActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.relativeLayoutIncome).performClick();
		assertEquals(IncomeActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.relativeLayoutAbout).performClick();
		assertEquals(AboutActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
		// These two rows only toast a coming-soon message; the reset before each click keeps the
		// checks apart.
		for (int row : new int[] { R.id.relativeLayoutActivity, R.id.relativeLayoutFuzion }) {
			ShadowToast.reset();
			activity.findViewById(row).performClick();
			assertEquals("即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
		}
		// the ranking (or my information) comes back with RESULT_OK: the tab turns to the questions
		main.receiveResult(ranking.intent, Activity.RESULT_OK, null);
		// idle() lets the result handling run before the pager is read.
		idle();
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void aboutAndInviteShowTheirContent() throws Exception {
		// The About screen is built before any sign-in.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("车问诊技师版", ((TextView) about.findViewById(R.id.textViewName)).getText().toString());
		ImageView logo = (ImageView) about.findViewById(R.id.imageViewChewenzhen);
		// getCreatedFromResId tells which drawable resource the ImageView was loaded from.
		assertEquals(R.drawable.chewenzhen_logo_about, shadowOf(logo.getDrawable()).getCreatedFromResId());
		about.findViewById(R.id.imageViewBack).performClick();
		assertTrue(about.isFinishing());

		signIn("10001");
		final InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		final ListView friends = (ListView) invite.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return friends.getAdapter().getCount() == 2;
			}
		});
		assertEquals("ZW1001", ((TextView) invite.findViewById(R.id.textViewInviteCode)).getText().toString());
		// Position 1 is the second of the two invited friends.
		View row = friends.getAdapter().getView(1, null, friends);
		assertEquals("赵敏", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("2016-01-12", ((TextView) row.findViewById(R.id.textViewTime)).getText().toString());
	}
}
