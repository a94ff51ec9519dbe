/*
 * Shows one question with its answers and lets the user post an answer. QuestionThread posts
 * question_id, type "1" and the stored user id off the main thread, and passes the parsed model to
 * MyHandler as what 1. MyHandler then fills the header views, up to four picture slots and the
 * answer list. Sending starts CommitCommentThread, whose outcome comes back as what 2 or 3. On
 * success the question is fetched again so the new answer appears. All view changes happen in
 * MyHandler; the threads only build requests and post messages.
 */
package com.ralbezo.inquiry;

import android.content.Context;
import android.content.Intent;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.VouchingReplyModel;
import com.ralbezo.model.VouchingReplyModel.Comment;
import com.ralbezo.util.TimeUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.network.HttpUrl;
import com.ralbezo.utils.view.RoundImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 回答问题界面: the question of the extra "question_id" with the answers given so far, and a box
 * to send an answer.
 */
public class AnswerActivity extends MyActivity {
	private ImageView imageViewBack, imageViewSex;
	/**
	 * The four picture slots, in order. The handler fills slot i with the i-th file of the
	 * question.
	 */
	private ImageView[] imageViews;
	private RoundImageView imageViewHeadPortrait;
	private TextView textViewName, textViewCarName, textViewAddress,
			textViewContent, textViewSend;
	private EditText editTextContent;
	private ListView listView;
	private MyListAdapter myListAdapter;
	/**
	 * Replaced as a whole by each successful load.
	 */
	private VouchingReplyModel vouchingReplyModel = new VouchingReplyModel();
	/**
	 * The adapter reads this field at call time, so the handler assigns a new list and then calls
	 * notifyDataSetChanged to refresh. It starts empty, so getCount is 0 before the first load.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Created when the activity is constructed on the main thread, so its handleMessage also runs
	 * there. That is what lets the worker threads change views through it.
	 */
	private MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		findView();
		initView();
	}

	private void findView() {
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewSex = (ImageView) findViewById(R.id.imageViewSex);
		imageViewHeadPortrait = (RoundImageView) findViewById(R.id.imageViewHeadPortrait);
		imageViews = new ImageView[] { (ImageView) findViewById(R.id.imageView1),
				(ImageView) findViewById(R.id.imageView2),
				(ImageView) findViewById(R.id.imageView3),
				(ImageView) findViewById(R.id.imageView4) };
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewCarName = (TextView) findViewById(R.id.textViewCarName);
		textViewAddress = (TextView) findViewById(R.id.textViewAddress);
		textViewContent = (TextView) findViewById(R.id.textViewContent);
		textViewSend = (TextView) findViewById(R.id.textViewSend);
		editTextContent = (EditText) findViewById(R.id.editTextContent);
		listView = (ListView) findViewById(R.id.listView);
	}

	private void initView() {
		imageViewBack.setOnClickListener(this);
		textViewSend.setOnClickListener(this);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		// Starts the first load. Until it returns, the list is empty and the header views keep
		// their layout defaults.
		new QuestionThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
			finish();
			break;
		case R.id.textViewSend:
			// Trimmed, so an answer made only of spaces is rejected as empty.
			String content = editTextContent.getText().toString().trim();
			if ("".equals(content)) {
				Toast.makeText(AnswerActivity.this, "回答内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Blocks repeat taps until the reply comes back.
			textViewSend.setClickable(false);
			new CommitCommentThread(content).start();
			break;
		default:
			break;
		}
		// The base handler is called for every view, after the local cases.
		super.onClick(v);
	}

	/** 1: the question and its answers arrived (msg.obj); 2: the answer was saved; 3: it was not. */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the model built by QuestionThread.
				vouchingReplyModel = (VouchingReplyModel) msg.obj;
				// Never null here, because QuestionThread sends what 1 only when getComments() is
				// non-null.
				comments = vouchingReplyModel.getComments();
				textViewName.setText(vouchingReplyModel.getName());
				textViewCarName.setText(vouchingReplyModel.getBrand_name());
				textViewAddress.setText(vouchingReplyModel.getRegion_name());
				textViewContent.setText(vouchingReplyModel.getContent());
				// Any value other than "男" or "女" leaves the sex icon unchanged.
				if ("男".equals(vouchingReplyModel.getSex())) {
					imageViewSex.setBackgroundResource(R.drawable.man);
				} else if ("女".equals(vouchingReplyModel.getSex())) {
					imageViewSex.setBackgroundResource(R.drawable.woman);
				}
				// Paths from the server are relative, so HttpUrl.TEST_URL is prefixed before
				// loading.
				ImageLoader.getInstance().displayImage(HttpUrl.TEST_URL + vouchingReplyModel.getUserIcon(), imageViewHeadPortrait);
				// Four slots: the first files fill them, the slots past the file count are hidden.
				for (int i = 0; i < imageViews.length; i++) {
					// Example: with three files, slots 0 to 2 are shown and only slot 3 is hidden.
					if (i >= vouchingReplyModel.getQtfiles().size()) {
						imageViews[i].setVisibility(View.GONE);
						continue;
					}
					// Declared final so the click listener captures this slot's path. It is passed
					// on still relative, and ImageScaleActivity adds the prefix.
					final String path = vouchingReplyModel.getQtfiles().get(i);
					imageViews[i].setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(HttpUrl.TEST_URL + path, imageViews[i]);
					// The listener is set again on every load, so after a reload each slot opens
					// its current picture.
					imageViews[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AnswerActivity.this, ImageScaleActivity.class);
							intent.putExtra("imagePath", path);
							startActivity(intent);
						}
					});
				}
				myListAdapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(AnswerActivity.this, "回答成功", Toast.LENGTH_SHORT).show();
				editTextContent.setText("");
				// Re-enables sending that was turned off in onClick.
				textViewSend.setClickable(true);
				// Fetches the question again so that the newly saved answer shows in the list.
				new QuestionThread().start();
				break;
			case 3:
				// On failure the typed text stays in the box, so the user can tap send again.
				textViewSend.setClickable(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/** 获取问题详情 */
	private class QuestionThread extends Thread {
		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				// The question id is read from the launch intent on every run, including the
				// reload after an answer.
				jsonObject.put("question_id", getIntent().getStringExtra("question_id"));
				jsonObject.put("type", "1");
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(AnswerActivity.this, "id", "", "user"));
				String result = HttpRequest.sendPostRequest(HttpUrl.QUESTION_DETAIL, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				// Any other code or an error leaves the screen as it was.
				if ("100000".equals(code)) {
					VouchingReplyModel model = new Gson().fromJson(datas, VouchingReplyModel.class);
					// A response that has no comments is dropped, and nothing is posted to the
					// handler.
					if (model.getComments() != null) {
						Message message = new Message();
						message.what = 1;
						message.obj = model;
						myHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/** 提交回答 */
	private class CommitCommentThread extends Thread {
		private String content;

		CommitCommentThread(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			// Starts as 3, so any failure, including an exception, still re-enables the send
			// button. Only the code "100000" changes it to 2.
			Message message = new Message();
			message.what = 3;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(AnswerActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				jsonObject.put("question_id", getIntent().getStringExtra("question_id"));
				jsonObject.put("content", content);
				String result = HttpRequest.sendPostRequest(HttpUrl.CommitComment, jsonObject, "UTF-8");
				if ("100000".equals(new JSONObject(result).getString("code"))) {
					message.what = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent exactly once on every path, so the send button never stays disabled.
			myHandler.sendMessage(message);
			super.run();
		}
	}

	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer comments field, so it follows the list most recently set by the
			// handler.
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView.
			View view = mInflater.inflate(R.layout.item_list_view_answer, null);
			RoundImageView imageViewHead = (RoundImageView) view.findViewById(R.id.imageViewHead);
			TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
			TextView textViewLevel = (TextView) view.findViewById(R.id.textViewLevel);
			TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);
			TextView textViewTime = (TextView) view.findViewById(R.id.textViewTime);
			ImageView imageViewAdopt = (ImageView) view.findViewById(R.id.imageViewAdopt);
			Comment comment = comments.get(position);
			ImageLoader.getInstance().displayImage(HttpUrl.TEST_URL + comment.getUserIcon(), imageViewHead);
			textViewName.setText(comment.getName());
			textViewLevel.setText(comment.getUtitle());
			textViewContent.setText(comment.getContent());
			// timecreated is parsed as an int for TimeUtil. If parsing fails, the time view keeps
			// its layout text and the row is still shown.
			try {
				textViewTime.setText(TimeUtil.getTimeDiffer(Integer.parseInt(comment.getTimecreated())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// "1": the asker adopted this answer.
			imageViewAdopt.setVisibility("1".equals(comment.getStatus()) ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
