/*
 * Shows the upgrade-certification preparation screen: on creation it fetches the user's
 * certification group and shows it in a label, then sends the entered code and recommend code to
 * the server when OK is tapped. Both requests run on their own worker threads, store the parsed
 * reply in a field, and post a numbered message to MyHandler, which does all view work and
 * navigation on the UI thread. A successful code check opens the certification screen for the
 * identity passed in the launching intent. That screen's OK result is passed back to this screen's
 * caller before it closes.
 */
package com.ralbezo.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.CertificateCommitInformationModel;
import com.ralbezo.model.QqGroupModel;
import com.ralbezo.util.LogUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import org.json.JSONObject;

/**
 * 升级认证准备界面
 */
public class CertificateStepActivity extends MyActivity {
	
	private TextView textViewOk;
	private ImageView imageViewBack;
	
	private EditText editTextCode;
	private EditText editTextRecommendCode;
	
	private TextView textViewQqGroup;
	
	/**
	 * Replaced on the worker thread by CertificateStepThread before it posts message 1, so the
	 * handler always reads the freshly parsed group.
	 */
	private QqGroupModel qqGroupModel = new QqGroupModel();
	/**
	 * Created while the activity is constructed on the main thread, so messages posted by the
	 * worker threads are handled on the UI thread, where views may be changed.
	 */
	private MyHandler myHandler = new MyHandler();
	
	/**
	 * Filled by CertificateCodeCommitThread on success, then passed as the "information" extra to
	 * the next certification screen.
	 */
	private CertificateCommitInformationModel certificateCommitInformationModel = new CertificateCommitInformationModel();	//上传信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_certificate_step);
		
		findView();
		initView();
	}
	
	private void findView(){
		//textView
		textViewOk = (TextView) this.findViewById(R.id.textViewOk);
		textViewQqGroup = (TextView) this.findViewById(R.id.textViewQqGroup);
		//editText
		editTextCode = (EditText) this.findViewById(R.id.editTextCode);
		editTextRecommendCode = (EditText) this.findViewById(R.id.editTextRecommendCode);
		//imageView
		imageViewBack = (ImageView) this.findViewById(R.id.imageViewBack);
	}
	
	private void initView(){
		textViewOk.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		
		// Runs once per creation; if the request fails or the code is not "100000", the group
		// label keeps its layout text.
		new CertificateStepThread().start();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageViewBack:
			this.finish();
			break;
		case R.id.textViewOk:
			// The empty check comes first so it gets its own message; the length check then counts
			// every character, so "abc" shows the second toast and "abcd" is submitted; the
			// recommend code is not checked and may be empty.
			if("".equals(editTextCode.getText().toString())){
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}else if(editTextCode.getText().toString().length()<4){
				Toast.makeText(this, "验证码位数不对", Toast.LENGTH_SHORT).show();
			}else{
				new CertificateCodeCommitThread().start();
			}
			break;
		}
		super.onClick(v);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes get the same handling: the OK result is passed up and this screen
		// closes, so the user returns past it; cancelled results leave it open.
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==1){
				setResult(Activity.RESULT_OK);
				this.finish();
			}else if(requestCode==2){
				setResult(Activity.RESULT_OK);
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 = group info loaded, 2 = code accepted, 3 = server code 200005, 4 = server
			// code 200008.
			switch (msg.what) {
				case 1:	//群
					textViewQqGroup.setText("车问诊"+qqGroupModel.getBrand_name()+"认证群"+"("+qqGroupModel.getQqgroup()+")");
					break;
				case 2:
					// Only identityId "3" or "4" leads to a next screen, each with its own request
					// code; any other or missing value leaves the user here with no feedback.
					if("3".equals(getIntent().getStringExtra("identityId"))){
						Intent intent = new Intent(CertificateStepActivity.this, TechnicianCertificateActivity.class);
						intent.putExtra("information", certificateCommitInformationModel);
						startActivityForResult(intent, 1);
					}else if("4".equals(getIntent().getStringExtra("identityId"))){
						Intent intent = new Intent(CertificateStepActivity.this, AfterSalesConsultantCertificateActivity.class);
						intent.putExtra("information", certificateCommitInformationModel);
						startActivityForResult(intent, 2);
					}
					break;
				case 3:
					Toast.makeText(CertificateStepActivity.this, "邀请码不正确或已使用", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(CertificateStepActivity.this, "邀请码已过期", Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 获取认证群信息
	 */
	private class CertificateStepThread extends Thread {
		@Override
		public void run() {
			String path = "https://app.backend.example/dwzapi/verify_step";
			JSONObject jsonObject; //参数Json对象
			try {
				jsonObject = new JSONObject();
				jsonObject.put("user_id",SharedPreferenceUtil.getParam(CertificateStepActivity.this,"id", "", "user") );
				jsonObject.put("type", "1");
				
				String connectServerResult = HttpRequest.sendPostRequest(path, jsonObject, "UTF-8");
				LogUtil.d("xy", connectServerResult);
				JSONObject jsonObjectResult = new JSONObject(connectServerResult);
				// getString throws if "code" or "datas" is missing, which lands in the catch and
				// sends no message.
				String code = jsonObjectResult.getString("code");
				String datas = jsonObjectResult.getString("datas");
				if("100000".equals(code)){
					Gson gson = new Gson();
					qqGroupModel = gson.fromJson(datas, new TypeToken<QqGroupModel>() {}.getType());
					
					//发送消息
					Message msg = new Message();
					msg.what = 1;
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
	
	/**
	 * 提交通过验证码
	 */
	private class CertificateCodeCommitThread extends Thread {
		@Override
		public void run() {
			String path = "https://app.backend.example/dwzapi/verify_msg";
			JSONObject jsonObject; //参数Json对象
			try {
				jsonObject = new JSONObject();
				jsonObject.put("user_id",SharedPreferenceUtil.getParam(CertificateStepActivity.this,"id", "", "user") );
				jsonObject.put("type", "1");
				jsonObject.put("identity_id", getIntent().getStringExtra("identityId"));
				// The fields are read on the worker thread at send time, so the request holds
				// whatever was typed when the thread reached this line.
				jsonObject.put("incode", editTextCode.getText().toString());
				jsonObject.put("recode", editTextRecommendCode.getText().toString());
				
				String connectServerResult = HttpRequest.sendPostRequest(path, jsonObject, "UTF-8");
				JSONObject jsonObjectResult = new JSONObject(connectServerResult);
				String code = jsonObjectResult.getString("code");
				String datas = jsonObjectResult.getString("datas");
				// Each known server code maps to one handler message; any other code, or an
				// exception, sends nothing and the screen does not change.
				if("100000".equals(code)){
					Gson gson = new Gson();
					certificateCommitInformationModel = gson.fromJson(datas, new TypeToken<CertificateCommitInformationModel>() {}.getType());
					
					//发送消息
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
				}else if("200005".equals(code)){
					//发送消息
					Message msg = new Message();
					msg.what = 3;
					myHandler.sendMessage(msg);
				}else if("200008".equals(code)){
					//发送消息
					Message msg = new Message();
					msg.what = 4;
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
}
