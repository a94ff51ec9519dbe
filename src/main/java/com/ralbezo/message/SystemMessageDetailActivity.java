/*
 * Shows one category of messages as a pull-to-refresh list. On creation a worker thread posts the
 * user id and the category from the launching intent's "type" extra, parses the returned "datas"
 * array with Gson and hands the list to a Handler. On the main thread that Handler swaps the list
 * into the field the adapter reads and notifies the adapter. Pulling in either direction runs an
 * AsyncTask with an empty background step whose completion re-notifies the adapter and ends the
 * refresh indicator; no new request is sent.
 */
package com.ralbezo.message;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.SystemMessageDetailModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class SystemMessageDetailActivity extends MyActivity {
	
	private ImageView imageViewBack;
	
	private MyListAdapter myListAdapter;
	private PullToRefreshListView pullToRefreshListView;
	
	/**
	 * Backing list for the adapter, empty until a response arrives so the list shows zero rows.
	 * Apart from this initializer it is assigned only in the main-thread handler, so getCount and
	 * getView read a reference set on the UI thread.
	 */
	private ArrayList<SystemMessageDetailModel> systemMessageDetailModels 
			= new ArrayList<SystemMessageDetailModel>();
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * messages sent from the worker thread run where views may be touched.
	 */
	private MyHandler myHandler = new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message_detail);
		findView();
		initView();
	}
	
	private void findView(){
		imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
	}

	private void initView() {
		// The activity handles its own clicks: onClick finishes on the back image and passes every
		// click on to the superclass.
		imageViewBack.setOnClickListener(this);
		
		myListAdapter = new MyListAdapter(this);
		pullToRefreshListView.setAdapter(myListAdapter);
		// BOTH enables pull-down and pull-up; each gets its own labels below.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉刷新文本
		ILoadingLayout startLabels = pullToRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		// 设置上拉刷新文本
		ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

		// 设置刷新监听
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新操作
				new FinishRefresh().execute();
				myListAdapter.notifyDataSetChanged();
			}

			// 上拉刷新操作
			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				new FinishRefresh().execute();
				myListAdapter.notifyDataSetChanged();
			}
		});
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		// The only request is started here, after the adapter is attached, so the handler's notify
		// reaches a list that is already bound.
		new SystemMessageDetailThread().start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	private class MyListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}		
		
		@Override
		public int getCount() {
			return systemMessageDetailModels.size();
		}

		@Override
		public Object getItem(int position) {
			return systemMessageDetailModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a row is inflated and tagged with a new holder only when
			// convertView is null; otherwise the holder is read back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_view_system_message_detail,null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
			viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
						
			viewHolder.textViewContent.setText(systemMessageDetailModels.get(position).getContent());
			viewHolder.textViewTime.setText(systemMessageDetailModels.get(position).getTimedate());

			return convertView;
		}
		
		class ViewHolder {
			TextView textViewContent, textViewTime;
		}  
	}

	private class SystemMessageDetailThread extends Thread{
		@Override
		public void run() {
			try {
				String url = "https://api.example/dwzapi/news_list";
				JSONObject jsonObject = new JSONObject();
				// user_id is read from the "user" preferences under key "id", with "" as the
				// default. category is the intent's "type" extra, which is "0" or "1" when
				// SystemMessageFragment starts this screen.
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(SystemMessageDetailActivity.this, "id","","user"));
				jsonObject.put("type", "1");
				jsonObject.put("category", getIntent().getStringExtra("type"));
				
				String result = HttpRequest.sendPostRequest(url, jsonObject,"UTF-8");
				
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				// Any other code leaves the list untouched. getString throws if "code" or "datas"
				// is missing, and the catch only prints the exception.
				if ("100000".equals(code)) {
					Gson gson = new Gson();
					Message message = new Message();
					// the list is replaced on the main thread, where the adapter is notified
					message.obj = gson.fromJson(datas, new TypeToken<ArrayList<SystemMessageDetailModel>>() {
					}.getType());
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
				// The reference is replaced rather than merged into, so the adapter shows exactly
				// the rows of this response.
				systemMessageDetailModels = (ArrayList<SystemMessageDetailModel>) msg.obj;
				myListAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * With nothing to do in the background, onPostExecute runs on the main thread soon after
	 * execute. onRefreshComplete has to be called there, or the pull indicator stays visible.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> { 
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			myListAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
		}
	}
}
