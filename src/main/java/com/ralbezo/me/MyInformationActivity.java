package com.ralbezo.me;

import com.ralbezo.chewenzhenpro.MyActivity;

public class MyInformationActivity extends MyActivity {

}
