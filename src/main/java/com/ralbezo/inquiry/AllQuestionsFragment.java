/*
 * Shows a paged list of questions fetched from a server and sends a tap on a question to an
 * answering screen chosen by the user's stored certificate state and the question's type. The
 * first page is fetched on a worker thread when the view is built. Pulling down fetches page 1
 * again on another thread, and pulling up fetches the next page in an AsyncTask. Results reach the
 * UI thread either as Handler messages or through the task's progress callback: message 1 replaces
 * the list, message 2 replaces it and ends the pull-down, message 3 reports a failure and ends the
 * refresh, and the progress callback appends. These paths share the questionModels list, the page
 * counter and the adapter, which reads questionModels directly for every row.
 */
package com.ralbezo.inquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyFragment;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.me.CertificateInformationActivity;
import com.ralbezo.model.QuestionModel;
import com.ralbezo.util.TimeUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllQuestionsFragment extends MyFragment {
	private View rootView;
	private MyHandler myHandler;
	private MyListAdapter myListAdapter;
	
	/**
	 * The list the adapter draws from. Messages 1 and 2 replace it with a newly parsed list, while
	 * a pull-up appends to it.
	 */
	private List<QuestionModel> questionModels = new ArrayList();
	/**
	 * Holds the page that FinishRefresh parses on its background thread until onProgressUpdate
	 * appends it to questionModels.
	 */
	private List<QuestionModel> addQuestionModels = new ArrayList();
	
	private PullToRefreshListView pullToRefreshListView;
	
	private RelativeLayout relativeLayoutCertificate;
	
	/**
	 * Page number sent with every request. A first load or a pull-down resets it to 1, each
	 * pull-up raises it before the request, and a failed pull-up lowers it again. Example: after
	 * page 1 and two successful pull-ups it is 3; a failed third pull-up asks for 4 and then drops
	 * back to 3.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_all_questions, container, false);
		
		findView();
		initView();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void findView(){
		pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
		relativeLayoutCertificate = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutCertificate);
	}
	
	private void initView(){
		relativeLayoutCertificate.setOnClickListener(this);
		
		// The certificate state is read from the "user" preferences with an empty default, so a
		// missing value hides the banner; only "0" shows it.
		String state = (String) SharedPreferenceUtil.getParam(getActivity(), "certificate", "", "user");
		if("0".equals(state)){
			relativeLayoutCertificate.setVisibility(View.VISIBLE);
		}
		else{
			relativeLayoutCertificate.setVisibility(View.GONE);
		}
		
		// Resets paging so that the first request below asks for page 1.
		page = 1;
		
		myListAdapter = new MyListAdapter(getActivity());
		pullToRefreshListView.setAdapter(myListAdapter);
		// BOTH enables pulling the header to refresh and pulling the footer for the next page. The
		// two label proxies below set the text for each end separately.
		pullToRefreshListView.setMode(Mode.BOTH);
		ILoadingLayout startLabels = pullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down starts over from page 1. Its result arrives as message 2,
						// which replaces the list rather than appending to it.
						page = 1;
						new GetAllQuestionsRefreshThread().start();
						myListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up loads page + 1 in the AsyncTask, whose onPostExecute ends the
						// footer's refreshing state.
						new FinishRefresh().execute();
						myListAdapter.notifyDataSetChanged();
					}
				});
		pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The state is read again on every tap, so a value saved elsewhere takes effect
				// without rebuilding the view. "0" opens the certification popup, "1" opens a
				// screen for the question, "-1" and "-2" show a toast, and any other value does
				// nothing.
				String state = (String) SharedPreferenceUtil.getParam(getActivity(), "certificate", "", "user");
				if("0".equals(state)){
					showPopupWindow();
				}
				else if("1".equals(state)){
					// The position counts the header row that the pull-to-refresh list adds, so
					// list position n maps to questionModels index n - 1. Question types "0" and
					// "1" both open AnswerActivity, "2" opens VouchingReplyActivity, and any other
					// type opens nothing.
					if("0".equals(questionModels.get(position-1).getQttype())){
						Intent intent = new Intent(getActivity(),AnswerActivity.class);
						intent.putExtra("question_id", questionModels.get(position-1).getQuestion_id());
						startActivity(intent);
					}
					else if("1".equals(questionModels.get(position-1).getQttype())){
						Intent intent = new Intent(getActivity(),AnswerActivity.class);
						intent.putExtra("question_id", questionModels.get(position-1).getQuestion_id());
						startActivity(intent);
					}
					else if("2".equals(questionModels.get(position-1).getQttype())){
						Intent intent = new Intent(getActivity(),VouchingReplyActivity.class);
						intent.putExtra("question_id", questionModels.get(position-1).getQuestion_id());
						startActivity(intent);
					}
				}
				else if("-1".equals(state)){
					Toast.makeText(getActivity(), "您的认证信息正在认证中", Toast.LENGTH_SHORT).show();
				}
				else if("-2".equals(state)){
					Toast.makeText(getActivity(), "您上次提交的认证信息认证失败,请到我的资料重新认证", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The handler is created here on the UI thread, so its messages run there. It must exist
		// before the first thread below starts, because that thread sends to it.
		myHandler = new MyHandler();
		// First page load. Success arrives as message 1. A failure sends no message, so the list
		// stays empty and no toast appears.
		new GetAllQuestionsThread().start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The banner opens the popup anchored to itself. This variant starts certification for a
		// result, which lets onActivityResult hide the banner when that screen returns.
		case R.id.relativeLayoutCertificate:
			showPopupWindow(v);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes only from the banner's popup. RESULT_OK from that screen hides the
		// banner; this method does not change the stored state.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				relativeLayoutCertificate.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * PopupWindow
	 */
	private void showPopupWindow() {
		// 加载popupWindow的布局文件
		final View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_window_certificate, null);
		// The popup fills the screen, is focusable and is anchored to the list found through the
		// activity. Its certification button uses startActivity without a request code, so
		// returning from that screen never reaches case 1 of onActivityResult.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT, true);

		popupWindow.showAtLocation(
				(View) getActivity().findViewById(R.id.pullToRefreshListView),
				Gravity.CENTER, 0, 0);
		TextView textViewCancel = (TextView) contentView
				.findViewById(R.id.textViewCancel);
		TextView textViewToCertificate = (TextView) contentView
				.findViewById(R.id.textViewToCertificate);
		textViewCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		textViewToCertificate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CertificateInformationActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * PopupWindow
	 */
	private void showPopupWindow(View parent) {
		// 加载popupWindow的布局文件
		final View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_window_certificate, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT, true);

		popupWindow.showAtLocation(parent,
				Gravity.CENTER, 0, 0);
		TextView textViewCancel = (TextView) contentView
				.findViewById(R.id.textViewCancel);
		TextView textViewToCertificate = (TextView) contentView
				.findViewById(R.id.textViewToCertificate);
		textViewCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		textViewToCertificate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CertificateInformationActivity.class);
				// Request code 1 is the value onActivityResult checks before it hides the banner.
				startActivityForResult(intent, 1);
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Loads the current page once on a worker thread and passes the raw "datas" JSON text to the
	 * handler as message 1, which parses it on the UI thread. A code other than "100000", or any
	 * exception, sends no message.
	 */
	private class GetAllQuestionsThread extends Thread{
		@Override
		public void run() {
			try {
				//请求
				String url = "https://app.carquestions.example/dwzapi/index";
				JSONObject params = new JSONObject();
				// The user id comes from the "user" preferences and defaults to an empty string.
				// Brand and category are sent empty and type is sent as "1".
				params.put("user_id", SharedPreferenceUtil.getParam(getActivity(), "id", "", "user"));
				params.put("brand_id", "");
				params.put("type", "1");
				params.put("category", "");
				params.put("page", page);
				// This blocking POST is why the request runs off the UI thread. A response that is
				// not JSON, or that lacks "code", throws and is caught below.
				String resultStr = HttpRequest.sendPostRequest(url, params, "UTF-8");
				JSONObject resultJson = new JSONObject(resultStr);
				String code =  resultJson.getString("code");
				if("100000".equals(code)){
					Bundle bundle = new Bundle();
					bundle.putString("datas", resultJson.getString("datas"));
					Message message = new Message();
					message.what = 1;
					message.setData(bundle);
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
	
	/**
	 * Same request as GetAllQuestionsThread, but its result is sent as message 2 and a failure as
	 * message 3, so the handler also ends the pull-down indicator.
	 */
	private class GetAllQuestionsRefreshThread extends Thread{
		@Override
		public void run() {
			try {
				//请求
				String url = "https://app.carquestions.example/dwzapi/index";
				JSONObject params = new JSONObject();
				params.put("user_id", SharedPreferenceUtil.getParam(getActivity(), "id", "", "user"));
				params.put("brand_id", "");
				params.put("type", "1");
				params.put("category", "");
				params.put("page", page);
				String resultStr = HttpRequest.sendPostRequest(url, params, "UTF-8");
				JSONObject resultJson = new JSONObject(resultStr);
				String code =  resultJson.getString("code");
				if("100000".equals(code)){
					Bundle bundle = new Bundle();
					bundle.putString("datas", resultJson.getString("datas"));
					Message message = new Message();
					message.what = 2;
					message.setData(bundle);
					// Keeps the header visible for at least a second, on this thread, not the UI's.
					Thread.sleep(1000);
					myHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 3;
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				Message message = new Message();
				message.what = 3;
				myHandler.sendMessage(message);
				e.printStackTrace();
			}
			super.run();
		}
	}
	
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				//请求
				String url = "https://app.carquestions.example/dwzapi/index";
				JSONObject param = new JSONObject();
				param.put("user_id", SharedPreferenceUtil.getParam(getActivity(), "id", "", "user"));
				param.put("brand_id", "");
				param.put("type", "1");
				param.put("category", "");
				// The page is raised before the request, so a success leaves it at the page just
				// loaded. Both failure paths lower it again.
				param.put("page", ++page);
				String resultStr = HttpRequest.sendPostRequest(url, param, "UTF-8");
				JSONObject resultJson = new JSONObject(resultStr);
				String code =  resultJson.getString("code");
				// "datas" is read before the code is checked, so a response without it goes to the
				// catch block and is handled as a failure.
				String datas = resultJson.getString("datas");
				if("100000".equals(code)){
					Gson gson = new Gson();
					// The page is parsed here on the background thread but only stored.
					// publishProgress hands it to onProgressUpdate on the UI thread, where it is
					// appended.
					addQuestionModels = gson.fromJson(datas,new TypeToken<ArrayList<QuestionModel>>(){}.getType());
					publishProgress();
				}else{
					page--;
					Message message = new Message();
					message.what = 3;
					myHandler.sendMessage(message);
				}
				
				// This pause runs after both the success path and the code-mismatch path, so
				// onPostExecute and the end of the footer's refreshing state come a second later.
				Thread.sleep(1000);
			} catch (Exception e) {
				// the page asked for did not come, so the next pull-up asks for it again
				page--;
				Message message = new Message();
				message.what = 3;
				myHandler.sendMessage(message);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// the page is added on the UI thread, together with the adapter's notification
			questionModels.addAll(addQuestionModels);
			myListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs whether or not the load succeeded, so the footer's refreshing state ends in
			// every case.
			myListAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
		}
	}
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://加载数据
				// Message 1 replaces questionModels with a new list parsed from the first page, so
				// the adapter's next getCount sees the new size.
				String datas = msg.getData().getString("datas");
				Gson gson = new Gson();
				questionModels = gson.fromJson(datas,new TypeToken<ArrayList<QuestionModel>>(){}.getType());
				myListAdapter.notifyDataSetChanged();
				break;
			case 2://下拉刷新
				String datas1 = msg.getData().getString("datas");
				Gson gson1 = new Gson();
				// Same replacement as case 1. The pull-down header is closed only after the list
				// has been swapped.
				questionModels = gson1.fromJson(datas1,new TypeToken<ArrayList<QuestionModel>>(){}.getType());
				myListAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				break;
			// A load that failed: says so and ends the header's or footer's refreshing state.
			case 3:
				Toast.makeText(rootView.getContext(), "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				pullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Holds no data of its own: every method reads the fragment's questionModels field. Replacing
	 * or appending to that list and then calling notifyDataSetChanged is enough to redraw.
	 */
	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return questionModels.size();
		}

		@Override
		public Object getItem(int position) {
			return questionModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; nothing in this class relies on a stable id.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a new row and does not reuse convertView. Every GONE below
			// therefore starts from the layout's defaults, and nothing has to be made visible
			// again.
			View view = mInflater.inflate(R.layout.item_list_view_all_question, null);
			RoundImageView imageViewHead = (RoundImageView) view.findViewById(R.id.imageViewHead);
			ImageView imageViewQuestionType = (ImageView) view.findViewById(R.id.imageViewQuestionType);
			TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
			ImageView imageViewSex = (ImageView) view.findViewById(R.id.imageViewSex);
			TextView textViewCarName = (TextView) view.findViewById(R.id.textViewCarName);
			TextView textViewAddress = (TextView) view.findViewById(R.id.textViewAddress);
			TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);
			TextView textViewTime = (TextView) view.findViewById(R.id.textViewTime);
			ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView2);
			ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView3);
			ImageView imageView4 = (ImageView) view.findViewById(R.id.imageView4);
			
			ImageView imageViewWaitAnswer = (ImageView) view.findViewById(R.id.imageViewWaitAnswer);
			
			// Status "1" shows the adopted badge and "0" shows the waiting badge; any other status
			// keeps the layout's image.
			if("1".equals(questionModels.get(position).getStatus())){
				imageViewWaitAnswer.setImageResource(R.drawable.my_message_adopted);
			}else if("0".equals(questionModels.get(position).getStatus())){
				imageViewWaitAnswer.setImageResource(R.drawable.question_wait_answer);
			}
			
			textViewName.setText(questionModels.get(position).getName());
			// Image paths in the model are relative, so the server's base URL is put in front of
			// them before loading.
			ImageLoader.getInstance().displayImage(
					"https://app.carquestions.example/"
							+ questionModels.get(position)
									.getUserIcon(),
					imageViewHead);
			// Only "女" selects the woman icon; any other value, including null, shows the man
			// icon.
			if("女".equals(questionModels.get(position).getSex())){
				imageViewSex.setBackgroundResource(R.drawable.woman);
			}
			else{
				imageViewSex.setBackgroundResource(R.drawable.man);
			}

			// Type "0" hides the type icon, "1" and "2" select the reward or compare icon, and any
			// other value keeps the layout's image.
			if("0".equals(questionModels.get(position).getQttype())){
				imageViewQuestionType.setVisibility(View.GONE);
			}else if("1".equals(questionModels.get(position).getQttype())){
				imageViewQuestionType.setImageResource(R.drawable.question_reward);
			}else if("2".equals(questionModels.get(position).getQttype())){
				imageViewQuestionType.setImageResource(R.drawable.question_compare);
			}
			
			textViewAddress.setText(questionModels.get(position).getRegion_name());
			textViewCarName.setText(questionModels.get(position).getBrand_name());
			textViewContent.setText(questionModels.get(position).getContent());
			
			try {
				// The creation time is parsed as an int and passed to TimeUtil.getTimeDiffer. A
				// null value, or one that fails to parse, leaves the time text as the layout sets
				// it.
				if(questionModels.get(position).getTimecreated()!=null){
					textViewTime.setText(TimeUtil.getTimeDiffer(Integer.parseInt(questionModels.get(position).getTimecreated())));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Up to four thumbnails are shown, and these branches hide the slots beyond the file
			// count. Example: two files hide imageView3 and imageView4, and the loop below loads
			// files 0 and 1 into imageView1 and imageView2. With four or more files nothing is
			// hidden, and the fifth file onward is not shown.
			if (questionModels.get(position).getQtfiles().size() <= 0) {
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
			} else if (questionModels.get(position).getQtfiles().size() == 1) {
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
			} else if (questionModels.get(position).getQtfiles().size() == 2) {
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
			} else if (questionModels.get(position).getQtfiles().size() == 3) {
				imageView4.setVisibility(View.GONE);
			}
			
			for (int i = 0; i < questionModels.get(position).getQtfiles()
					.size(); i++) {
				// A null entry keeps its slot visible but loads no image into it.
				if (questionModels.get(position).getQtfiles().get(i) != null) {
					if (i == 0) {
						ImageLoader
								.getInstance()
								.displayImage(
										"https://app.carquestions.example/"
												+ questionModels
														.get(position)
														.getQtfiles().get(i),
										imageView1);
					} else if (i == 1) {
						ImageLoader
								.getInstance()
								.displayImage(
										"https://app.carquestions.example/"
												+ questionModels
														.get(position)
														.getQtfiles().get(i),
										imageView2);
					}
					if (i == 2) {
						ImageLoader
								.getInstance()
								.displayImage(
										"https://app.carquestions.example/"
												+ questionModels
														.get(position)
														.getQtfiles().get(i),
										imageView3);
					}
					if (i == 3) {
						ImageLoader
								.getInstance()
								.displayImage(
										"https://app.carquestions.example/"
												+ questionModels
														.get(position)
														.getQtfiles().get(i),
										imageView4);
					}
				}
			}

			// Each slot opens ImageScaleActivity with its file's relative path, without the base
			// URL added above. Listeners are attached even to hidden slots, and a GONE view cannot
			// be tapped.
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							ImageScaleActivity.class);
					intent.putExtra("imagePath", questionModels.get(position)
							.getQtfiles().get(0));
					startActivity(intent);
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							ImageScaleActivity.class);
					intent.putExtra("imagePath", questionModels.get(position)
							.getQtfiles().get(1));
					startActivity(intent);
				}
			});
			imageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							ImageScaleActivity.class);
					intent.putExtra("imagePath", questionModels.get(position)
							.getQtfiles().get(2));
					startActivity(intent);
				}
			});
			imageView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							ImageScaleActivity.class);
					intent.putExtra("imagePath", questionModels.get(position)
							.getQtfiles().get(3));
					startActivity(intent);
				}
			});

			return view;
		}
	}
}
