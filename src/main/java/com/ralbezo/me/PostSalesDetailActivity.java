/*
 * Shows one after-sales consultant's profile and lets the user like them. onCreate binds the views
 * and starts GetPostSalesDetailThread, which posts a request, parses the reply's datas object into
 * postSalesModel with Gson and sends message 1 to MyHandler, which fills the views on the main
 * thread. A tap on the like row runs LikeTechnicianThread, which sends postSalesModel's id.
 * MyHandler answers that with a toast and, after an accepted like, fetches the details again so
 * the like count refreshes. The worker threads and the handler share postSalesModel and myHandler.
 */
package com.ralbezo.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.PostSalesModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.view.RoundImageView;

import org.json.JSONObject;

public class PostSalesDetailActivity extends MyActivity implements View.OnClickListener{
	
	private TextView textViewAsk;
	private ImageView imageViewBack;
	private ImageView imageViewPersonal;
	private TextView textViewName;
	private TextView textViewSex;
	private TextView textViewBrand;
	private TextView textViewNumber;
	private TextView textViewLike;
	private TextView textViewTime;
	private TextView textViewAnswerNumber;
	private TextView textViewAdoptRate;
	private TextView textViewDiagnoseSpeed;
	private TextView textViewRewardMoney;
	private TextView textViewServiceBrand;
	private TextView textViewWorkYear;
	private RoundImageView imageViewHead;
	private LinearLayout linearLayoutLike;
	
	/**
	 * Created in initView on the main thread, so its messages are handled there and may touch
	 * views; the worker threads only hand results to it through sendMessage.
	 */
	private MyHandler myHandler;
	/**
	 * Starts as an empty model and is replaced by the Gson result of each successful detail
	 * request; the handler reads whichever instance is current when message 1 arrives.
	 */
	private PostSalesModel postSalesModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_sales_detail);
		
		findView();
		initView();
	}

	private void findView() {
		textViewAsk = (TextView) findViewById(R.id.textViewAsk);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewPersonal = (ImageView) findViewById(R.id.imageViewPersonal);
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewSex = (TextView) findViewById(R.id.textViewSex);
		textViewBrand = (TextView) findViewById(R.id.textViewBrand);
		textViewNumber = (TextView) findViewById(R.id.textViewNumber);
		textViewLike = (TextView) findViewById(R.id.textViewLike);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		textViewAnswerNumber = (TextView) findViewById(R.id.textViewAnswerNumber);
		textViewAdoptRate = (TextView) findViewById(R.id.textViewAdoptRate);
		textViewDiagnoseSpeed = (TextView) findViewById(R.id.textViewDiagnoseSpeed);
		textViewRewardMoney = (TextView) findViewById(R.id.textViewRewardMoney);
		textViewServiceBrand = (TextView) findViewById(R.id.textViewServiceBrand);
		textViewWorkYear = (TextView) findViewById(R.id.textViewWorkYear);
		imageViewHead = (RoundImageView) findViewById(R.id.imageViewHead);
		linearLayoutLike = (LinearLayout) findViewById(R.id.linearLayoutLike);
	}

	private void initView() {
		textViewAsk.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		linearLayoutLike.setOnClickListener(this);
		
		// Both fields are assigned before the thread starts, because the thread writes
		// postSalesModel and calls myHandler.sendMessage.
		postSalesModel = new PostSalesModel();
		myHandler = new MyHandler();
		new GetPostSalesDetailThread().start();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.imageViewBack:
			finish();
			break;
		case R.id.linearLayoutLike:
			new LikeTechnicianThread().start();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs the detail request off the main thread. Network or JSON failures are caught and only
	 * printed, and a code other than "100000" sends no message, so in both cases the views keep
	 * their layout contents.
	 */
	private class GetPostSalesDetailThread extends Thread{

		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				String id = (String)SharedPreferenceUtil.getParam(PostSalesDetailActivity.this, "id", "", "user");
				jsonObject.put("user_id", id);
				if(getIntent() != null){
					// getStringExtra returns null when the extra is absent, and org.json's put
					// with a null value removes the key, so the request would then carry no
					// tech_id.
					jsonObject.put("tech_id", getIntent().getStringExtra("tech_id"));
				}
				jsonObject.put("type", "1");
				
				String result = HttpRequest.sendPostRequest("https://app.carclinic.example/cwzapi/get_salesConsultantOne", jsonObject, "UTF-8");
				JSONObject returnJsonObject = new JSONObject(result);
				String code = returnJsonObject.getString("code");
				// Only this response code leads to parsing; "datas" must be a JSON object, or
				// getJSONObject throws into the catch below.
				if("100000".equals(code)){
					String datas = returnJsonObject.getJSONObject("datas").toString();
					//使用Gson解析json
					Gson gson = new Gson();
					// The whole model is replaced, not merged, so fields missing from datas take
					// Gson's defaults.
					postSalesModel = gson.fromJson(datas, new TypeToken<PostSalesModel>() {}.getType());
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
	
	/**
	 * Sends a like for the shown profile; ouser_id is read from whichever postSalesModel is
	 * current when the thread runs.
	 */
	private class LikeTechnicianThread extends Thread{

		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				String id = (String)SharedPreferenceUtil.getParam(PostSalesDetailActivity.this, "id", "", "user");
				jsonObject.put("user_id", id);
				if(getIntent() != null){
					jsonObject.put("tech_id", getIntent().getStringExtra("tech_id"));
				}
				jsonObject.put("type", "1");
				jsonObject.put("ouser_id", postSalesModel.getId());
				
				String result = HttpRequest.sendPostRequest("https://app.carclinic.example/cwzapi/click_like_user", jsonObject, "UTF-8");
				JSONObject returnJsonObject = new JSONObject(result);
				String code = returnJsonObject.getString("code");
				// "100000" becomes message 2 (like accepted) and "100012" message 3 (the
				// already-liked toast); any other code is ignored without feedback.
				if("100000".equals(code)){
					Message message = new Message();
					message.what = 2;
					myHandler.sendMessage(message);
				}else if("100012".equals(code)){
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
	
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 means details were loaded into postSalesModel, 2 a like was
			// accepted, 3 the server answered 100012.
			switch (msg.what) {
			case 1:
				textViewName.setText(postSalesModel.getName());
				textViewSex.setText(postSalesModel.getSex());
				textViewBrand.setText(postSalesModel.getBrand_name());
				textViewNumber.setText(postSalesModel.getId());
				textViewLike.setText(postSalesModel.getZan_num());
				textViewTime.setText(postSalesModel.getTimecreated());
				// Numeric fields get a unit suffix by string concatenation, e.g. an answer_num of
				// 12 shows as "12例" and an adopted_rate of 85 as "85%".
				textViewAnswerNumber.setText(postSalesModel.getAnswer_num() + "例");
				textViewAdoptRate.setText(postSalesModel.getAdopted_rate() + "%");
				textViewDiagnoseSpeed.setText(postSalesModel.getDiagnosis_speed() + "分钟内");
				textViewRewardMoney.setText(postSalesModel.getMoney() + "元");
				textViewServiceBrand.setText(postSalesModel.getBrand_name());
				textViewWorkYear.setText(postSalesModel.getWorktime() + "年");
				
				// The icon and personal values are appended to the fixed server base address, so
				// they are used as paths relative to that host; ImageLoader loads both images
				// asynchronously.
				ImageLoader.getInstance().displayImage("https://app.carclinic.example/" + postSalesModel.getIcon(), imageViewHead);
				ImageLoader.getInstance().displayImage("https://app.carclinic.example/" + postSalesModel.getPersonal(), imageViewPersonal);
				
				break;
			case 2:
				Toast.makeText(PostSalesDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
				// Re-fetches the profile after a like so the like count shows the server's value;
				// the refresh arrives as another message 1.
				new GetPostSalesDetailThread().start();
				break;
			case 3:
				Toast.makeText(PostSalesDetailActivity.this, "已点赞", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
}
