package com.ralbezo.chewenzhenpro;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbezo.model.UserModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import org.json.JSONObject;

public class LoginAccountActivity extends MyActivity{

	private ImageView imageViewBack;
	private Button buttonLogin;
	private Button buttonGetCode;
	private EditText editTextPhone;
	private EditText editTexPassword;
	
	private MyHandler myHandler;
	private UserModel userModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_account);
		findView();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	private void findView(){
		imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
		buttonLogin = (Button)findViewById(R.id.buttonLogin);
		buttonGetCode = (Button)findViewById(R.id.buttonGetCode);
		editTextPhone = (EditText)findViewById(R.id.editTextPhone);
		editTexPassword = (EditText)findViewById(R.id.editTexPassword);
	}
	
	private void initView(){
		buttonLogin.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		buttonGetCode.setOnClickListener(this);
		myHandler = new MyHandler();
		userModel = new UserModel();
	}
	
	private CountDownTimer timer = new CountDownTimer(60*1000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			buttonGetCode.setText(millisUntilFinished/1000+"S");
			buttonGetCode.setBackgroundResource(R.drawable.rectangle_gray_solid);
			buttonGetCode.setClickable(false);
		}
		
		@Override
		public void onFinish() {
			buttonGetCode.setText("获取验证码");
			buttonGetCode.setBackgroundResource(R.drawable.rectangle_yellow_solid);
			buttonGetCode.setClickable(true);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonGetCode:
				timer.start();
				new GetCodeThread().start();
				break;
			case R.id.imageViewBack:
				finish();
				break;
			case R.id.buttonLogin:
				if("".equals(editTextPhone.getText().toString())){
					Toast.makeText(LoginAccountActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else if("".equals(editTexPassword.getText().toString())){
					Toast.makeText(LoginAccountActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					new LoginThread().start();
				}
				break;
			default:
				break;
		}
	}
	
	private class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Toast.makeText(LoginAccountActivity.this, "验证码已发送，请注意手机短信查收", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(LoginAccountActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(LoginAccountActivity.this,MainActivity.class));
					SharedPreferenceUtil.setParam(LoginAccountActivity.this, "login_state", "1", "user");
					SharedPreferenceUtil.setParam(LoginAccountActivity.this, "id", userModel.getId(), "user");
					SharedPreferenceUtil.setParam(LoginAccountActivity.this, "userIcon", userModel.getUserIcon().toString(), "user");
					SharedPreferenceUtil.setParam(LoginAccountActivity.this, "sex", userModel.getSex().toString(), "user");
					SharedPreferenceUtil.setParam(LoginAccountActivity.this, "brand_id", userModel.getBrand_id().toString(), "user");
					SharedPreferenceUtil.setParam(LoginAccountActivity.this, "emusername", userModel.getEmusername(), "user");
					SharedPreferenceUtil.setParam(LoginAccountActivity.this, "empassword", userModel.getEmpassword(), "user");
					SharedPreferenceUtil.setParam(LoginAccountActivity.this, "empassword", userModel.getEmpassword(), "user");
					SharedPreferenceUtil.setParam(LoginAccountActivity.this, "certificate", userModel.getCertificate(), "user");
					finish();
					break;
				case 3:
					Toast.makeText(LoginAccountActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(LoginAccountActivity.this, "此手机号已经注册车问诊用户版，无法在车问诊技师版注册", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(LoginAccountActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(LoginAccountActivity.this, "环信注册失败", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Toast.makeText(LoginAccountActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	private class GetCodeThread extends Thread{
		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", "1");
				jsonObject.put("telephone", editTextPhone.getText().toString());
				String result = HttpRequest.sendPostRequest(
						"https://app.service.example/Dwzapi/get_captcha", jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				// throws when "datas" is not an object, which is reported as a failure
				resultObject.getJSONObject("datas");
				if("100000".equals(code)){
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				}else{
					Message message = new Message();
					message.what = 5;
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 5;
				myHandler.sendMessage(message);
			}
			super.run();
		}
	}
	
	private class LoginThread extends Thread{
		@Override
		public void run() {
			try{
				String url = "https://app.service.example/Dwzapi/login";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("brand_id", "");
				jsonObject.put("type", "1");
				jsonObject.put("captcha", editTexPassword.getText().toString());
				jsonObject.put("identity_id", "");
				jsonObject.put("telephone", editTextPhone.getText().toString());
				String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				if("100000".equals(code)){
					Gson gson = new Gson();
					userModel = gson.fromJson(datas, new TypeToken<UserModel>(){}.getType());
					Message message = new Message();
					message.what = 2;
					myHandler.sendMessage(message);
				}else if("100013".equals(code)){
					Message message = new Message();
					message.what = 3;
					myHandler.sendMessage(message);
				}else if("100020".equals(code)){
					Message message = new Message();
					message.what = 4;
					myHandler.sendMessage(message);
				}else if("100004".equals(code)){
					Message message = new Message();
					message.what = 6;
					myHandler.sendMessage(message);
				}else{
					Message message = new Message();
					message.what = 7;
					myHandler.sendMessage(message);
				}
			}catch(Exception e){
				e.printStackTrace();
				Message message = new Message();
				message.what = 7;
				myHandler.sendMessage(message);
			}
			super.run();
		}
	}
	

}
