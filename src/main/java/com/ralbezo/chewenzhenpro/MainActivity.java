package com.ralbezo.chewenzhenpro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbezo.model.CertificateStateModel;
import com.ralbezo.model.MessageNumberModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends MyFragmentActivity implements MeFragment.MeFragmentListener{

	private ViewPager viewPager;
	private FrameLayout frameInquiry;
	private FrameLayout frameMessage;
	private FrameLayout frameMe;
	private FrameLayout frameLayoutMessageNumber;
	private ImageView imageInquiry;
	private ImageView imageMessage;
	private ImageView imageMe;
	private TextView textViewInquiry;
	private TextView textViewMessage;
	private TextView textViewMe;
	private TextView textViewMessageNumber;
	
	private ArrayList<Fragment> fragmentLists;
	
	private MyOnPageChangeListener myOnPageChangeListener;
	
	private int currIndex = 0;
	
	private FragmentManager fm;
	
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	
	private CertificateStateModel certificateStateModel = new CertificateStateModel();
	private MyHandler myHandler = new MyHandler();
	
	private MessageNumberModel messageNumberModel = new MessageNumberModel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findView();
		initView();
	}
	
	@Override
	protected void onResume() {
		new GetMessageNumberThread().start();
		super.onResume();
	}
	
	private void findView(){
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		frameInquiry = (FrameLayout)findViewById(R.id.frameInquiry);
		frameMessage = (FrameLayout)findViewById(R.id.frameMessage);
		frameMe = (FrameLayout)findViewById(R.id.frameMe);
		frameLayoutMessageNumber = (FrameLayout)findViewById(R.id.frameLayoutMessageNumber);
		
		imageInquiry = (ImageView)findViewById(R.id.imageInquiry);
		imageMessage = (ImageView)findViewById(R.id.imageMessage);
		imageMe = (ImageView)findViewById(R.id.imageMe);
		
		textViewInquiry = (TextView)findViewById(R.id.textViewInquiry);
		textViewMessage = (TextView)findViewById(R.id.textViewMessage);
		textViewMe = (TextView)findViewById(R.id.textViewMe);
		textViewMessageNumber = (TextView)findViewById(R.id.textViewMessageNumber);
	}
	
	private void initView(){
		frameLayoutMessageNumber.setVisibility(View.INVISIBLE);
		Fragment inquiryFragment = new InquiryFragment();
		Fragment messageFragment = new MessageFragment();
		Fragment meFragment = new MeFragment();
		
		fragmentLists = new ArrayList<Fragment>();
		fragmentLists.add(inquiryFragment);
		fragmentLists.add(messageFragment);
		fragmentLists.add(meFragment);
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentLists);
		viewPager.setAdapter(myFragmentPagerAdapter);
		viewPager.setCurrentItem(currIndex);
		myOnPageChangeListener = new MyOnPageChangeListener();
		viewPager.setOnPageChangeListener(myOnPageChangeListener);
		
		frameInquiry.setOnClickListener(new MyOnClickListener(0));
		frameMessage.setOnClickListener(new MyOnClickListener(1));
		frameMe.setOnClickListener(new MyOnClickListener(2));
		
		new GetCertificateStateThread().start();
		new GetMessageNumberThread().start();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public void setImageAndTextColor(int index){
		switch (index) {
		case 0:
			imageInquiry.setImageResource(R.drawable.home_inquiry);
			imageMessage.setImageResource(R.drawable.home_message_gray);
			imageMe.setImageResource(R.drawable.home_me_gray);
			textViewInquiry.setTextColor(getResources().getColor(R.color.yellow));
			textViewMessage.setTextColor(getResources().getColor(R.color.font_black));
			textViewMe.setTextColor(getResources().getColor(R.color.font_black));
			break;
		case 1:
			imageInquiry.setImageResource(R.drawable.home_inquiry_gray);
			imageMessage.setImageResource(R.drawable.home_message);
			imageMe.setImageResource(R.drawable.home_me_gray);
			textViewInquiry.setTextColor(getResources().getColor(R.color.font_black));
			textViewMessage.setTextColor(getResources().getColor(R.color.yellow));
			textViewMe.setTextColor(getResources().getColor(R.color.font_black));
			break;
		case 2:
			imageInquiry.setImageResource(R.drawable.home_inquiry_gray);
			imageMessage.setImageResource(R.drawable.home_message_gray);
			imageMe.setImageResource(R.drawable.home_me);
			textViewInquiry.setTextColor(getResources().getColor(R.color.font_black));
			textViewMessage.setTextColor(getResources().getColor(R.color.font_black));
			textViewMe.setTextColor(getResources().getColor(R.color.yellow));
			break;
		default:
			break;
		}
	}
	
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
		
		private  ArrayList<Fragment> fragmentLists;

		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragmentLists) {
			super(fm);
			this.fragmentLists = fragmentLists;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentLists.get(position);
		}

		@Override
		public int getCount() {
			return fragmentLists.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
				return super.instantiateItem(container, position);
		}
	}
	
	public class MyOnClickListener implements View.OnClickListener{
		
		private int index = 0;
		
		public MyOnClickListener(int index){
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			setImageAndTextColor(index);
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;
			setImageAndTextColor(currIndex);
		}
	}
	
	@Override
	public void goToInquiry() {
		viewPager.setCurrentItem(0);
	}
	
	private class GetCertificateStateThread extends Thread{
		@Override
		public void run() {
			try{
				String url = "https://app.service.example/dwzapi/is_verify";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(MainActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				if("100000".equals(code)){
					Gson gson = new Gson();
					certificateStateModel = gson.fromJson(datas, 
							new TypeToken<CertificateStateModel>(){}.getType());
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			super.run();
		}
	}
	
	private class GetMessageNumberThread extends Thread{
		@Override
		public void run() {
			try{
				String url = "https://app.service.example/dwzapi/msg_number";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(MainActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				if("100000".equals(code)){
					Gson gson = new Gson();
					messageNumberModel = gson.fromJson(datas, new TypeToken<MessageNumberModel>(){}.getType());
					if("0".equals(messageNumberModel.getCountType())){
						Message message = new Message();
						message.what = 2;
						myHandler.sendMessage(message);
					}else if("1".equals(messageNumberModel.getCountType())){
						Message message = new Message();
						message.what = 3;
						myHandler.sendMessage(message);
					}
				}
			}catch(Exception e){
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
					SharedPreferenceUtil.setParam(MainActivity.this, "certificate", certificateStateModel.getCertificate(), "user");
					break;
				case 2:
					frameLayoutMessageNumber.setVisibility(View.GONE);
					break;
				case 3:
					frameLayoutMessageNumber.setVisibility(View.VISIBLE);
					break;
			}
			super.handleMessage(msg);
		}
	}
}
