package com.ralbezo.inquiry;

import com.ralbezo.chewenzhenpro.MyActivity;

public class AnswerActivity extends MyActivity {

}
