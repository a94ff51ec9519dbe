/*
 * Checks the screens that need no network. The launcher resolves to the login screen with its
 * controls. The bottom tabs and the Message sub-tabs restyle and switch pages. The register screen
 * closes from its button. Every resource name resolves to the id the generated R class holds.
 */
package com.ralbezo.chewenzhenpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbezo.AppTestBase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsLoginScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralbezo.chewenzhenpro");
		assertEquals(LoginAccountActivity.class.getName(), launch.getComponent().getClassName());
		LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class, launch).setup().get();
		for (int id : new int[] { R.id.imageViewBack, R.id.buttonLogin, R.id.buttonGetCode, R.id.editTextPhone,
				R.id.editTexPassword }) {
			assertNotNull(activity.findViewById(id));
		}
	}

	@Test
	public void mainTabsSwitchPagesIconsAndColours() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
		int yellow = activity.getResources().getColor(R.color.yellow);
		int black = activity.getResources().getColor(R.color.font_black);
		int[] frames = { R.id.frameInquiry, R.id.frameMessage, R.id.frameMe };
		int[] images = { R.id.imageInquiry, R.id.imageMessage, R.id.imageMe };
		int[] texts = { R.id.textViewInquiry, R.id.textViewMessage, R.id.textViewMe };
		int[][] icons = { { R.drawable.home_inquiry, R.drawable.home_inquiry_gray },
				{ R.drawable.home_message, R.drawable.home_message_gray }, { R.drawable.home_me, R.drawable.home_me_gray } };
		// This order visits every tab, moving left and then back to the middle, so each change
		// starts from a different previous tab.
		for (int tab : new int[] { 2, 1, 0, 1 }) {
			activity.findViewById(frames[tab]).performClick();
			idle();
			assertEquals(tab, viewPager.getCurrentItem());
			for (int i = 0; i < 3; i++) {
				ImageView image = (ImageView) activity.findViewById(images[i]);
				// Index 0 of each icon pair is the selected icon and index 1 the gray one; the
				// selected tab's text is yellow and the rest are black.
				assertEquals(icons[i][i == tab ? 0 : 1], shadowOf(image.getDrawable()).getCreatedFromResId());
				assertEquals(i == tab ? yellow : black, ((TextView) activity.findViewById(texts[i])).getCurrentTextColor());
			}
		}
		// the Message tab: its two tabs swap the underline colours and the page shown
		int gray = activity.getResources().getColor(R.color.gray);
		// Choosing the system sub-tab grays the left underline and turns the right one yellow.
		activity.findViewById(R.id.relativeLayoutSystem).performClick();
		idle();
		assertEquals(gray, colourOf(activity.findViewById(R.id.viewLineMyLeft)));
		assertEquals(yellow, colourOf(activity.findViewById(R.id.viewLineMyRight)));
		assertNotNull(activity.findViewById(R.id.frameLayoutSystem));
		// Going back to the first sub-tab swaps the colours again.
		activity.findViewById(R.id.relativeLayoutMyMessage).performClick();
		idle();
		assertEquals(yellow, colourOf(activity.findViewById(R.id.viewLineMyLeft)));
		assertEquals(gray, colourOf(activity.findViewById(R.id.viewLineMyRight)));
		assertNotNull(activity.findViewById(R.id.textViewNotSolved));
	}

	@Test
	public void registerClosesWithItsButton() {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		controller.get().findViewById(R.id.buttonRegister).performClick();
		// The click finishes the activity without any further looper work.
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void everyResourceHasTheNumberRJavaGivesIt() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			// R.styleable holds attribute arrays and index numbers rather than resource ids, so it
			// is skipped.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				// getIdentifier gives 0 for a name the resources do not know, and such fields are
				// not counted.
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.ralbezo.chewenzhenpro");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					found++;
				}
			}
		}
		// The count keeps the loop from passing when almost no name was found.
		assertTrue(found > 300);
	}
}
