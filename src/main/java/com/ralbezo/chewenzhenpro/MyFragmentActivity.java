/*
 * FragmentActivity base that locks portrait orientation, removes the title bar and provides a
 * no-op click handler.
 */
package com.ralbezo.chewenzhenpro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

public class MyFragmentActivity extends FragmentActivity implements OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Requested here, before the superclass or subclasses set any content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Empty on purpose, so subclass overrides may safely chain to super.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
