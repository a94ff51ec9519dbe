/*
 * Withdraws balance to the user's bound Alipay account. On creation, BalanceThread fetches the
 * bound account and the available balance into the model and sends what=1, which shows the account
 * and puts the balance in the amount hint. Confirm checks the amount against that balance and the
 * 100-yuan rules, disables itself and starts WithdrawMoneyThread. That thread answers what=2 on
 * success, or what=3 on any other code or exception. Both answers make the button clickable again,
 * and success shows a full-screen popup whose button closes the popup and then the activity.
 */
package com.ralbezo.me;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.AlipayAndBalanceModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import org.json.JSONObject;

/** 余额提现
 */
public class BalanceCashWithdrawalActivity extends MyActivity {
	/** View */
	private TextView textViewOk, textViewAlipayAccount;
	private ImageView imageViewBack;
	private EditText editTextMoneyNumber;
	/**
	 * A new popup is built on each success and kept here so its own button can dismiss it.
	 */
	private PopupWindow popupWindow;
	/** Model */
	private AlipayAndBalanceModel alipayAndBalanceModel = new AlipayAndBalanceModel();
	/** Handler */
	private MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_cash_withdrawal);
		findView();
		initView();
	}
	/** 寻找view */
	private void findView() {
		textViewOk = (TextView) findViewById(R.id.textViewOk);
		textViewAlipayAccount = (TextView) findViewById(R.id.textViewAlipayAccount);
		editTextMoneyNumber = (EditText) findViewById(R.id.editTextMoneyNumber);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
	}
	/** 初始化view*/
	private void initView() {
		textViewOk.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		new BalanceThread().start();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.imageViewBack:
				finish();
				break;
			case R.id.textViewOk:
				// Empty when the fetch gave no account, or has not answered yet; either way
				// withdrawal is refused.
				if("".equals(textViewAlipayAccount.getText().toString()))
				{
					Toast.makeText(this, "您还未绑定支付宝，不能提现", Toast.LENGTH_SHORT).show();
					break;
				}
				if("".equals(editTextMoneyNumber.getText().toString()))
				{
					Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				double money;
				try {
					money = Double.valueOf(editTextMoneyNumber.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(this, "提现金额只能为100的整数倍", Toast.LENGTH_SHORT).show();
					break;
				}
				// Compared with the balance from the last fetch, before the range checks: with a
				// balance of 80, an input of 100 gets the balance message.
				if(money > Double.valueOf(alipayAndBalanceModel.getMoney()))
				{
					Toast.makeText(this, "输入的金额不能超过余额", Toast.LENGTH_SHORT).show();
					break;
				}
				// Worked order: 50 stops here; 150 passes but leaves 50 below and is refused; 300
				// passes both.
				if(money < 100)
				{
					Toast.makeText(this, "提现金额不能小于100元", Toast.LENGTH_SHORT).show();
					break;
				}
				if(money % 100 != 0)
				{
					Toast.makeText(this, "提现金额只能为100的整数倍", Toast.LENGTH_SHORT).show();
					break;
				}
				// 等提现结果返回前不能再次提交
				textViewOk.setClickable(false);
				new WithdrawMoneyThread().start();
				break;
		
		}
		super.onClick(arg0);
	}
	/**
	 * 获取支付宝以及余额信息
	 */
	private class BalanceThread extends Thread
	{
		@Override
		public void run() {
			try {
				String url = "https://server.example/dwzapi/balance_msg";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(BalanceCashWithdrawalActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				if("100000".equals(code))
				{
					Gson gson = new Gson();
					alipayAndBalanceModel = gson.fromJson(datas, new TypeToken<AlipayAndBalanceModel>(){}.getType());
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
	 * 提现线程
	 */
	private class WithdrawMoneyThread extends Thread
	{
		@Override
		public void run() {
			try {
				String url = "https://server.example/dwzapi/balance_cash";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(BalanceCashWithdrawalActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				// The amount is sent as typed, so "300.0" goes out as that string, not as the
				// parsed number.
				jsonObject.put("money", editTextMoneyNumber.getText().toString());
				jsonObject.put("alipay", alipayAndBalanceModel.getAlipay());
				String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				if("100000".equals(code))
				{
					Gson gson = new Gson();
					// The success reply replaces the model, but the views are not refreshed
					// because the popup leads to finish().
					alipayAndBalanceModel = gson.fromJson(datas, new TypeToken<AlipayAndBalanceModel>(){}.getType());
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
				}
				else
				{
					// Any code other than "100000" counts as a failure, so the button is released
					// and a toast is shown.
					Message msg = new Message();
					msg.what = 3;
					myHandler.sendMessage(msg);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// An exception also sends what=3; without it, the button would stay unclickable.
				Message msg = new Message();
				msg.what = 3;
				myHandler.sendMessage(msg);
			}
			super.run();
		}
	}
	/**
	 * 处理线程返回的结果
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					textViewAlipayAccount.setText(alipayAndBalanceModel.getAlipay());
					editTextMoneyNumber.setHint("您的当前可用余额为"+alipayAndBalanceModel.getMoney()+"元");
					break;
				case 2:
					// Releases the button that was disabled before the thread started.
					findViewById(R.id.textViewOk).setClickable(true);
					View view = getLayoutInflater().inflate(R.layout.pop_up_window_balance_withdraw, null);
					popupWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					popupWindow.setTouchable(true);
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					// A background drawable is set so that touches outside the popup and the back
					// key can dismiss it.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.showAtLocation((View) findViewById(R.id.textViewOk), Gravity.CENTER, 0, 0);
					// Looked up in the inflated popup view, not the activity; this local name
					// hides the field of the same name.
					TextView textViewOk = (TextView) view.findViewById(R.id.textViewOk);
					textViewOk.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							popupWindow.dismiss();
							// Closing the popup also ends the activity, so the user returns to the
							// previous screen after a withdrawal.
							finish();
						}});
					break;
				case 3:
					findViewById(R.id.textViewOk).setClickable(true);
					Toast.makeText(BalanceCashWithdrawalActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	}
}
