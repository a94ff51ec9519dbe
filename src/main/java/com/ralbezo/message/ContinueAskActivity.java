/*
 * Shows the conversation under one answer to a question and lets the user add replies. On
 * creation, the ids and the other party's name are read from the launching Intent, and
 * ContinueAskThread loads the conversation, passing the raw "datas" text to MyHandler, which
 * parses it on the main thread and scrolls to the bottom. Sending trims the input and starts
 * CommitAskThread. That thread always sends one message to the handler: 2 when the server accepted
 * the reply, which clears the input and reloads the whole conversation, and 3 otherwise, which
 * shows a failure toast.
 */
package com.ralbezo.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.MessageModel;
import com.ralbezo.util.TimeUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.network.HttpUrl;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 继续咨询：一条回答下与提问者的对话，可以继续回复
 */
public class ContinueAskActivity extends MyActivity {

	private ImageView imageViewBack;
	private TextView textViewTitle, textViewSend;
	private ListView listView;
	private EditText editTextContent;

	private MyListAdapter myListAdapter;
	/**
	 * Starts empty so the list shows no rows until the first reply is parsed; MyHandler replaces
	 * the whole list on each load.
	 */
	private ArrayList<MessageModel> messageModels = new ArrayList<MessageModel>();

	/**
	 * The two question ids come from the Intent that opened the screen and are sent with both the
	 * load and the reply requests. userId is the stored own id, which also decides which side each
	 * message is drawn on.
	 */
	private String questionCommentId, questionId, userId;

	private MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_continue_ask);
		findView();
		initView();
	}

	private void findView() {
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewSend = (TextView) findViewById(R.id.textViewSend);
		listView = (ListView) findViewById(R.id.listView);
		editTextContent = (EditText) findViewById(R.id.editTextContent);
	}

	private void initView() {
		questionCommentId = getIntent().getStringExtra("question_comment_id");
		questionId = getIntent().getStringExtra("question_id");
		userId = (String) SharedPreferenceUtil.getParam(this, "id", "", "user");
		textViewTitle.setText(getIntent().getStringExtra("userName"));

		imageViewBack.setOnClickListener(this);
		textViewSend.setOnClickListener(this);

		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		new ContinueAskThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
			finish();
			break;
		case R.id.textViewSend:
			String content = editTextContent.getText().toString().trim();
			// Whitespace-only input trims to "", so it is refused with a toast instead of being
			// sent.
			if ("".equals(content)) {
				Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Each tap starts a new thread with the text as it is now; the input is cleared
				// only once the server has accepted the reply.
				new CommitAskThread(content).start();
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messageModels.size();
		}

		@Override
		public Object getItem(int position) {
			return messageModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated fresh on every call, with convertView ignored, because two
			// different layouts are used and a recycled row could have the wrong side.
			MessageModel messageModel = messageModels.get(position);
			// 自己的回复在右边，提问者的在左边
			if (userId.equals(messageModel.getUser_id())) {
				convertView = mInflater.inflate(R.layout.item_list_view_to, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_list_view_from, null);
			}
			ImageView imageViewHead = (ImageView) convertView.findViewById(R.id.imageViewHead);
			TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
			TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);

			ImageLoader.getInstance().displayImage(HttpUrl.TEST_URL + messageModel.getUserIcon(), imageViewHead);
			textViewContent.setText(messageModel.getContent());
			try {
				// timecreated must be an integer string. When it fails to parse, the exception is
				// caught and the time view keeps the layout's default text, while the rest of the
				// row still shows.
				textViewTime.setText(TimeUtil.getTimeDiffer(Integer.parseInt(messageModel.getTimecreated())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Gson gson = new Gson();
				// Parsing runs on the main thread, from the raw string the worker put in the
				// Bundle, and replaces messageModels before the adapter is notified.
				messageModels = gson.fromJson(msg.getData().getString("datas"), new TypeToken<ArrayList<MessageModel>>() {
				}.getType());
				myListAdapter.notifyDataSetChanged();
				// Jumps to the last row so the newest message is in view after each load.
				listView.setSelection(messageModels.size() - 1);
				break;
			case 2:
				editTextContent.setText("");
				// After a reply is accepted, the whole conversation is fetched again rather than
				// the sent message being appended locally, so the list shows the server's copy
				// with its time.
				new ContinueAskThread().start();
				break;
			case 3:
				Toast.makeText(ContinueAskActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	// 获取对话记录
	private class ContinueAskThread extends Thread {
		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", userId);
				jsonObject.put("type", "1");
				jsonObject.put("question_comment_id", questionCommentId);
				jsonObject.put("question_id", questionId);
				String result = HttpRequest.sendPostRequest(HttpUrl.CONTINUE_ASK, jsonObject, "UTF-8");

				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				if ("100000".equals(code)) {
					// Only the unparsed "datas" text crosses threads, carried in the message's
					// Bundle.
					Bundle localData = new Bundle();
					localData.putString("datas", resultObject.getString("datas"));
					Message message = new Message();
					message.what = 1;
					message.setData(localData);
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	// 提交回复
	private class CommitAskThread extends Thread {
		private String content;

		public CommitAskThread(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			Message message = new Message();
			// Defaults to failure, so an exception, a bad reply or any code other than "100000"
			// all end in the "回复失败" toast.
			message.what = 3;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", userId);
				jsonObject.put("type", "1");
				jsonObject.put("question_comment_id", questionCommentId);
				jsonObject.put("question_id", questionId);
				jsonObject.put("content", content);
				String result = HttpRequest.sendPostRequest(HttpUrl.COMMIT_ASK, jsonObject, "UTF-8");

				JSONObject resultObject = new JSONObject(result);
				if ("100000".equals(resultObject.getString("code"))) {
					message.what = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after the try block, so exactly one message reaches the handler per submit,
			// whatever happened.
			myHandler.sendMessage(message);
			super.run();
		}
	}
}
