/*
 * Shows the signed-in user's name and head portrait, refreshed from the server every time the
 * screen comes back into view, and links to the base, Alipay and technician-information screens.
 * The fetch runs on a MyInformationThread, which replaces meModel and then sends message 1 to
 * MyHandler, so the views are only touched on the main thread and only after meModel holds the new
 * reply. The technician screen is opened for a result: when it returns RESULT_OK, this screen
 * passes RESULT_OK to its own caller and closes, so the whole chain unwinds in one step.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.MeModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.network.HttpUrl;
import com.ralbezo.utils.view.RoundImageView;

import org.json.JSONObject;

/**
 * 我的信息界面
 */
public class MyInformationActivity extends MyActivity {

    private ImageView imageViewBack;

    private RoundImageView imageViewHeadPortrait;

    private TextView textViewName;

    private RelativeLayout relativeLayoutBaseInformation;

    private RelativeLayout relativeLayoutAlipayInformation;

    private RelativeLayout relativeLayoutTechnicianInformation;

    /**
     * Starts as an empty model and is replaced whole by the background thread, never edited in
     * place; MyHandler reads it only after message 1 arrives, so the new object is already
     * assigned.
     */
    private MeModel meModel = new MeModel();

    /**
     * Created while the activity object is constructed on the main thread, so the no-argument
     * Handler binds to the main looper and handleMessage can touch views.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        findView();
        initView();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only the first, so returning from a sub-screen where the name
        // or icon was edited shows the new values; each resume starts a new thread.
        new MyInformationThread().start();
        super.onResume();
    }

    private void findView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewHeadPortrait = (RoundImageView) findViewById(R.id.imageViewHeadPortrait);
        textViewName = (TextView) findViewById(R.id.textViewName);
        relativeLayoutBaseInformation = (RelativeLayout) findViewById(R.id.relativeLayoutBaseInformation);
        relativeLayoutAlipayInformation = (RelativeLayout) findViewById(R.id.relativeLayoutAlipayInformation);
        relativeLayoutTechnicianInformation = (RelativeLayout) findViewById(R.id.relativeLayoutTechnicianInformation);
    }

    private void initView() {
        // The activity itself is registered as the listener, so every tap below is routed through
        // the single onClick switch.
        imageViewBack.setOnClickListener(this);
        relativeLayoutBaseInformation.setOnClickListener(this);
        relativeLayoutAlipayInformation.setOnClickListener(this);
        relativeLayoutTechnicianInformation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.relativeLayoutBaseInformation:
                startActivity(new Intent(this, BaseInformationActivity.class));
                break;
            case R.id.relativeLayoutAlipayInformation:
                startActivity(new Intent(this, AlipayInformationActivity.class));
                break;
            case R.id.relativeLayoutTechnicianInformation:
                // Request code 1 must match the check in onActivityResult, or a successful
                // certification would leave this screen open.
                startActivityForResult(new Intent(this, CertificateInformationActivity.class), 1);
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 认证信息提交后回到我的界面, 由它转到问诊页
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Hands the result one level further up before finishing, so the screen that opened
            // this one sees RESULT_OK too.
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Runs on the main thread; meModel here is the object the thread assigned just
                    // before it sent message 1.
                    textViewName.setText(meModel.getName());
                    // The image address is the TEST_URL prefix followed by the icon path from the
                    // reply, so the reply must carry a path relative to that prefix.
                    ImageLoader.getInstance().displayImage(HttpUrl.TEST_URL + meModel.getUserIcon(), imageViewHeadPortrait);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 获取我的信息 type=1
     */
    private class MyInformationThread extends Thread {
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                // The user id comes from the "user" preferences under "id", with "" as the default
                // when no id is stored.
                jsonObject.put("user_id", SharedPreferenceUtil.getParam(MyInformationActivity.this, "id", "", "user"));
                jsonObject.put("type", "1");
                String json = HttpRequest.sendPostRequest(HttpUrl.MY_INFORMATION, jsonObject, "UTF-8");
                JSONObject jsonObject1 = new JSONObject(json);
                // getString throws when "code" or "datas" is missing. The catch below then drops
                // the reply, sends no message, and leaves the old name and icon on screen.
                String code = jsonObject1.getString("code");
                String datas = jsonObject1.getString("datas");
                // Only a reply whose code is exactly "100000" updates the model; any other code is
                // silently ignored.
                if ("100000".equals(code)) {
                    Gson gson = new Gson();
                    // Builds a fresh MeModel from the "datas" string, which must be a JSON object
                    // whose keys match MeModel's field names.
                    meModel = gson.fromJson(datas, new TypeToken<MeModel>() {
                    }.getType());
                    Message message = new Message();
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Network and parse failures only print a stack trace; the user sees no error, and
                // the screen keeps what it last showed.
                e.printStackTrace();
            }
            super.run();
        }
    }
}
