/*
 * Tests the follow-up conversation screen that a new-follow-up row opens. open builds it with the
 * same extras the message list passes and waits until the conversation holds the given number of
 * records. row checks which bubble background each record was drawn with, which tells the
 * technician's own messages from the asker's. The tests then send replies and check the list, the
 * input box and the consultations the stub server stores.
 */
package com.ralbezo.message;

import static com.ralbezo.message.SystemMessageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.stub.StubState;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContinueAskTest extends AppTestBase {

	/** The screen as a 新追问 row opens it, once the conversation has that many records. */
	private static ContinueAskActivity open(final int records) throws Exception {
		// These extras match those MyMessageTest reads from the intent started by the
		// new-follow-up marker.
		Intent intent = new Intent().putExtra("question_comment_id", "1").putExtra("question_id", "1")
				.putExtra("userIcon", "uploads/avatar_10001.png").putExtra("userName", "车主小明");
		final ContinueAskActivity activity = Robolectric.buildActivity(ContinueAskActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() == records;
			}
		});
		return activity;
	}

	/** Row i of the conversation, with which bubble (layout) it was drawn. */
	private static View row(ContinueAskActivity activity, int i, boolean own) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		View row = list.getAdapter().getView(i, null, list);
		// The bubble drawable's resource id tells the two sides apart: chatto for the technician's
		// own messages, chatfrom for the asker's.
		int bubble = shadowOf(row.findViewById(R.id.textViewContent).getBackground()).getCreatedFromResId();
		assertEquals(own ? R.drawable.chatto_bg_normal : R.drawable.chatfrom_bg_normal, bubble);
		return row;
	}

	@Test
	public void conversationShowsBothSidesAndAReplyAppears() throws Exception {
		signIn("10001");
		final ContinueAskActivity activity = open(3);
		assertEquals("车主小明", text(activity.getWindow().getDecorView(), R.id.textViewTitle));
		View asked = row(activity, 0, false);
		assertEquals("失火记录在第2缸，要换什么？", text(asked, R.id.textViewContent));
		// Older records show a days-ago time, while a reply just sent shows the just-now text
		// checked below.
		assertTrue(text(asked, R.id.textViewTime).endsWith("天前"));
		assertEquals("先把2缸和3缸点火线圈对调，看失火是否跟着走。", text(row(activity, 1, true), R.id.textViewContent));
		// Only the bubble side of the third record is checked.
		row(activity, 2, false);

		((EditText) activity.findViewById(R.id.editTextContent)).setText("对调后失火跟着走了吗？");
		activity.findViewById(R.id.textViewSend).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 4;
			}
		});
		View sent = row(activity, 3, true);
		assertEquals("对调后失火跟着走了吗？", text(sent, R.id.textViewContent));
		assertEquals("刚刚", text(sent, R.id.textViewTime));
		// A successful send clears the input box.
		assertEquals("", text(activity.getWindow().getDecorView(), R.id.editTextContent));
		List<JsonObject> stored = server.state().findAll("consultations", "content", "对调后失火跟着走了吗？");
		// The reply is stored under the signed-in user, 10001.
		assertEquals("10001", StubState.str(stored.get(0), "user_id"));
	}

	@Test
	public void emptyReplyOnlyToastsAndARefusedOneSaysSo() throws Exception {
		signIn("10001");
		ContinueAskActivity activity = open(3);
		((EditText) activity.findViewById(R.id.editTextContent)).setText("   ");
		activity.findViewById(R.id.textViewSend).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any stray request time to reach the server before checking that
		// none was posted.
		Thread.sleep(200);
		idle();
		assertFalse(server.posted().contains("dwzapi/question_comment"));

		// another technician's answer: the reply is refused
		signIn("10007");
		// User 10007 sees no records of this conversation, and the server refuses the reply.
		activity = open(0);
		((EditText) activity.findViewById(R.id.editTextContent)).setText("您好");
		activity.findViewById(R.id.textViewSend).performClick();
		waitForToast("回复失败");
		// Comment 1 still has three records, so the refused reply was not stored.
		assertEquals(3, server.state().findAll("consultations", "comment_id", "1").size());
	}
}
