/*
 * Shows an upgrade screen with a back button and a more button. Back just closes it, while more
 * closes it with RESULT_OK, which the ranking screen that opened it treats as a signal to close
 * itself too.
 */
package com.ralbezo.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;

/**
 * 上榜界面
 */
public class ExpertRankingUpActivity extends MyActivity {

    private ImageView imageViewBack;

    private ImageView imageViewExpertRankingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_ranking_up);
        findView();
        initView();
    }

    private void findView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewExpertRankingMore = (ImageView) findViewById(R.id.imageViewExpertRankingMore);
    }

    private void initView() {
        imageViewBack.setOnClickListener(this);
        imageViewExpertRankingMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.imageViewExpertRankingMore:
                // The result must be set before finish so that it reaches the opener's
                // onActivityResult.
                setResult(RESULT_OK);
                finish();
                break;
        }
        super.onClick(view);
    }
}
