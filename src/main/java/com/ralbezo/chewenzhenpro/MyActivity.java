/*
 * Base activity that hides the title bar, locks portrait orientation and supplies an empty click
 * handler for subclasses.
 */
package com.ralbezo.chewenzhenpro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

public class MyActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before any content is set, so subclasses call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty so subclasses can call super.onClick without effect.
	 */
	@Override
	public void onClick(View v) {

	}
}
