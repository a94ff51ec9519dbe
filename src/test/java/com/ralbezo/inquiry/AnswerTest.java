/*
 * Tests the answer screen, opened with a question id by a signed-in technician. It loads the
 * question, its pictures and its answers from the stub server, refuses a blank answer, posts a new
 * one and shows it. A tapped picture opens a full-screen viewer that closes on a tap.
 */
package com.ralbezo.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbezo.AppTestBase;
import com.ralbezo.chewenzhenpro.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AnswerTest extends AppTestBase {

	private AnswerActivity open(String questionId) throws Exception {
		signIn("10007");
		Intent intent = new Intent().putExtra("question_id", questionId);
		final AnswerActivity activity = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		// The question loads on another thread, and non-empty content text means it has arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity.findViewById(R.id.textViewContent)).length() > 0;
			}
		});
		return activity;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text of the answer shown in that row. */
	private static String answer(ListView list, int row) {
		// Building the row with a null convertView gives a fresh view of that adapter item,
		// whether or not the list has laid it out.
		return text(list.getAdapter().getView(row, null, list).findViewById(R.id.textViewContent));
	}

	@Test
	public void questionShowsWithItsAnswersAndAnAnswerIsSent() throws Exception {
		AnswerActivity activity = open("1");
		assertEquals("2012款速腾冷启动时发动机抖动，热车后正常，是什么原因？", text(activity.findViewById(R.id.textViewContent)));
		assertEquals("车主小明", text(activity.findViewById(R.id.textViewName)));
		assertEquals("大众", text(activity.findViewById(R.id.textViewCarName)));
		assertEquals("北京", text(activity.findViewById(R.id.textViewAddress)));
		assertEquals(R.drawable.man,
				shadowOf(activity.findViewById(R.id.imageViewSex).getBackground()).getCreatedFromResId());
		// Question 1 as seeded has two pictures, so only the first two slots show.
		int[] slots = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, activity.findViewById(slots[i]).getVisibility());
		}
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("冷车抖动多为点火线圈或喷油嘴问题，建议先读取失火记录。", answer(list, 0));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张伟", text(row.findViewById(R.id.textViewName)));
		assertEquals("高级技师", text(row.findViewById(R.id.textViewLevel)));

		// an empty answer is not sent
		EditText box = (EditText) activity.findViewById(R.id.editTextContent);
		// Spaces alone count as empty and raise the toast without sending a request.
		box.setText("  ");
		activity.findViewById(R.id.textViewSend).performClick();
		assertEquals("回答内容不能为空", ShadowToast.getTextOfLatestToast());

		box.setText("先换2缸火花塞试试");
		activity.findViewById(R.id.textViewSend).performClick();
		waitForToast("回答成功");
		// The box is cleared once the answer is accepted.
		assertEquals("", box.getText().toString());
		// The new answer appears as a second row once the list refreshes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("先换2缸火花塞试试", answer(list, 1));
		// The last comment saved for user 10007 must belong to question 1.
		List<JsonObject> saved = server.state().findAll("comments", "user_id", "10007");
		assertEquals("1", saved.get(saved.size() - 1).get("question_id").getAsString());
		// only the second tap was sent
		assertEquals(1, Collections.frequency(server.posted(), "dwzapi/comment_save"));
	}

	@Test
	public void aPictureOpensFullScreenAndATapClosesIt() throws Exception {
		AnswerActivity activity = open("1");
		activity.findViewById(R.id.imageView2).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageScaleActivity.class.getName(), next.getComponent().getClassName());
		// The extra carries the second picture's path exactly as the server stores it.
		assertEquals("uploads/q1_2.png", next.getStringExtra("imagePath"));

		final ImageScaleActivity scale = Robolectric.buildActivity(ImageScaleActivity.class, next).setup().get();
		final ImageView image = (ImageView) scale.findViewById(R.id.imageView);
		// The viewer loads the picture asynchronously, and a BitmapDrawable shows it has been set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable;
			}
		});
		// the stub's placeholder picture is 48 pixels square
		assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertFalse(scale.isFinishing());
		image.performClick();
		assertTrue(scale.isFinishing());
	}
}
