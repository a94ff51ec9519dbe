package com.ralbezo.me;

import com.ralbezo.chewenzhenpro.MyActivity;

public class AfterSalesConsultantCertificateActivity extends MyActivity {

}
