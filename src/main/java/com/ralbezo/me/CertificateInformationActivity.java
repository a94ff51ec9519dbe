/*
 * Shows and submits a technician or post-sales certification form with name, sex, preferred brand
 * and work time. Background threads POST to the service, and a main-thread handler applies each
 * reply. CertificateInformationThread loads any saved values and sends message 1 to fill the form.
 * CommitCertificateInformationThread submits the form and sends message 2 or 3 to show a notice
 * popup. Confirming that notice opens the step screen with the selected identity, and a RESULT_OK
 * from it closes this screen with RESULT_OK as well.
 */
package com.ralbezo.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.CertificateInformationModel;
import com.ralbezo.util.LogUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * All tappable views register this activity as their listener, so every tap goes through onClick
 * below, which handles it and then passes the view on to MyActivity.
 */
public class CertificateInformationActivity extends MyActivity {

    private ImageView imageViewBack, imageViewTechnician, imageViewPostSales;

    private EditText editTextName;

    private TextView textViewCertificate, textViewSex, textViewBrand, textViewWorkTime,
            textViewTechnician, textViewPostSales;

    private RelativeLayout relativeLayoutTechnician, relativeLayoutPostSales, relativeLayoutName,
            relativeLayoutSex, relativeLayoutBrand, relativeLayoutWorkTime;

    // Identity passed to the certificate steps: "3" technician, "4" post-sales
    private String certificate = "3";

    /**
     * Starts as an empty model and is replaced as a whole by each successful load. Message cases 1
     * and 2 both read the brand name from it, so the notice popup shows whatever brand the latest
     * load returned.
     */
    private CertificateInformationModel certificateInformationModel = new CertificateInformationModel();

    // Name, sex and work time are filled once; later loads (back from the brand screen) only refresh the brand
    private boolean loaded = false;

    /**
     * findView must run before initView, because initView registers listeners on the fields that
     * findView assigns; with the order swapped, the first setOnClickListener would throw a
     * NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_information);
        findView();
        initView();

    }

    /**
     * Runs every time the screen comes back to the front, including the return from the brand
     * screen, which is how a brand chosen there appears here. On first launch it runs right after
     * onCreate, so two loads are in flight at once.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        new CertificateInformationThread().start();
        super.onResume();
    }

    /**
     * Each cast must match the view type declared in activity_certificate_information, or the cast
     * throws when the layout is inflated.
     */
    private void findView() {
        editTextName = (EditText) findViewById(R.id.editTextName);
        textViewSex = (TextView) findViewById(R.id.textViewSex);
        textViewBrand = (TextView) findViewById(R.id.textViewBrand);
        textViewWorkTime = (TextView) findViewById(R.id.textViewWorkTime);
        textViewTechnician = (TextView) findViewById(R.id.textViewTechnician);
        textViewPostSales = (TextView) findViewById(R.id.textViewPostSales);
        textViewCertificate = (TextView) findViewById(R.id.textViewCertificate);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewTechnician = (ImageView) findViewById(R.id.imageViewTechnician);
        imageViewPostSales = (ImageView) findViewById(R.id.imageViewPostSales);
        relativeLayoutTechnician = (RelativeLayout) findViewById(R.id.relativeLayoutTechnician);
        relativeLayoutPostSales = (RelativeLayout) findViewById(R.id.relativeLayoutPostSales);
        relativeLayoutName = (RelativeLayout) findViewById(R.id.relativeLayoutName);
        relativeLayoutSex = (RelativeLayout) findViewById(R.id.relativeLayoutSex);
        relativeLayoutBrand = (RelativeLayout) findViewById(R.id.relativeLayoutBrand);
        relativeLayoutWorkTime = (RelativeLayout) findViewById(R.id.relativeLayoutWorkTime);
        relativeLayoutSex = (RelativeLayout) findViewById(R.id.relativeLayoutSex);
    }

    /**
     * The load started here and the one from onResume both reach case 1. Only the first reply to
     * arrive fills every field; the loaded flag makes the second one refresh just the brand.
     */
    private void initView() {
        textViewCertificate.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        relativeLayoutTechnician.setOnClickListener(this);
        relativeLayoutPostSales.setOnClickListener(this);
        relativeLayoutName.setOnClickListener(this);
        relativeLayoutSex.setOnClickListener(this);
        relativeLayoutBrand.setOnClickListener(this);
        relativeLayoutWorkTime.setOnClickListener(this);
        new CertificateInformationThread().start();
    }

    /**
     * Each branch acts on one view id. Ids not listed fall to default and do nothing here before
     * the view reaches MyActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.relativeLayoutWorkTime:
                // The popup is inflated without a parent and covers the whole window. Making it
                // focusable lets it receive key events such as back while it is shown.
                View popupViewWorkTime = LayoutInflater.from(CertificateInformationActivity.this)
                        .inflate(R.layout.pop_up_window_select_year, null);
                final PopupWindow popupWindowWorkTime = new PopupWindow(popupViewWorkTime, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindowWorkTime.setFocusable(true);
                popupWindowWorkTime.setOutsideTouchable(true);
                popupWindowWorkTime.setBackgroundDrawable(new BitmapDrawable());
                popupWindowWorkTime.setAnimationStyle(R.style.mypopwindow_anim_style);
                popupWindowWorkTime.showAtLocation(view, Gravity.CENTER, 0, 0);
                TextView textViewYear1 = (TextView) popupViewWorkTime.findViewById(R.id.textView1);
                TextView textViewYear2 = (TextView) popupViewWorkTime.findViewById(R.id.textView2);
                TextView textViewYear3 = (TextView) popupViewWorkTime.findViewById(R.id.textView3);
                TextView textViewYear4 = (TextView) popupViewWorkTime.findViewById(R.id.textView4);
                TextView textViewYear5 = (TextView) popupViewWorkTime.findViewById(R.id.textView5);
                TextView textViewYear6 = (TextView) popupViewWorkTime.findViewById(R.id.textView6);
                TextView textViewYear7 = (TextView) popupViewWorkTime.findViewById(R.id.textView7);
                TextView textViewYear8 = (TextView) popupViewWorkTime.findViewById(R.id.textView8);
                TextView textViewYear9 = (TextView) popupViewWorkTime.findViewById(R.id.textView9);
                TextView textViewYear10 = (TextView) popupViewWorkTime.findViewById(R.id.textView10);
                // Each of the ten options copies its own label into the work-time field and closes
                // the popup. That label text is what the commit thread later sends as worktime,
                // with no conversion.
                textViewYear1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear1.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                textViewYear2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear2.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                textViewYear3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear3.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                textViewYear4.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear4.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                textViewYear5.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear5.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                textViewYear6.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear6.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                textViewYear7.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear7.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                textViewYear8.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear8.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                textViewYear9.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear9.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                textViewYear10.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewWorkTime.setText(textViewYear10.getText().toString());
                        popupWindowWorkTime.dismiss();
                    }
                });
                break;
            // The sex picker writes one of two fixed strings into textViewSex. Cancel closes the
            // popup and leaves the current value, including an empty one, unchanged.
            case R.id.relativeLayoutSex:
                LayoutInflater inflaterSex = getLayoutInflater();
                View popupViewSex = inflaterSex.inflate(R.layout.popup_window_select_sex, null);
                final PopupWindow popupWindowSex = new PopupWindow(popupViewSex, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindowSex.setFocusable(true);
                popupWindowSex.setOutsideTouchable(true);
                popupWindowSex.setBackgroundDrawable(new BitmapDrawable());
                popupWindowSex.showAtLocation(view, Gravity.CENTER, 0, 0);
                TextView textViewMan = (TextView) popupViewSex.findViewById(R.id.textViewMan);
                TextView textViewWoman = (TextView) popupViewSex.findViewById(R.id.textViewWoman);
                TextView textViewCancel = (TextView) popupViewSex.findViewById(R.id.textViewCancel);
                textViewMan.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewSex.setText("男");
                        popupWindowSex.dismiss();
                    }
                });
                textViewWoman.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textViewSex.setText("女");
                        popupWindowSex.dismiss();
                    }
                });
                textViewCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindowSex.dismiss();
                    }
                });
                break;
            // No result is requested from the brand screen. The chosen brand shows up only through
            // the reload that onResume starts when this screen returns.
            case R.id.relativeLayoutBrand:
                startActivity(new Intent(CertificateInformationActivity.this, DoWellInBrandActivity.class));
                break;
            // toggleSoftInput flips the keyboard's visibility, so tapping the name row a second
            // time hides the keyboard again.
            case R.id.relativeLayoutName:
                editTextName.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // The two identity rows work like a radio pair: one gets the yellow text and filled
            // circle, the other gets gray, and certificate is set. That value is read only when
            // the user confirms the notice popup from case 2.
            case R.id.relativeLayoutTechnician:
                textViewTechnician.setTextColor(getResources().getColor(R.color.yellow));
                textViewPostSales.setTextColor(getResources().getColor(R.color.font_gray));
                imageViewTechnician.setBackgroundResource(R.drawable.certificate_circle);
                imageViewPostSales.setBackgroundResource(R.drawable.certificate_circle_no);
                certificate = "3";
                break;
            case R.id.relativeLayoutPostSales:
                textViewTechnician.setTextColor(getResources().getColor(R.color.font_gray));
                textViewPostSales.setTextColor(getResources().getColor(R.color.yellow));
                imageViewTechnician.setBackgroundResource(R.drawable.certificate_circle_no);
                imageViewPostSales.setBackgroundResource(R.drawable.certificate_circle);
                certificate = "4";
                break;
            // Fields are checked in order: name, sex, work time. The first empty one shows its
            // toast and nothing is sent. Brand is not checked, so a submit can go out with no
            // brand chosen.
            case R.id.textViewCertificate:
                if ("".equals(editTextName.getText().toString())) {
                    Toast.makeText(CertificateInformationActivity.this, "姓名不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else if ("".equals(textViewSex.getText().toString())) {
                    Toast.makeText(CertificateInformationActivity.this, "性别不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else if ("".equals(textViewWorkTime.getText().toString())) {
                    Toast.makeText(CertificateInformationActivity.this, "从业年限不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    new CommitCertificateInformationThread().start();
                }
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    /**
     * Request code 1 comes only from the step screen started in case 2. When that screen reports
     * RESULT_OK, the same result is handed up and this form closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the message codes posted by the two worker threads and does all view changes for
     * them on the thread that owns the views.
     */
    private class MyHandler extends Handler {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached only after a load reply with code 100000, by which point
                // certificateInformationModel already holds the parsed data. The early break on a
                // repeat load keeps any name, sex or work time the user has edited since the first
                // fill.
                case 1:
                    if (loaded) {
                        textViewBrand.setText(certificateInformationModel.getBrand_name());
                        break;
                    }
                    loaded = true;
                    editTextName
                            .setText(certificateInformationModel.getName());
                    textViewBrand.setText(certificateInformationModel.getBrand_name());
                    textViewSex.setText(certificateInformationModel.getSex());
                    textViewWorkTime.setText(
                            certificateInformationModel.getWorktime());
                    break;
                // Shown after a successful submit, with the model's brand name. OK closes the
                // popup and launches the step screen with request code 1 and identityId set to
                // certificate ("3" or "4"), so onActivityResult can recognise its answer.
                case 2:
                    LayoutInflater inflaterCertificate = getLayoutInflater();
                    View popupViewCertificate = inflaterCertificate
                            .inflate(R.layout.pop_up_window_certificate_notice, null);
                    final PopupWindow popupWindowCertificate = new PopupWindow(
                            popupViewCertificate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindowCertificate.setFocusable(true);
                    popupWindowCertificate.setOutsideTouchable(true);
                    popupWindowCertificate.setBackgroundDrawable(new BitmapDrawable());
                    popupWindowCertificate.showAtLocation(editTextName, Gravity.CENTER, 0, 0);
                    TextView textViewOk = (TextView) popupViewCertificate
                            .findViewById(R.id.textViewOk);
                    TextView textViewCancel = (TextView) popupViewCertificate
                            .findViewById(R.id.textViewCancel);
                    TextView textViewBrandNotice = (TextView) popupViewCertificate
                            .findViewById(R.id.textViewBrand);
                    textViewBrandNotice.setText(certificateInformationModel.getBrand_name());
                    textViewOk.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindowCertificate.dismiss();
                            Intent intent = new Intent(CertificateInformationActivity.this,
                                    CertificateStepActivity.class);
                            intent.putExtra("identityId", certificate);
                            startActivityForResult(intent, 1);
                        }
                    });
                    textViewCancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindowCertificate.dismiss();
                        }
                    });
                    break;
                // Shown when the submit reply code is 200022. It is a notice with a single OK
                // button that only closes it; the form stays as it is for another try.
                case 3:
                    LayoutInflater inflaterChange = getLayoutInflater();
                    View viewChange = inflaterChange.inflate(R.layout.pop_up_window_brand_notice2, null);
                    final PopupWindow popupWindowChange = new PopupWindow(viewChange, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindowChange.setFocusable(true);
                    popupWindowChange.setOutsideTouchable(true);
                    popupWindowChange.setBackgroundDrawable(new BitmapDrawable());
                    popupWindowChange.showAtLocation(editTextName, Gravity.CENTER, 0, 0);
                    TextView textViewOk3 = (TextView) viewChange.findViewById(R.id.textViewOk);
                    textViewOk3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindowChange.dismiss();
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Built together with the activity on the main thread, so it is bound to the main looper and
     * handleMessage runs where views can be changed.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Reads the current form values and posts them. A code of 100000 leads to message 2, 200022 to
     * message 3, and any other code has no visible effect. A network or JSON failure is printed
     * and swallowed, so the user sees nothing.
     */
    private class CommitCertificateInformationThread extends Thread {
        @Override
        public void run() {
            try {
                String url = "https://app.service.example/dwzapi/getinto_verify";
                JSONObject jsonObject = new JSONObject();
                // The user id is read from the "user" preferences under "id", with an empty string
                // as the default when no id is stored.
                jsonObject.put("user_id",
                        SharedPreferenceUtil.getParam(CertificateInformationActivity.this, "id", "",
                                "user"));
                jsonObject.put("type", "1");
                // Only the name is URL-encoded as UTF-8 before being placed in the JSON, so
                // non-ASCII characters become %XX sequences and a space becomes '+'. Sex and work
                // time go in as shown.
                jsonObject.put("name", URLEncoder.encode(editTextName.getText().toString(), "UTF-8"));
                jsonObject.put("sex", textViewSex.getText().toString());
                jsonObject.put("worktime", textViewWorkTime.getText().toString());
                LogUtil.d("xy", jsonObject.toString());
                String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
                LogUtil.d("xy", result);
                // If the reply lacks either "code" or "datas", getString throws. The catch then
                // swallows it, so neither popup appears even when the submit itself went through.
                JSONObject resultObject = new JSONObject(result);
                String code = resultObject.getString("code");
                resultObject.getString("datas");
                if ("100000".equals(code)) {
                    Message message = new Message();
                    message.what = 2;
                    myHandler.sendMessage(message);
                } else if ("200022".equals(code)) {
                    Message message = new Message();
                    message.what = 3;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    /**
     * Fetches the saved certification values for this user with the same user_id and type fields
     * as the submit. Only code 100000 changes anything; any other code, or any exception, leaves
     * the model and the form untouched.
     */
    private class CertificateInformationThread extends Thread {
        @Override
        public void run() {
            try {
                String url = "https://app.service.example/Dwzapi/verify_index";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id",
                        SharedPreferenceUtil.getParam(CertificateInformationActivity.this, "id", "",
                                "user"));
                jsonObject.put("type", "1");
                String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
                JSONObject resultObject = new JSONObject(result);
                String code = resultObject.getString("code");
                String datas = resultObject.getString("datas");
                // Gson replaces the whole model before message 1 is sent, so the handler reads the
                // new values. Fields missing from datas come back null, and case 1 then writes
                // null into the matching views.
                if ("100000".equals(code)) {
                    Gson gson = new Gson();
                    certificateInformationModel = gson.fromJson(datas,
                            new TypeToken<CertificateInformationModel>() {
                            }.getType());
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
}
