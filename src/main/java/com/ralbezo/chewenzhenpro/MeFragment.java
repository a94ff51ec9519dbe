/*
 * Builds the user's profile page. On view creation and on every resume, MeThread posts the saved
 * user id, parses the reply into meModel and messages MyHandler, which fills the text views and
 * avatar on the handler's thread. GetCertificateStateThread fetches the certification state into
 * certificateStateModel and also stores it in preferences. Clicks on ranking and invite go through
 * goToCertificate, which allows the screen only for a certified state and otherwise shows a toast
 * or a certification popup. The host activity must implement MeFragmentListener, and a
 * request-code-1 screen that returns RESULT_OK triggers its goToInquiry.
 */
package com.ralbezo.chewenzhenpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.me.AboutActivity;
import com.ralbezo.me.CertificateInformationActivity;
import com.ralbezo.me.ExpertRankingActivity;
import com.ralbezo.me.IncomeActivity;
import com.ralbezo.me.InviteActivity;
import com.ralbezo.me.MyInformationActivity;
import com.ralbezo.model.CertificateStateModel;
import com.ralbezo.model.MeModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.network.Network;
import com.ralbezo.utils.view.RoundImageView;

import org.json.JSONObject;

public class MeFragment extends MyFragment {
	
	private TextView textViewName,textViewLevel,
	                 textViewDiagnoseQuestionNumber,textViewDiagnoseAdoptNumber,
	                 textViewDiagnoseSpeedTime,textViewTotalIncome;
	
	private RoundImageView imageViewHeadPortrait;
	
	private RelativeLayout relativeLayoutAnswer,relativeLayoutIncome,
	                       relativeLayoutAbout,relativeLayoutRanking,
	                       relativeLayoutInvite,relativeLayoutMe,
	                       relativeLayoutMyInformation,relativeLayoutActivity,
	                       relativeLayoutFuzion;
	
	/**
	 * Replaced wholesale on the worker thread when MeThread succeeds, and read by MyHandler only
	 * after message 1 is sent.
	 */
	private MeModel meModel = new MeModel();
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there and not on the network threads.
	 */
	private MyHandler myHandler = new MyHandler();
	
	/**
	 * Replaced by GetCertificateStateThread on success; goToCertificate treats any certificate
	 * value other than "0", "1", "-1" or "-2" as not certified and shows nothing.
	 */
	private CertificateStateModel certificateStateModel = new CertificateStateModel();
	
	private MeFragmentListener meFragmentListener;
	
	/**
	 * Cached across onCreateView calls so the inflated hierarchy is reused instead of inflated
	 * again.
	 */
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_me, null, true);
		}
		// A reused rootView may still sit in the container it was attached to before; it is
		// detached here because adding a view that already has a parent throws
		// IllegalStateException.
		ViewGroup viewGroup = (ViewGroup)rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		// Runs on every onCreateView, so listeners are set again and both fetch threads start
		// again each time the view is created.
		findView();
		initView();
		return rootView;
	}
	
	@Override
	public void onResume() {
		
		// Refreshes the profile on each resume; the request runs on its own thread because network
		// I/O is not allowed on the main thread.
		new MeThread().start();
		super.onResume();
	}
	
	private void findView(){
		
		textViewName = (TextView)rootView.findViewById(R.id.textViewName);
		
		textViewLevel = (TextView)rootView.findViewById(R.id.textViewLevel);
		
		textViewDiagnoseQuestionNumber = (TextView)rootView.findViewById(R.id.textViewDiagnoseQuestionNumber);
		
		textViewDiagnoseAdoptNumber = (TextView)rootView.findViewById(R.id.textViewDiagnoseAdoptNumber);
		
		textViewDiagnoseSpeedTime = (TextView)rootView.findViewById(R.id.textViewDiagnoseSpeedTime);
		
		textViewTotalIncome = (TextView)rootView.findViewById(R.id.textViewTotalIncome);
		
		imageViewHeadPortrait = (RoundImageView)rootView.findViewById(R.id.imageViewHeadPortrait);
		
		relativeLayoutAnswer = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutAnswer);
		
		relativeLayoutIncome = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutIncome);
		
		relativeLayoutAbout = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutAbout);
		
		relativeLayoutRanking = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutRanking);
		
		relativeLayoutInvite = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutInvite);
		
		relativeLayoutActivity = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutActivity);
		
		relativeLayoutAbout = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutAbout);
		
		relativeLayoutFuzion = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutFuzion);
		
		relativeLayoutMyInformation = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutMyInformation);
	}
	
	private void initView(){
		
		// The fragment itself is the listener, so every row click arrives in onClick below.
		relativeLayoutAnswer.setOnClickListener(this);
		
		relativeLayoutIncome.setOnClickListener(this);
		
		relativeLayoutAbout.setOnClickListener(this);
		
		relativeLayoutRanking.setOnClickListener(this);
		
		relativeLayoutInvite.setOnClickListener(this);
		
		relativeLayoutActivity.setOnClickListener(this);
		
		relativeLayoutFuzion.setOnClickListener(this);
		
		relativeLayoutMyInformation.setOnClickListener(this);
		
		// The profile and certification requests run in parallel, with no ordering between them.
		new MeThread().start();
		
		new GetCertificateStateThread().start();
	}
	
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.relativeLayoutAnswer:
			
			goToCertificate(relativeLayoutAnswer);
			
			break;
			
		case R.id.relativeLayoutIncome:
			
			startActivity(new Intent(getActivity(), IncomeActivity.class));
			
			break;
			
		case R.id.relativeLayoutMyInformation:
			
			// Request code 1 is shared with ranking and invite; onActivityResult turns a RESULT_OK
			// with code 1 into goToInquiry.
			startActivityForResult(new Intent(getActivity(), MyInformationActivity.class), 1);
			
			break;
			
		case R.id.relativeLayoutRanking:
			
			// Proceeds only when goToCertificate returns true; in every other case it has already
			// shown its own toast or popup.
			if (goToCertificate(relativeLayoutRanking)) {
				
				startActivityForResult(new Intent(getActivity(), ExpertRankingActivity.class), 1);
			}
			
			break;
			
        case R.id.relativeLayoutInvite:
			
			if (goToCertificate(relativeLayoutRanking)) {
				
				startActivityForResult(new Intent(getActivity(), InviteActivity.class), 1);
			}
			
			break;

        case R.id.relativeLayoutActivity:
			
        	Toast.makeText(getActivity(), "即将上线，敬请期待", Toast.LENGTH_SHORT).show();
			
			break;

	    case R.id.relativeLayoutFuzion:
			
	    	Toast.makeText(getActivity(), "即将上线，敬请期待", Toast.LENGTH_SHORT).show();
			
			break;
			
        case R.id.relativeLayoutAbout:
			
			startActivity(new Intent(getActivity(), AboutActivity.class));
			
			break;

		default:
			break;
		}
		
		// Runs after the switch, so MyFragment also sees every click.
		super.onClick(v);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// For example, a screen started with code 1 that finishes with RESULT_OK calls
		// goToInquiry. Any other result code or request code is ignored.
		switch (resultCode) {
		
		case Activity.RESULT_OK:
			
			switch (requestCode) {
			
			case 1:
				
				meFragmentListener.goToInquiry();
				
				break;

			default:
				break;
			}
			
			break;

		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns true only when the device is connected and the certificate is "1". "0" opens the
	 * popup, "-1" shows a pending toast, and "-2" shows a failure toast and then the popup. Being
	 * offline gives a network toast and false. The view passed in only anchors the popup.
	 */
	private boolean goToCertificate(View v){
		
		boolean isCertificate = false;
		
		if (Network.isNetWorkConnected(getActivity())) {
			
			if ("0".equals(certificateStateModel.getCertificate())) {
				
				showPopupWindow(v);
				
			}else if ("1".equals(certificateStateModel.getCertificate())) {
				
				isCertificate = true;
				
			}else if ("-1".equals(certificateStateModel.getCertificate())) {
				
				Toast.makeText(getActivity(), "您的认证信息正在认证中", Toast.LENGTH_SHORT).show();
				
			}else if ("-2".equals(certificateStateModel.getCertificate())) {
				
				Toast.makeText(getActivity(), "您上次提交的认证信息认证失败,需要重新认证", Toast.LENGTH_SHORT).show();
				
				showPopupWindow(v);
				
			}
			
		}else {
			
			Toast.makeText(getActivity(), "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			
		}
		
		return isCertificate;
	}
	
	private void showPopupWindow(View parentView){
		
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_certificate, null);
		
		// The last argument makes the popup focusable, so it takes touches and the back key while
		// it covers the whole screen.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		
		// parentView only supplies the window token, because Gravity.CENTER with zero offsets
		// places the popup in the middle regardless of the anchor.
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		
		TextView textViewCancel = (TextView)view.findViewById(R.id.textViewCancel),
				 textViewToCertificate = (TextView)view.findViewById(R.id.textViewToCertificate);
		
		textViewCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				popupWindow.dismiss();
			}
		});
		
		textViewToCertificate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// certificateStateModel is not refetched on return, because
				// GetCertificateStateThread starts only from initView and never on resume.
				startActivity(new Intent(getActivity(), CertificateInformationActivity.class));
				
				popupWindow.dismiss();
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		// A host activity that does not implement MeFragmentListener fails here with a
		// ClassCastException.
		meFragmentListener = (MeFragmentListener)activity;
		
		super.onAttach(activity);
	}
	
	public interface MeFragmentListener{
		
		public void goToInquiry();
	}
	
	/**
	 * Message 1 copies meModel into the views, adding a percent sign to the adopted rate and a
	 * minutes suffix to the speed. The avatar is loaded by appending getUserIcon to a fixed base
	 * address.
	 */
	private class MyHandler extends Handler{
		
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			
			case 1:
				
				textViewName.setText(meModel.getName());
				
				textViewLevel.setText(meModel.getUtitle());
				
				textViewDiagnoseQuestionNumber.setText(meModel.getAnswer_num());
				
				textViewDiagnoseAdoptNumber.setText(meModel.getAdopted_rate() + "%");
				
				textViewDiagnoseSpeedTime.setText(meModel.getDiagnosis_speed() + "分钟");
				
				textViewTotalIncome.setText(meModel.getMoney());
				
				ImageLoader.getInstance().displayImage("https://app.service.example/"+meModel.getUserIcon(), imageViewHeadPortrait);
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	}
	
	/**
	 * Sends the user id read from the "user" preferences (default empty) together with type "1".
	 */
	private class MeThread extends Thread{
		
		public void run() {
			
			try {
				
				String url = "https://app.service.example/dwzapi/personal_data";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(getActivity(), "id", "", "user"));
				jsonObject.put("type", "1");
				String jsonString = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject jsonObject2 = new JSONObject(jsonString);
				// getString throws when "code" or "datas" is missing; the catch prints it and
				// leaves meModel and the views unchanged.
				String code = jsonObject2.getString("code");
				String datas = jsonObject2.getString("datas");
				// Only the exact string code "100000" updates the model and notifies the handler.
				if ("100000".equals(code)) {
					Gson gson = new Gson();
					meModel = gson.fromJson(datas, new TypeToken<MeModel>(){}.getType());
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
	
	private class GetCertificateStateThread extends Thread{
		
		public void run() {
			
			try {
				
				String requestUrl = "https://app.service.example/dwzapi/is_verify";
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(getActivity(), "id", "", "user"));
				jsonObject.put("type", "1");
				
				String jsonString = HttpRequest.sendPostRequest(requestUrl, jsonObject, "UTF-8");
				JSONObject jsonObject2 = new JSONObject(jsonString);
				String code = jsonObject2.getString("code");
				String datas = jsonObject2.getString("datas");
				if ("100000".equals(code)) {
					Gson gson = new Gson();
					certificateStateModel = gson.fromJson(datas, new TypeToken<CertificateStateModel>(){}.getType());
					// The fetched state is also written under "certificate" in the "user"
					// preferences, alongside the in-memory model.
					SharedPreferenceUtil.setParam(getActivity(), "certificate", certificateStateModel.getCertificate(), "user");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.run();
		}
	}
}
