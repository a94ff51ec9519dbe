/*
 * Shows a two-row summary of system and reward messages, each with its latest text, time and
 * unread count. A worker thread posts the user id to the summary endpoint, stores the Gson-parsed
 * model in a shared field and signals a main-thread Handler. That Handler copies the model's
 * fields into the views and shows or hides each count badge. Tapping a row opens
 * SystemMessageDetailActivity with "type" set to "0" for system or "1" for reward, and that
 * activity sends the value as its category.
 */
package com.ralbezo.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbezo.chewenzhenpro.MyFragment;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.SystemMessageModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import org.json.JSONObject;

public class SystemMessageFragment extends MyFragment{
	
	private View rootView;
	
	private FrameLayout frameLayoutSystem, frameLayoutReward;
	private RelativeLayout relativeLayoutSystem, relativeLayoutReward;
	
	private TextView textViewSystem, textViewSystemTime, textViewSystemNumber;
	
	private TextView textViewReward, textViewRewardTime, textViewRewardNumber;
	
	/**
	 * The worker thread writes this before sending its message, and the handler reads it
	 * afterwards. It starts as an empty model and is replaced whole by each successful response.
	 */
	private SystemMessageModel systemMessageModel = new SystemMessageModel();
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
	 * view updates in handleMessage rely on that being the main thread.
	 */
	private MyHandler myHandler = new MyHandler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_system_message, container, false);
		findView();
		initView();
		return rootView;
	}
	
	@Override
	public void onResume() {
		// Counts are fetched again each time the fragment resumes, for example on return from the
		// detail screen. On first display this request runs in addition to the one started in
		// initView.
		new SystemMessageThread().start();
		super.onResume();
	}
	
	private void findView(){
		textViewSystemNumber = (TextView) rootView.findViewById(R.id.textViewSystemNumber);
		textViewSystem = (TextView) rootView.findViewById(R.id.textViewSystem);
		textViewSystemTime = (TextView) rootView.findViewById(R.id.textViewSystemTime);
		textViewReward = (TextView) rootView.findViewById(R.id.textViewReward);
		textViewRewardTime = (TextView) rootView.findViewById(R.id.textViewRewardTime);
		textViewRewardNumber = (TextView) rootView.findViewById(R.id.textViewRewardNumber);
		
		relativeLayoutSystem = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutSystem);
		relativeLayoutReward = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutReward);
		
		frameLayoutSystem = (FrameLayout) rootView.findViewById(R.id.frameLayoutSystem);
		frameLayoutReward = (FrameLayout) rootView.findViewById(R.id.frameLayoutReward);
	}

	private void initView() {
		relativeLayoutSystem.setOnClickListener(this);
		relativeLayoutReward.setOnClickListener(this);
		new SystemMessageThread().start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayoutSystem:
			Intent intentSystemMessage = new Intent(getActivity(), SystemMessageDetailActivity.class);
			intentSystemMessage.putExtra("type", "0");
			startActivity(intentSystemMessage);
			break;
		case R.id.relativeLayoutReward:
			Intent intent = new Intent(getActivity(), SystemMessageDetailActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	private class SystemMessageThread extends Thread{
		@Override
		public void run() {
			try {
				String url = "https://api.example/dwzapi/system_news";
				JSONObject jsonObject = new JSONObject();
				// getActivity() is called on the worker thread. The user id comes from the "user"
				// preferences under "id", with "" as the default; unlike the detail request, no
				// category is sent.
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(getActivity(), "id","","user"));
				jsonObject.put("type", "1");
				
				String result = HttpRequest.sendPostRequest(url, jsonObject,"UTF-8");
				
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				// Only code "100000" replaces the model and signals the handler. Other codes, or
				// an exception from parsing or the request, leave the views as they were.
				if ("100000".equals(code)) {
					Gson gson = new Gson();
					systemMessageModel = gson.fromJson(datas, new TypeToken<SystemMessageModel>() {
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
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				textViewSystemNumber.setText(systemMessageModel.getSystem_num());
				textViewSystem.setText(systemMessageModel.getSystem_msg());
				textViewSystemTime.setText(systemMessageModel.getSystem_timedate());
				
				textViewRewardNumber.setText(systemMessageModel.getMoney_num());
				textViewReward.setText(systemMessageModel.getMoney_msg());
				textViewRewardTime.setText(systemMessageModel.getMoney_timedate());
				
				// A count of "0" or "" hides the badge; any other count shows it again.
				if ("0".equals(systemMessageModel.getSystem_num())||"".equals(systemMessageModel.getSystem_num())) {
					frameLayoutSystem.setVisibility(View.GONE);
				} else {
					frameLayoutSystem.setVisibility(View.VISIBLE);
				}
				// A null count matches neither test, so its badge is shown, the same as for any
				// non-empty count such as "3".
				if ("0".equals(systemMessageModel.getMoney_num())||"".equals(systemMessageModel.getMoney_num())) {
					frameLayoutReward.setVisibility(View.GONE);
				} else {
					frameLayoutReward.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
