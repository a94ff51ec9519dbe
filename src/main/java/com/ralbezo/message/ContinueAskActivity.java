package com.ralbezo.message;

import com.ralbezo.chewenzhenpro.MyActivity;

public class ContinueAskActivity extends MyActivity {

}
