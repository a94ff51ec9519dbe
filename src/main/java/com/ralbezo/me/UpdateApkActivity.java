/*
 * Only runs MyActivity's onCreate; it sets no layout and adds no behaviour.
 */
package com.ralbezo.me;

import android.os.Bundle;

import com.ralbezo.chewenzhenpro.MyActivity;

public class UpdateApkActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
