/*
 * Shows the application's name and a back button that closes the screen. The name comes from the
 * string resources, and clicks go through the MyActivity listener.
 */
package com.ralbezo.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;

/**
 * 关于界面
 */
public class AboutActivity extends MyActivity {

    private ImageView imageViewBack;

    private TextView textViewName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findView();
        initView();
    }

    private void findView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        textViewName = (TextView) findViewById(R.id.textViewName);
    }

    private void initView() {
        imageViewBack.setOnClickListener(this);
        // Set from R.string.app_name, so it follows the app's resource strings and any
        // localisation of them.
        textViewName.setText(R.string.app_name);
    }

    @Override
    public void onClick(View view) {
        // There is no default branch. Any other view reaches only the base handler below.
        switch (view.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
        }
        super.onClick(view);
    }
}
