/*
 * Base fragment that acts as its own click listener. Its onClick ignores every view unless a
 * subclass overrides it.
 */
package com.ralbezo.chewenzhenpro;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

public class MyFragment extends Fragment implements OnClickListener {

	@Override
	public void onClick(View v) {

	}
}
