/*
 * Screen for viewing and editing a user's basic profile: name, sex, brand and work time. On
 * creation two worker threads post to remote endpoints, one to load the saved profile and one to
 * load the verification state. Results come back as Message codes to MyHandler, which updates
 * views on the thread that created the activity: 1 fills the fields, 3 locks fields for verified
 * users, 2 closes the screen after a save and 4 ends a failed save. Saving runs on a third thread
 * that reads the current view values and the brandId field. brandId is shared between the load
 * result, the brand picker result and the save request.
 */
package com.ralbezo.me;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.BaseInformationModel;
import com.ralbezo.model.CertificateStateModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BaseInformationActivity extends MyActivity{

    private EditText editTextName;
    private TextView textViewSex;
    private TextView textViewBrand;
    private TextView textViewOk;
    private EditText editTextWorkTime;
    private ImageView imageViewBack;
    private RelativeLayout relativeLayout;
    private RelativeLayout relativeLayoutSex;
    private RelativeLayout relativeLayoutBrand;
    private RelativeLayout relativeLayoutYearSelect;
    /**
     * Replaced wholesale by the load thread before message 1 is sent, so the handler always reads
     * the parsed object rather than this empty default.
     */
    private BaseInformationModel baseInformationModel = new BaseInformationModel();
    /**
     * Built as a field initialiser during activity construction, so it binds to that thread's
     * Looper and every handleMessage branch runs there rather than on the worker threads.
     */
    private MyHandler myHandler = new MyHandler();
    private ProgressBar progressBar;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int GO_TO_BRAND = 1;
    private final int GO_TO_YEAR = 2;
    /**
     * Starts empty and is set either from the loaded profile or from the brand picker; the save
     * request sends whatever value it holds at that moment.
     */
    private String brandId = "";
    /**
     * Swapped for the parsed server object by GetCertificateStateThread before message 3 is
     * posted.
     */
    private CertificateStateModel certificateStateModel = new CertificateStateModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_information);
        // Views must be looked up before initView attaches listeners to them, or those calls would
        // hit null fields.
        findView();
        initView();
    }

    private void findView(){
        editTextName = (EditText) findViewById(R.id.editTextName);
        textViewSex = (TextView) findViewById(R.id.textViewSex);
        textViewBrand = (TextView) findViewById(R.id.textViewBrand);
        textViewOk = (TextView) findViewById(R.id.textViewOk);
        editTextWorkTime = (EditText) findViewById(R.id.editTextWorkTime);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayoutSex = (RelativeLayout) findViewById(R.id.relativeLayoutSex);
        relativeLayoutBrand = (RelativeLayout) findViewById(R.id.relativeLayoutBrand);
        relativeLayoutYearSelect = (RelativeLayout) findViewById(R.id.relativeLayoutYearSelect);
    }

    private void initView(){
        textViewOk.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        relativeLayoutSex.setOnClickListener(this);
        relativeLayoutBrand.setOnClickListener(this);
        relativeLayoutYearSelect.setOnClickListener(this);
        // The two load requests run at the same time, so messages 1 and 3 can arrive in either
        // order. Case 3 only disables views and does not depend on the fields being filled, so
        // both orders give the same result.
        new BaseInformationThread().start();
        new GetCertificateStateThread().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.textViewOk:
                // An empty name blocks the save and shows a toast; sex, brand and work time are
                // not checked.
                if(TextUtils.isEmpty(editTextName.getText())){
                    Toast.makeText(this,"姓名不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    // A fresh 200x200 pixel spinner is created and centred on each accepted save.
                    // Disabling the OK button keeps a second save from starting until message 4
                    // turns it back on or message 2 closes the screen.
                    progressBar = new ProgressBar(this);
                    progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200,200);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                    progressBar.setLayoutParams(layoutParams);
                    relativeLayout.addView(progressBar);
                    textViewOk.setClickable(false);
                    new ChangeMyInformationThread().start();
                }
                break;
            case R.id.relativeLayoutSex:
                View view = getLayoutInflater().inflate(R.layout.popup_window_select_sex,null);
                // The popup covers the whole window. It is declared final so the three anonymous
                // listeners below can dismiss it.
                final PopupWindow popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set so the outside-touchable and focusable settings can
                // dismiss the popup on older platform versions.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                TextView textViewMan = (TextView) view.findViewById(R.id.textViewMan);
                TextView textViewWoman = (TextView) view.findViewById(R.id.textViewWoman);
                TextView textViewCancel = (TextView) view.findViewById(R.id.textViewCancel);
                textViewMan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textViewSex.setText("男");
                        popupWindow.dismiss();
                    }
                });
                textViewWoman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textViewSex.setText("女");
                        popupWindow.dismiss();
                    }
                });
                textViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.relativeLayoutBrand:
                startActivityForResult(new Intent(this,BindBrandActivity.class), GO_TO_BRAND);
                break;
        }
        // Runs for every click, including after finish() or when no case matched.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case GO_TO_BRAND:
                    // Assumes the picker returns an Intent carrying both "id" and "name" extras
                    // whenever it reports RESULT_OK. A cancelled pick leaves brandId and the label
                    // unchanged.
                    brandId = data.getStringExtra("id");
                    textViewBrand.setText(data.getStringExtra("name"));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Overwrites whatever the user may already have typed, since the load finishes
                    // at an arbitrary time after the screen appears.
                    editTextName.setText(baseInformationModel.getName());
                    textViewSex.setText(baseInformationModel.getSex());
                    textViewBrand.setText(baseInformationModel.getBrand_name());
                    editTextWorkTime.setText(baseInformationModel.getWorktime());
                    // Keeps the loaded brand id so that saving without reopening the picker
                    // resends the same brand.
                    brandId = baseInformationModel.getBrand_id();
                    break;
                case 2:
                    finish();
                    break;
                case 3:
                    // verified users may no longer edit name, sex and work time
                    if("1".equals(certificateStateModel.getCertificate())){
                        editTextWorkTime.setEnabled(false);
                        relativeLayoutSex.setClickable(false);
                        editTextName.setClickable(false);
                        editTextName.setEnabled(false);
                    }
                    break;
                case 4:
                    // Only the failed-save path reaches here, after onClick has created
                    // progressBar. The old spinner stays attached but hidden, and the next save
                    // adds a new one.
                    progressBar.setVisibility(View.GONE);
                    textViewOk.setClickable(true);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class BaseInformationThread extends Thread{
        @Override
        public void run() {
            try {
                String url = "https://api.service.example/dwzapi/basic_data";
                JSONObject jsonObject =new JSONObject();
                // The user id is read from the "user" preferences with an empty default, so a
                // missing id is still sent, as an empty value.
                jsonObject.put("user_id", SharedPreferenceUtil.getParam(BaseInformationActivity.this,"id","","user"));
                jsonObject.put("type","1");
                String result = HttpRequest.sendPostRequest(url,jsonObject,"UTF-8");
                JSONObject resultObject = new JSONObject(result);
                // getString throws if either key is absent. The exception is only printed, no
                // message is posted and the fields stay empty.
                String code = resultObject.getString("code");
                String datas = resultObject.getString("datas");
                // Only this one code counts as success; any other code is silently ignored and the
                // form stays blank.
                if("100000".equals(code)){
                    Gson gson = new Gson();
                    baseInformationModel = gson.fromJson(datas,new TypeToken<BaseInformationModel>(){}.getType());
                    Message message = new Message();
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    private class ChangeMyInformationThread extends Thread{
        @Override
        public void run() {
            try {
                String url = "https://api.service.example/dwzapi/edit_basic_data";
                JSONObject jsonObject =new JSONObject();
                jsonObject.put("user_id", SharedPreferenceUtil.getParam(BaseInformationActivity.this,"id","","user"));
                jsonObject.put("type","1");
                // The brand id goes out as held, which can still be the initial empty string if
                // neither the load nor the picker set it.
                jsonObject.put("brand_id",brandId);
                // sex is sent as "0" for female and "1" for male
                if("女".equals(textViewSex.getText().toString())){
                    jsonObject.put("sex","0");
                }else if("男".equals(textViewSex.getText().toString())){
                    jsonObject.put("sex","1");
                }
                // Only the name is URL-encoded before being placed in the JSON body; work time is
                // sent as typed.
                jsonObject.put("name", URLEncoder.encode(editTextName.getText().toString(),"UTF-8"));
                jsonObject.put("worktime",editTextWorkTime.getText().toString());
                String result = HttpRequest.sendPostRequest(url,jsonObject,"UTF-8");
                JSONObject resultObject = new JSONObject(result);
                String code = resultObject.getString("code");
                // The value is discarded, but the call still throws when "datas" is missing, which
                // sends the save to the catch block and message 4.
                resultObject.getString("datas");
                if("100000".equals(code)){
                    Message message = new Message();
                    message.what = 2;
                    myHandler.sendMessage(message);
                }else{
                    Message message = new Message();
                    message.what = 4;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Any exception, whether from the network, JSON parsing or encoding, is reported
                // as message 4 so the spinner is hidden and the OK button works again.
                Message message = new Message();
                message.what = 4;
                myHandler.sendMessage(message);
                e.printStackTrace();
            }
            super.run();
        }
    }

    private class GetCertificateStateThread extends Thread{
        @Override
        public void run() {
            try {
                String url = "https://api.service.example/dwzapi/is_verify";
                JSONObject jsonObject =new JSONObject();
                jsonObject.put("user_id", SharedPreferenceUtil.getParam(BaseInformationActivity.this,"id","","user"));
                jsonObject.put("type","1");
                String result = HttpRequest.sendPostRequest(url,jsonObject,"UTF-8");
                JSONObject resultObject = new JSONObject(result);
                String code = resultObject.getString("code");
                String datas = resultObject.getString("datas");
                if("100000".equals(code)){
                    Gson gson = new Gson();
                    certificateStateModel = gson.fromJson(datas,new TypeToken<CertificateStateModel>(){}.getType());
                    // The certificate value is also saved in the "user" preferences under
                    // "certificate", so other code can read it without repeating this request.
                    SharedPreferenceUtil.setParam(BaseInformationActivity.this,"certificate",certificateStateModel.getCertificate(),"user");
                    Message message = new Message();
                    // A failed or non-success response posts nothing, so the editable fields stay
                    // enabled.
                    message.what = 3;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

}
