package com.ralbezo.inquiry;

import com.ralbezo.chewenzhenpro.MyActivity;

public class ImageScaleActivity extends MyActivity {

}
