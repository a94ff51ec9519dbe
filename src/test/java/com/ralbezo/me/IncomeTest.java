/*
 * Drives the income and withdrawal screens against the stub server and checks what they display,
 * which sums they refuse, and what a withdrawal changes. Each test signs in as a fixture user,
 * builds the activity and waits for its asynchronous load to show before asserting. The withdrawal
 * helper waits for the amount field's hint, which is set only once the balance has arrived, so
 * later checks run against a known balance. The last test follows one withdrawal from the click,
 * through the stub server's stored state, to the record list.
 */
package com.ralbezo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class IncomeTest extends AppTestBase {

	/**
	 * The cast assumes the view is a TextView; any other view ends the test with a
	 * ClassCastException.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The withdrawal screen once balance_msg has given the balance (the hint shows it). */
	private static BalanceCashWithdrawalActivity withdrawal(String id) throws Exception {
		signIn(id);
		BalanceCashWithdrawalActivity activity = Robolectric.buildActivity(BalanceCashWithdrawalActivity.class).setup().get();
		final EditText sum = (EditText) activity.findViewById(R.id.editTextMoneyNumber);
		// A null hint means the balance has not arrived yet; the above-balance refusal in
		// withdrawalRefusesBadSums depends on this wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sum.getHint() != null;
			}
		});
		return activity;
	}

	@Test
	public void incomeShowsItsFiguresAndRows() throws Exception {
		signIn("10001");
		IncomeActivity activity = Robolectric.buildActivity(IncomeActivity.class).setup().get();
		final View balance = activity.findViewById(R.id.textViewAccountBalance);
		// Only the balance is awaited; the other figures are asserted straight after it, so they
		// are expected to be filled by the same load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1250.50".equals(text(balance));
			}
		});
		// The total equals the four parts: 1200.00 + 1320.00 + 860.00 + 300.00 = 3680.00.
		assertEquals("3680.00", text(activity.findViewById(R.id.textViewTotalIncomeNumber)));
		assertEquals("1200.00", text(activity.findViewById(R.id.textViewMyAnswerIncomeNumber)));
		assertEquals("1320.00", text(activity.findViewById(R.id.textViewAdoptIncomeNumber)));
		assertEquals("860.00", text(activity.findViewById(R.id.textViewListCheckIncomeNumber)));
		assertEquals("300.00", text(activity.findViewById(R.id.textViewPlatformRewardNumber)));
		// getNextStartedActivity removes the intent from the shadow's queue, so each click is
		// checked right after it and the two starts don't mix.
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.relativeLayoutWithdraw).performClick();
		assertEquals(BalanceCashWithdrawalActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.relativeLayoutWithdrawRecord).performClick();
		assertEquals(WithDrawRecordActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawalRefusesBadSums() throws Exception {
		// User 10002 has no Alipay account bound, so even a valid sum of 100 is refused before any
		// amount rule applies.
		BalanceCashWithdrawalActivity activity = withdrawal("10002");
		((EditText) activity.findViewById(R.id.editTextMoneyNumber)).setText("100");
		activity.findViewById(R.id.textViewOk).performClick();
		assertEquals("您还未绑定支付宝，不能提现", ShadowToast.getTextOfLatestToast());

		activity = withdrawal("10001");
		assertEquals("zhangwei@example.com", text(activity.findViewById(R.id.textViewAlipayAccount)));
		// Each pair is an input and the expected toast; against the balance of 1250.50 they cover
		// an empty field, a sum above the balance, a sum below 100, one not a multiple of 100, and
		// a lone decimal point.
		String[][] refused = { { "", "提现金额不能为空" }, { "1300", "输入的金额不能超过余额" },
				{ "50", "提现金额不能小于100元" }, { "150", "提现金额只能为100的整数倍" }, { ".", "提现金额只能为100的整数倍" } };
		for (String[] c : refused) {
			// Without the reset, the previous case's toast could satisfy this case's assertion.
			ShadowToast.reset();
			((EditText) activity.findViewById(R.id.editTextMoneyNumber)).setText(c[0]);
			activity.findViewById(R.id.textViewOk).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused cases may reach the withdrawal endpoint.
		assertFalse(server.posted().contains("dwzapi/balance_cash"));
	}

	@Test
	public void withdrawalLowersTheBalanceAndShowsInTheRecords() throws Exception {
		final BalanceCashWithdrawalActivity activity = withdrawal("10001");
		((EditText) activity.findViewById(R.id.editTextMoneyNumber)).setText("200");
		View ok = activity.findViewById(R.id.textViewOk);
		ok.performClick();
		// a second tap before the answer sends nothing more
		long t = SystemClock.uptimeMillis();
		// The down and up events share the down time t, with the up 50 ms later, so together they
		// form one tap at (1, 1).
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// The confirmation popup marks that the server has answered; stored state is only read
		// after it shows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		// 1250.50 − 200 = 1050.50, and only one 200 is taken despite the second tap.
		assertEquals("1050.50", server.state().user("10001").get("money").getAsString());
		// The user ends with three withdrawals, so the new one sits at index 2 of the stored
		// records.
		List<JsonObject> records = server.state().findAll("withdrawals", "user_id", "10001");
		assertEquals(3, records.size());
		assertEquals("200", records.get(2).get("money").getAsString());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.textViewOk).performClick();
		// Confirming the popup finishes the withdrawal screen.
		assertTrue(activity.isFinishing());

		// The record list lists newest first: position 0 is the new 200 withdrawal and position 2
		// the oldest, the 500 one.
		WithDrawRecordActivity list = Robolectric.buildActivity(WithDrawRecordActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listView.getAdapter().getCount() == 3;
			}
		});
		View newest = listView.getAdapter().getView(0, null, listView);
		assertEquals("200元", text(newest.findViewById(R.id.textViewMoney)));
		// The newest row's time must match the stored timedate string exactly.
		assertEquals(records.get(2).get("timedate").getAsString(), text(newest.findViewById(R.id.textViewTime)));
		View oldest = listView.getAdapter().getView(2, null, listView);
		assertEquals("500元", text(oldest.findViewById(R.id.textViewMoney)));
		assertEquals("2024-05-06 20:53", text(oldest.findViewById(R.id.textViewTime)));
	}
}
