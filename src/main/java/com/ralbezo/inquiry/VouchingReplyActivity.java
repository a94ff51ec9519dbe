/*
 * Shows one inquiry and its replies. A worker thread posts the question_id, a type and the stored
 * user id, parses the reply with Gson, and passes the reply list to a Handler. The Handler fills
 * the header views, up to four attached images and the reply list. The fields vouchingReplyModel
 * and comments are shared: the thread replaces the model, and the Handler swaps comments before
 * notifying MyListAdapter, which reads the field on every call. Each reply row gets its own
 * TableAdapter over that reply's tables, and a load runs at creation and again on each onResume.
 */
package com.ralbezo.inquiry;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.VouchingReplyModel;
import com.ralbezo.model.VouchingReplyModel.Comment;
import com.ralbezo.model.VouchingReplyModel.Table;
import com.ralbezo.util.TimeUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.view.RoundImageView;
import com.ralbezo.utils.view.ScrollListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 询价回复界面
 */
public class VouchingReplyActivity extends MyActivity {
	private PullToRefreshListView pullToRefreshListView;
	private TableAdapter tableAdapter;
	private MyListAdapter myListAdapter;
	private ProgressBar progressBar;
	private ImageView imageViewBack, imageView1, imageView2, imageView3,
			imageView4, imageViewSex;
	private TextView textViewName, textViewCarName, textViewAddress,
			textViewContent, textViewMoneyNumber, textViewOk;
	/**
	 * Starts as an empty model so that textViewOk works before any load. Each load that passes the
	 * code check replaces it on the worker thread before the message is sent, so the Handler reads
	 * the new data.
	 */
	private VouchingReplyModel vouchingReplyModel = new VouchingReplyModel();
	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on that thread.
	 */
	private MyHandler myHandler = new MyHandler();
	private RoundImageView imageViewHeadPortrait;
	/**
	 * MyListAdapter counts and indexes this field directly, so assigning a new list and notifying
	 * is enough to show it.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Holds the table list of the reply row being bound. It is only read when the next
	 * TableAdapter is constructed.
	 */
	private ArrayList<Table> tables = new ArrayList<Table>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouching_reply);
		findView();
		initView();
	}

	private void findView() {
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewCarName = (TextView) findViewById(R.id.textViewCarName);
		textViewAddress = (TextView) findViewById(R.id.textViewAddress);
		textViewContent = (TextView) findViewById(R.id.textViewContent);
		textViewMoneyNumber = (TextView) findViewById(R.id.textViewMoneyNumber);
		textViewOk = (TextView) findViewById(R.id.textViewOk);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageViewSex = (ImageView) findViewById(R.id.imageViewSex);
		imageViewHeadPortrait = (RoundImageView) findViewById(R.id.imageViewHeadPortrait);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
	}

	private void initView() {
		imageViewBack.setOnClickListener(this);
		textViewOk.setOnClickListener(this);
		initListView();
		// Starts the first load after the list adapter exists, so the Handler's
		// notifyDataSetChanged call has an adapter to update.
		new QuestionAndAnswerThread().start();
	}

	/**
	 * Each return to the foreground starts a fresh load, for example after VouchingTableActivity
	 * closes.
	 */
	protected void onResume() {
		new QuestionAndAnswerThread().start();
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
			finish();
			break;
		// Opens the table screen for the question held by the currently loaded model, with request
		// code 1.
		case R.id.textViewOk:
			Intent intent = new Intent(VouchingReplyActivity.this,VouchingTableActivity.class);
			intent.putExtra("question_id", vouchingReplyModel.getQuestion_id());
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		// Hands the click on to MyActivity after the local cases have been handled.
		super.onClick(v);
	}

	/**
	 * Only a message with what == 1 does anything. It expects msg.obj to hold the ArrayList of
	 * Comment built by QuestionAndAnswerThread.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				textViewName.setText(vouchingReplyModel.getName());
				textViewAddress.setText(vouchingReplyModel.getRegion_name());
				textViewCarName.setText(vouchingReplyModel.getBrand_name());
				textViewContent.setText(vouchingReplyModel.getContent());
				// The reward is shown with the yuan suffix appended, so a reward of 50 reads as
				// "50元".
				textViewMoneyNumber.setText(vouchingReplyModel.getReward() + "元");
				// Any sex value other than the two compared here leaves imageViewSex with its
				// previous background.
				if("男".equals(vouchingReplyModel.getSex())) {
					imageViewSex.setBackgroundResource(R.drawable.man);
				} else if("女".equals(vouchingReplyModel.getSex())) {
					imageViewSex.setBackgroundResource(R.drawable.woman);
				}
				ImageLoader.getInstance().displayImage("https://app.inquiry-service.example/" + vouchingReplyModel.getUserIcon(), imageViewHeadPortrait);
				// Only four image slots exist. Slots past the file count are hidden, so with 2
				// files imageView1 and imageView2 stay visible. Files beyond the fourth are never
				// shown. A reload shows again the slots an earlier load hid.
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.VISIBLE);
				imageView4.setVisibility(View.VISIBLE);
				// Together with the following branches, this hides slots from the file count
				// upward. Three files hide only imageView4, and four or more hide none.
				if(vouchingReplyModel.getQtfiles().size() <= 0){
					imageView1.setVisibility(View.GONE);
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
					imageView4.setVisibility(View.GONE);
				} else if(vouchingReplyModel.getQtfiles().size() == 1){
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
					imageView4.setVisibility(View.GONE);
				} else if(vouchingReplyModel.getQtfiles().size() == 2){
					imageView3.setVisibility(View.GONE);
					imageView4.setVisibility(View.GONE);
				} else if(vouchingReplyModel.getQtfiles().size() == 3){
					imageView4.setVisibility(View.GONE);
				}
				for(int i = 0; i < vouchingReplyModel.getQtfiles().size(); i++) {
					// A null entry is skipped, so its slot stays visible and keeps whatever image
					// it showed before.
					if(vouchingReplyModel.getQtfiles().get(i)!= null) {
						if(i == 0) {
							ImageLoader.getInstance().displayImage("https://app.inquiry-service.example/" + vouchingReplyModel.getQtfiles().get(i), imageView1);
						} else if(i == 1) {
							ImageLoader.getInstance().displayImage("https://app.inquiry-service.example/" + vouchingReplyModel.getQtfiles().get(i), imageView2);
						}
						if(i == 2) {
							ImageLoader.getInstance().displayImage("https://app.inquiry-service.example/" + vouchingReplyModel.getQtfiles().get(i), imageView3);
						}
						if(i == 3) {
							ImageLoader.getInstance().displayImage("https://app.inquiry-service.example/" + vouchingReplyModel.getQtfiles().get(i), imageView4);
						}
					}
				}
				
				// Each slot opens the full-size viewer with the file at its own index. These
				// listeners are set again on every load; hidden slots cannot be tapped.
				imageView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(VouchingReplyActivity.this,ImageScaleActivity.class);
						intent2.putExtra("imagePath", vouchingReplyModel.getQtfiles().get(0));
						startActivity(intent2);
					}
				});
				
				imageView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(VouchingReplyActivity.this,ImageScaleActivity.class);
						intent2.putExtra("imagePath", vouchingReplyModel.getQtfiles().get(1));
						startActivity(intent2);
					}
				});
				
				imageView3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(VouchingReplyActivity.this,ImageScaleActivity.class);
						intent2.putExtra("imagePath", vouchingReplyModel.getQtfiles().get(2));
						startActivity(intent2);
					}
				});
				
				imageView4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(VouchingReplyActivity.this,ImageScaleActivity.class);
						intent2.putExtra("imagePath", vouchingReplyModel.getQtfiles().get(3));
						startActivity(intent2);
					}
				});
				// The cast relies on the TypeToken used in QuestionAndAnswerThread. The list is
				// swapped before notifying so that getCount and getView see the new replies.
				comments = (ArrayList<Comment>) msg.obj;
				myListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	private void initListView() {
		myListAdapter = new MyListAdapter(VouchingReplyActivity.this);
		pullToRefreshListView.setAdapter(myListAdapter);
		// DISABLED turns pulling off, so the labels and refresh listener below take effect only if
		// a mode that allows pulling is set.
		pullToRefreshListView.setMode(Mode.DISABLED);
		ILoadingLayout startLabels = pullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		ILoadingLayout endLabels = pullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull reloads no data here. FinishRefresh only ends the refresh
						// animation after its delay.
						new FinishRefresh().execute();
						myListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new FinishRefresh().execute();
						myListAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Runs the network call off the main thread. Any exception, including a network failure or a
	 * missing JSON key, is printed and no message is sent, so the screen keeps its earlier
	 * content.
	 */
	private class QuestionAndAnswerThread extends Thread {
		public void run() {
			try {
				String url = "https://app.inquiry-service.example/dwzapi/price_msg";
				// Reads the key "id" from the preference file "user", and falls back to an empty
				// string when no user id is stored.
				String id = (String) SharedPreferenceUtil.getParam(
						VouchingReplyActivity.this, "id", "", "user");
				JSONObject jsonObject = new JSONObject();
				if(VouchingReplyActivity.this.getIntent() != null){
					// If the extra is absent, put with a null value leaves the question_id key out
					// of the request.
					String question_id = VouchingReplyActivity.this.getIntent().getStringExtra("question_id");
					jsonObject.put("question_id", question_id);
				}
				jsonObject.put("type", "1");
				jsonObject.put("user_id", id);
				// The call blocks this worker thread until the response body arrives as a string.
				String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				// Only a response whose code matches this value updates the model. Any other code
				// ends the thread silently.
				if ("100000".equals(code)) {
					Gson gson = new Gson();
					// Gson maps the whole "datas" object onto VouchingReplyModel, which supplies
					// the header fields and qtfiles.
					vouchingReplyModel = gson.fromJson(datas, new TypeToken<VouchingReplyModel>(){}.getType());
					// Fails if "datas" is not a JSON object. The exception ends up in the catch
					// below, so nothing is shown.
					JSONObject jsonObject2 = new JSONObject(resultObject.getJSONObject("datas").toString());
					String questionsData = jsonObject2.getString("comments").toString();
					// The "datas" object is parsed twice. Gson fills the header model, then the
					// "comments" array is read again, for the comments field that MyListAdapter
					// counts and indexes (set on the UI thread).
					// This runs on a worker thread. All view updates go through myHandler, which
					// applies them on the thread that created the activity.
					Message message = new Message();
					message.obj = gson.fromJson(questionsData, new TypeToken<ArrayList<Comment>>(){}.getType());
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
	 * Waits on a background thread, then completes the pull-to-refresh on the main thread. Without
	 * onRefreshComplete the loading header would stay open.
	 */
	private class FinishRefresh extends
			AsyncTask<Void, Void, Void> {
		
		protected Void doInBackground(Void... params) {
			try {
				// Holds the refresh indicator for one second. An interrupt just ends the wait
				// early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			pullToRefreshListView.onRefreshComplete();
		}
	}
	
	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Reads the activity field on each call, so it reflects the latest list assigned by the
		 * Handler.
		 */
		public int getCount() {
			return comments.size();
		}

		public Object getItem(int position) {
			return comments.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one reply. The holder's views are looked up again for every position, and every
		 * text is reset, so a recycled row shows no stale reply text.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(
						R.layout.item_list_view_vouching_reply, null);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
	        holder.textViewName = (TextView) view.findViewById(R.id.textViewName);
	        holder.textViewTime = (TextView) view.findViewById(R.id.textViewTime);
	        holder.imageViewHead = (RoundImageView) view.findViewById(R.id.imageViewHead);
	        holder.textViewLevel = (TextView) view.findViewById(R.id.textViewLevel);
	        holder.textViewExperience = (TextView) view.findViewById(R.id.textViewExperience);
	        holder.textViewLike = (TextView) view.findViewById(R.id.textViewLike);
	        holder.imageViewAdoptIcon = (ImageView) view.findViewById(R.id.imageViewAdoptIcon);
	        holder.imageViewAdopt = (ImageView) view.findViewById(R.id.imageViewAdopt);
	        holder.imageViewReward = (ImageView) view.findViewById(R.id.imageViewReward);
	        holder.imageViewContinueAsk = (ImageView) view.findViewById(R.id.imageViewContinueAsk);
	        holder.linearLayoutAnswerLike = (LinearLayout) view.findViewById(R.id.linearLayoutAnswerLike);
	        holder.listView = (ScrollListView) view.findViewById(R.id.listView);
	        
	        holder.textViewName.setText(comments.get(position).getName());
	        holder.textViewLevel.setText(comments.get(position).getUtitle());
	        holder.textViewLike.setText("点赞" + comments.get(position).getZan_num());
	        holder.textViewExperience.setText(comments.get(position).getBrand_name() + "维修经验" + comments.get(position).getWorktime() + "年");
	        try {
		        // timecreated is parsed as an int and turned into a relative time. If parsing
		        // fails, the row keeps the time text of the recycled view.
		        holder.textViewTime.setText(TimeUtil.getTimeDiffer(Integer.parseInt(comments.get(position).getTimecreated())));
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        // Any status other than "0" or "1" leaves imageViewAdopt as the recycled view had it.
	        if("0".equals(comments.get(position).getStatus())) {
	        	holder.imageViewAdopt.setVisibility(View.GONE);
	        } else if("1".equals(comments.get(position).getStatus())) {
	        	holder.imageViewAdopt.setVisibility(View.VISIBLE);
	        }
	        ImageLoader.getInstance().displayImage("https://app.inquiry-service.example/" + comments.get(position).getUserIcon(), holder.imageViewHead);
	        
	        // Each TableAdapter keeps the list that the tables field holds when it is created:
	        // this comment's list.
	        tables = comments.get(position).getTables();
	        // A new nested adapter is built on every bind, with a snapshot of the tables reference
	        // set on the line above.
	        tableAdapter = new TableAdapter(VouchingReplyActivity.this);
	        holder.listView.setAdapter(tableAdapter);
			return view;
		}
		
		class ViewHolder {
			ImageView imageViewAdoptIcon, imageViewAdopt, imageViewReward, imageViewContinueAsk;
	        LinearLayout linearLayoutAnswerLike;
	        RoundImageView imageViewHead;
	        TextView textViewName, textViewTime, textViewLevel, textViewExperience, textViewLike;
	        ScrollListView listView;
		}
	}
	
	private class TableAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * This initializer runs at construction time, so each instance keeps the outer list as it
		 * was then, even when later rows reassign the field.
		 */
		private ArrayList<Table> tables = VouchingReplyActivity.this.tables;

		public TableAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return tables.size();
		}

		public Object getItem(int position) {
			return tables.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// Head, body and foot rows have their own layouts, so a row is only handed a recycled view
		// of its own kind.
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Maps tbtype "2" to 1 and "3" to 2, and anything else, including "1", to 0. This agrees
		 * with the layout choice in getView, so recycled views match their rows.
		 */
		public int getItemViewType(int position) {
			if("2".equals(tables.get(position).getTbtype())) {
				return 1;
			} else if("3".equals(tables.get(position).getTbtype())) {
				return 2;
			}
			return 0;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			TableHolder holder;
			if (view == null) {
				holder = new TableHolder();
				// The row layout is chosen from tbtype when a new view is inflated; a recycled view
				// has the same kind (getItemViewType). Type 1 uses the head layout, 2 a body row,
				// 3 the foot layout, and anything else falls back to the head layout.
				if("1".equals(tables.get(position).getTbtype())) {
					view = mInflater.inflate(
							R.layout.item_list_view_table_head, null);
				}else if("2".equals(tables.get(position).getTbtype())) {
					view = mInflater.inflate(
							R.layout.item_list_view_table, null);
					
				}else if("3".equals(tables.get(position).getTbtype())) {
					view = mInflater.inflate(
							R.layout.item_list_view_table_foot, null);
				} else {
					view = mInflater.inflate(
							R.layout.item_list_view_table_head, null);
				}
				view.setTag(holder);
			} else {
				holder = (TableHolder) view.getTag();
			}
	        holder.textViewServiceItem = (TextView) view.findViewById(R.id.textViewServiceItem);
	        holder.textViewWorkExpense = (TextView) view.findViewById(R.id.textViewWorkExpense);
	        holder.textViewMaterial = (TextView) view.findViewById(R.id.textViewMaterial);
	        // Head and body rows show name, labor and price in the same three columns.
	        if("1".equals(tables.get(position).getTbtype())) {
	        	holder.textViewServiceItem.setText(tables.get(position).getName());
		        holder.textViewWorkExpense.setText(tables.get(position).getLabor());
		        holder.textViewMaterial.setText(tables.get(position).getPrice());
	        } else if("2".equals(tables.get(position).getTbtype())) {
	        	holder.textViewServiceItem.setText(tables.get(position).getName());
		        holder.textViewWorkExpense.setText(tables.get(position).getLabor());
		        holder.textViewMaterial.setText(tables.get(position).getPrice());
	        } else if("3".equals(tables.get(position).getTbtype())) {
		        holder.textViewWorkExpense.setText(tables.get(position).getCount());
	        }
	        return view;
		}
		
		class TableHolder {
	        TextView textViewServiceItem, textViewWorkExpense, textViewMaterial;
		}
	}
}
