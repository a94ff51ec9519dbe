/*
 * Shows one technician's profile and lets the user like them. onCreate binds the views and starts
 * GetTechnicianDetailThread, which posts a request, parses the reply's datas object into
 * technicianDetailModel with Gson and sends message 1 to MyHandler, which fills the views on the
 * main thread. A tap on the like row runs LikeTechnicianThread, which sends the model's id. The
 * handler then shows a toast and, when the like was accepted, reloads the details. Besides the
 * shared profile fields, this screen shows education, technical title, professional level and the
 * invite count, and loads only the head image.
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
import com.ralbezo.model.TechnicianDetailModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.view.RoundImageView;

import org.json.JSONObject;

public class TechnicianDetailActivity extends MyActivity implements View.OnClickListener{

	private ImageView imageViewBack;
	private RoundImageView imageViewHead;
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
	private TextView textViewDegree;
	private TextView textViewWorkYear;
	private TextView textViewTechnicalTitle;
	private TextView textViewTechnicalLevel;
	private LinearLayout linearLayoutLike;
	private TextView textViewInviteNumberAvailable;
	
	/**
	 * Empty until a detail request succeeds; then it is replaced by the parsed reply, which the
	 * handler reads when message 1 arrives.
	 */
	private TechnicianDetailModel technicianDetailModel;
	/**
	 * Built on the main thread in initView, so handleMessage runs there and may update views.
	 */
	private MyHandler myHandler;
	/**
	 * Holds the invite count from the latest successful load; it stays "" until message 1 has been
	 * handled.
	 */
	private String inviteNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technician_detail);
		
		findView();
		initView();
	}

	private void findView() {
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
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
		textViewDegree = (TextView) findViewById(R.id.textViewDegree);
		textViewWorkYear = (TextView) findViewById(R.id.textViewWorkYear);
		textViewTechnicalTitle = (TextView) findViewById(R.id.textViewTechnicalTitle);
		textViewTechnicalLevel = (TextView) findViewById(R.id.textViewTechnicalLevel);
		imageViewHead = (RoundImageView) findViewById(R.id.imageViewHead);
		linearLayoutLike = (LinearLayout) findViewById(R.id.linearLayoutLike);
		textViewInviteNumberAvailable = (TextView) findViewById(R.id.textViewInviteNumberAvailable);
	}

	private void initView() {
		imageViewBack.setOnClickListener(this);
		linearLayoutLike.setOnClickListener(this);
		
		// Assigned before the thread starts, because the thread replaces the model and posts to
		// myHandler.
		technicianDetailModel = new TechnicianDetailModel();
		myHandler = new MyHandler();
		new GetTechnicianDetailThread().start();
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
	 * Network and parse failures are caught and printed only, and a code other than "100000" sends
	 * nothing, so the screen then keeps its layout contents.
	 */
	private class GetTechnicianDetailThread extends Thread{

		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				String id = (String)SharedPreferenceUtil.getParam(TechnicianDetailActivity.this, "id", "", "user");
				jsonObject.put("user_id", id);
				if(getIntent() != null){
					// A missing extra gives null, and org.json's put with null removes the key, so
					// no tech_id is sent in that case.
					jsonObject.put("tech_id", getIntent().getStringExtra("tech_id"));
				}
				jsonObject.put("type", "1");
				
				String result = HttpRequest.sendPostRequest("https://app.carclinic.example/cwzapi/get_technicianOne", jsonObject, "UTF-8");
				JSONObject returnJsonObject = new JSONObject(result);
				String code = returnJsonObject.getString("code");
				if("100000".equals(code)){
					String datas = returnJsonObject.getJSONObject("datas").toString();
					//使用Gson解析json
					Gson gson = new Gson();
					// Replaces the whole model, so fields absent from datas take Gson's defaults
					// rather than keeping earlier values.
					technicianDetailModel = gson.fromJson(datas, new TypeToken<TechnicianDetailModel>() {}.getType());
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
	 * ouser_id comes from technicianDetailModel as it stands when the thread runs; each tap starts
	 * a new thread and request.
	 */
	private class LikeTechnicianThread extends Thread{

		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				String id = (String)SharedPreferenceUtil.getParam(TechnicianDetailActivity.this, "id", "", "user");
				jsonObject.put("user_id", id);
				if(getIntent() != null){
					jsonObject.put("tech_id", getIntent().getStringExtra("tech_id"));
				}
				jsonObject.put("type", "1");
				jsonObject.put("ouser_id", technicianDetailModel.getId());
				
				String result = HttpRequest.sendPostRequest("https://app.carclinic.example/cwzapi/click_like_user", jsonObject, "UTF-8");
				JSONObject returnJsonObject = new JSONObject(result);
				String code = returnJsonObject.getString("code");
				// "100000" becomes message 2 and a refresh, and "100012" message 3 with the
				// already-liked toast; other codes give no feedback.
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
			// Codes: 1 details loaded, 2 like accepted, 3 server answered 100012.
			switch (msg.what) {
			case 1:
				textViewName.setText(technicianDetailModel.getName());
				textViewSex.setText(technicianDetailModel.getSex());
				textViewBrand.setText(technicianDetailModel.getBrand_name());
				textViewNumber.setText(technicianDetailModel.getId());
				textViewLike.setText(technicianDetailModel.getZan_num());
				textViewTime.setText(technicianDetailModel.getTimecreated());
				// Units are appended as text, e.g. a diagnosis_speed of 5 shows as "5分钟内" and a
				// worktime of 3 as "3年".
				textViewAnswerNumber.setText(technicianDetailModel.getAnswer_num() + "例");
				textViewAdoptRate.setText(technicianDetailModel.getAdopted_rate() + "%");
				textViewDiagnoseSpeed.setText(technicianDetailModel.getDiagnosis_speed() + "分钟内");
				textViewRewardMoney.setText(technicianDetailModel.getMoney() + "元");
				textViewDegree.setText(technicianDetailModel.getEducation());
				textViewWorkYear.setText(technicianDetailModel.getWorktime() + "年");
				textViewTechnicalTitle.setText(technicianDetailModel.getTechnical());
				textViewTechnicalLevel.setText(technicianDetailModel.getProfessional());
				// Kept in a field as well as shown, so the last loaded invite count stays
				// available after the view is set.
				inviteNumber = technicianDetailModel.getInvite_num();
				textViewInviteNumberAvailable.setText(inviteNumber);
				
				// The icon value is appended to the fixed server base address as a relative path;
				// ImageLoader fetches it asynchronously into the round head view.
				ImageLoader.getInstance().displayImage("https://app.carclinic.example/" + technicianDetailModel.getIcon(), imageViewHead);
				
				break;
			case 2:
				Toast.makeText(TechnicianDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
				// Reloads the profile so the like count reflects the server; the result comes back
				// as a new message 1.
				new GetTechnicianDetailThread().start();
				break;
			case 3:
				Toast.makeText(TechnicianDetailActivity.this, "已点赞", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
}
