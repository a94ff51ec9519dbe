/*
 * Sets up the Universal Image Loader singleton with its default configuration once, when the
 * application process starts and before any screen calls displayImage.
 */
package com.ralbezo.chewenzhenpro;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 每个displayImage调用都需要先初始化ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
