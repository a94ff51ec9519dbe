/*
 * Shows the user's account balance and income breakdown, with buttons to withdraw and to view
 * withdrawal records. MyIncomeThread posts the stored user id to the income endpoint, parses the
 * reply into myIncomeModel and sends a message. MyHandler then copies each field into its TextView
 * on the main thread. A fetch runs when the screen is built and again on every resume, so
 * returning from a withdrawal screen shows updated numbers.
 */
package com.ralbezo.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.MyIncomeModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import org.json.JSONObject;

/**
 * 我的收益界面
 */
public class IncomeActivity extends MyActivity {

    private TextView textViewAccountBalance;

    private TextView textViewTotalIncomeNumber;

    private TextView textViewMyAnswerIncomeNumber;

    private TextView textViewAdoptIncomeNumber;

    private TextView textViewListCheckIncomeNumber;

    private TextView textViewPlatformRewardNumber;

    private ImageView imageViewBack;

    private RelativeLayout relativeLayoutWithdraw;

    private RelativeLayout relativeLayoutWithdrawRecord;

    /**
     * Replaced by the worker thread on each successful reply, and read only by MyHandler after the
     * message is sent.
     */
    private MyIncomeModel myIncomeModel = new MyIncomeModel();

    /**
     * Created on the main thread along with the activity, so handleMessage runs where views may be
     * updated.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        findView();
        initView();
    }

    @Override
    protected void onResume() {
        // This also runs on first display, right after the fetch started in initView, so two
        // requests can be in flight at once.
        new MyIncomeThread().start();
        super.onResume();
    }

    private void findView() {
        textViewAccountBalance = (TextView) findViewById(R.id.textViewAccountBalance);
        textViewTotalIncomeNumber = (TextView) findViewById(R.id.textViewTotalIncomeNumber);
        textViewMyAnswerIncomeNumber = (TextView) findViewById(R.id.textViewMyAnswerIncomeNumber);
        textViewAdoptIncomeNumber = (TextView) findViewById(R.id.textViewAdoptIncomeNumber);
        textViewListCheckIncomeNumber = (TextView) findViewById(R.id.textViewListCheckIncomeNumber);
        textViewPlatformRewardNumber = (TextView) findViewById(R.id.textViewPlatformRewardNumber);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        relativeLayoutWithdraw = (RelativeLayout) findViewById(R.id.relativeLayoutWithdraw);
        relativeLayoutWithdrawRecord = (RelativeLayout) findViewById(R.id.relativeLayoutWithdrawRecord);
    }

    private void initView() {
        imageViewBack.setOnClickListener(this);
        relativeLayoutWithdraw.setOnClickListener(this);
        relativeLayoutWithdrawRecord.setOnClickListener(this);
        // Starts the first fetch as soon as the listeners are attached.
        new MyIncomeThread().start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.relativeLayoutWithdraw:
                startActivity(new Intent(this, BalanceCashWithdrawalActivity.class));
                break;
            case R.id.relativeLayoutWithdrawRecord:
                startActivity(new Intent(this, WithDrawRecordActivity.class));
                break;
        }
        super.onClick(view);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Fields are read when the message is handled, not when it was sent. If two
                    // replies arrive close together, both messages show the most recent model.
                    textViewAccountBalance.setText(myIncomeModel.getMoney());
                    textViewTotalIncomeNumber.setText(myIncomeModel.getCount_profit());
                    textViewMyAnswerIncomeNumber.setText(myIncomeModel.getQt_profit());
                    textViewAdoptIncomeNumber.setText(myIncomeModel.getCn_profit());
                    textViewListCheckIncomeNumber.setText(myIncomeModel.getQd_profit());
                    textViewPlatformRewardNumber.setText(myIncomeModel.getXt_profit());
                    break;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * 我的收益 type=1
     */
    private class MyIncomeThread extends Thread {
        @Override
        public void run() {
            try {
                String urlPath = "https://api.repairapp.example/dwzapi/money";
                JSONObject jsonObject = new JSONObject();
                // The stored value is cast to String; anything else throws here and is caught
                // below. The default is an empty string when no id is stored.
                String id = (String) SharedPreferenceUtil.getParam(IncomeActivity.this, "id", "", "user");
                jsonObject.put("user_id", id);
                jsonObject.put("type", "1");
                String json = HttpRequest.sendPostRequest(urlPath, jsonObject, "UTF-8");
                JSONObject jsonObject1 = new JSONObject(json);
                // A missing code or datas throws a JSONException, caught below, so the previous
                // numbers stay on screen.
                String code = jsonObject1.getString("code");
                String datas = jsonObject1.getString("datas");
                // Only a code of 100000 updates the model; other codes are ignored.
                if ("100000".equals(code)) {
                    Gson gson = new Gson();
                    myIncomeModel = gson.fromJson(datas, new TypeToken<MyIncomeModel>() {
                    }.getType());
                    Message message = new Message();
                    // The message carries no data; the handler reads the myIncomeModel field
                    // instead.
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Failures are only logged, and no message is sent.
                e.printStackTrace();
            }
            super.run();
        }
    }
}
