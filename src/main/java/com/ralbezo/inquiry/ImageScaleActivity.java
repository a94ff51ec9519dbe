/*
 * Loads the picture once in initView by prefixing HttpUrl.TEST_URL to the "imagePath" extra. The
 * image view is its own click target, so a tap anywhere on it finishes the activity.
 */
package com.ralbezo.inquiry;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.utils.network.HttpUrl;

/**
 * 查看大图: the picture of the extra "imagePath" (relative to the server root) full screen; a tap
 * closes it.
 */
public class ImageScaleActivity extends MyActivity {
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scale);
		findView();
		initView();
	}

	private void findView() {
		imageView = (ImageView) findViewById(R.id.imageView);
	}

	private void initView() {
		imageView.setOnClickListener(this);
		// The path comes from the caller already relative, as AnswerActivity passes it, and is
		// prefixed only here.
		ImageLoader.getInstance().displayImage(HttpUrl.TEST_URL + getIntent().getStringExtra("imagePath"), imageView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView:
			finish();
			break;
		default:
			break;
		}
		// The base handler runs after the local case for every click.
		super.onClick(v);
	}
}
