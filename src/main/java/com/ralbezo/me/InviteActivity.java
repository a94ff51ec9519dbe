package com.ralbezo.me;

import com.ralbezo.chewenzhenpro.MyActivity;

public class InviteActivity extends MyActivity {

}
