package com.ralbezo.me;

import com.ralbezo.chewenzhenpro.MyActivity;

public class WithDrawRecordActivity extends MyActivity {

}
