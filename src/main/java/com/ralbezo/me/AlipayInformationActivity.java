/*
 * Shows the user's Alipay account and ID card number, and lets the user change them. On creation,
 * AlipayInformationThread posts the stored user id and reads the reply's "datas" into the model
 * with Gson. It then sends what=1 to MyHandler, which fills the name and both fields on the UI
 * thread. Commit checks the inputs and starts ChangeAlipayInformationThread, which posts them
 * back; a reply code of "100000" sends what=2, which shows a toast and closes the screen.
 */
package com.ralbezo.me;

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
import com.ralbezo.model.AlipayInformationModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.network.Network;

import org.json.JSONObject;

/** 支付宝信息
 */
public class AlipayInformationActivity extends MyActivity {
	/** View */
	private TextView textViewName, textViewCommit;
	private EditText editTextIdentity, editTextAccount;
	private ImageView imageViewBack;
	/** Handler */
	private MyHandler myHandler = new MyHandler();
	/** Model */
	private AlipayInformationModel alipayInformationModel = new AlipayInformationModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_information);
		findView();
		initView();
	}

	/** 寻找View*/
	private void findView()
	{
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewCommit = (TextView) findViewById(R.id.textViewCommit);
		editTextIdentity = (EditText) findViewById(R.id.editTextIdentity);
		editTextAccount = (EditText) findViewById(R.id.editTextAccount);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
	}
	/** 初始化View*/
	private void initView()
	{
		imageViewBack.setOnClickListener(this);
		textViewCommit.setOnClickListener(this);
		// The fetch runs once per creation, after the listeners are set; a failure is only
		// printed, and the fields stay empty.
		new AlipayInformationThread().start();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.imageViewBack:
				finish();
				break;
			case R.id.textViewCommit:
				if("".equals(editTextIdentity.getText().toString()))
				{
					Toast.makeText(this, "身份证信息不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// With the next check, only lengths 15 and 18 pass: 14 and 19 fail here, and 16
				// and 17 fail below.
				if(editTextIdentity.getText().toString().length() > 18 || editTextIdentity.getText().toString().length() < 15)
				{
					Toast.makeText(this, "身份证位数不对", Toast.LENGTH_SHORT).show();
					break;
				}
				if(editTextIdentity.getText().toString().length() == 16 || editTextIdentity.getText().toString().length() == 17)
				{
					Toast.makeText(this, "身份证位数不对", Toast.LENGTH_SHORT).show();
					break;
				}
				if("".equals(editTextAccount.getText().toString()))
				{
					Toast.makeText(this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// Connectivity is checked before the thread starts, so an offline user gets a
				// toast rather than a silent failure.
				if(!Network.isNetWorkConnected(this))
				{
					Toast.makeText(this, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					break;
				}
				new ChangeAlipayInformationThread().start();
				break;
		
		}
		// Runs after every case, including after finish() and after a failed check.
		super.onClick(arg0);
	}
	/**
	 * 获取支付宝信息
	 */
	private class AlipayInformationThread extends Thread
	{
		@Override
		public void run() {
			try {
				String url = "https://server.example/dwzapi/alipay_msg";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(AlipayInformationActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				// Any other code is dropped silently, so the screen keeps its empty fields.
				if("100000".equals(code))
				{
					Gson gson = new Gson();
					alipayInformationModel = gson.fromJson(datas, new TypeToken<AlipayInformationModel>(){}.getType());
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
	 * 进行提交修改操作线程
	 */
	private class ChangeAlipayInformationThread extends Thread
	{
		@Override
		public void run() {
			try {
				String url = "https://server.example/dwzapi/edit_alipay_msg";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(AlipayInformationActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				jsonObject.put("alipay", editTextAccount.getText().toString());
				jsonObject.put("idcardnum", editTextIdentity.getText().toString());
				String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				// Only this code closes the screen; other codes or exceptions leave it open with
				// no message.
				if("100000".equals(code))
				{
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
	/**
	 * 进行Handler操作
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			// what=1 fills the views from the fetched model, and what=2 confirms the edit and
			// closes the activity.
			switch (msg.what) {
				case 1:
					textViewName.setText(alipayInformationModel.getName());
					editTextIdentity.setText(alipayInformationModel.getIdcardnum());
					editTextAccount.setText(alipayInformationModel.getAlipay());
					break;
				case 2:
					Toast.makeText(AlipayInformationActivity.this, "修改信息成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
			}
			super.handleMessage(msg);
		}
	}
}
