/*
 * Lets the user build a table of service rows, each with a name, a labor figure and a price. It
 * shows a running sum of all labor and price figures and posts the table to a server. Rows live in
 * tableModels, which the adapter displays and which the row edit boxes write back into through
 * text watchers. Tapping OK checks the rows, shows a spinner and starts CommitTableThread. The
 * thread reports the outcome to MyHandler on the main thread, which either finishes the activity
 * with RESULT_OK or turns OK back on.
 */
package com.ralbezo.inquiry;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.TableModel;
import com.ralbezo.util.LogUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.view.ScrollListView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VouchingTableActivity extends MyActivity {

	private TextView textViewCount;
	private TextView textViewOk;
	private ImageView imageViewBack;
	private ScrollListView listView;
	private LinearLayout linearLayoutMinus;
	private LinearLayout linearLayoutAdd;
	private TableAdapter tableAdapter;
	/**
	 * The single store of rows: the adapter reads it for display, the watchers write edits into
	 * it, the minus and add buttons shrink and grow it, and the submit thread serialises it.
	 */
	private ArrayList<TableModel> tableModels = new ArrayList<TableModel>();
	private ProgressBar progressBar;
	private RelativeLayout relativeLayout;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage may touch views.
	 */
	private MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouching_table);
		findView();
		initView();
	}

	/**
	 * 找到控件
	 */
	private void findView() {
		textViewCount = (TextView) findViewById(R.id.textViewWorkExpense);
		textViewOk = (TextView) findViewById(R.id.textViewOk);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		listView = (ScrollListView) findViewById(R.id.listView);
		linearLayoutMinus = (LinearLayout) findViewById(R.id.linearLayoutMinus);
		linearLayoutAdd = (LinearLayout) findViewById(R.id.linearLayoutAdd);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		textViewOk.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		linearLayoutMinus.setOnClickListener(this);
		linearLayoutAdd.setOnClickListener(this);
		tableAdapter = new TableAdapter(this);
		View headView = getLayoutInflater().inflate(
				R.layout.item_list_view_table_head, null);
		// Passing false makes the header unselectable; adapter positions still start at 0 for the
		// first row, so a watcher's position indexes tableModels directly.
		listView.addHeaderView(headView, null, false);
		listView.setAdapter(tableAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewOk:
			// Rows are checked in order, and the loop stops at the first row with an empty name,
			// labor or price, showing one toast. Only the last row, reached after every earlier
			// row has passed, leads to the submit branch. Example: with three rows where the
			// second has an empty price, the loop breaks at index 1 and nothing is sent.
			if (tableModels.size() > 0) {
				for (int i = 0; i < tableModels.size(); i++) {
					if ("".equals(tableModels.get(i).getName())) {
						Toast.makeText(VouchingTableActivity.this, "您还有项目未填写完整~",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if ("".equals(tableModels.get(i).getLabor())) {
						Toast.makeText(VouchingTableActivity.this, "您还有项目未填写完整~",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if ("".equals(tableModels.get(i).getPrice())) {
						Toast.makeText(VouchingTableActivity.this, "您还有项目未填写完整~",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (i == tableModels.size() - 1) {
						relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
						progressBar = new ProgressBar(this);
						progressBar.setIndeterminateDrawable(getResources()
								.getDrawable(
										R.drawable.progress_bar));
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								200, 200);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
								RelativeLayout.TRUE);
						progressBar.setLayoutParams(layoutParams);
						relativeLayout.addView(progressBar);
						// Disabled so further taps cannot start a second upload; MyHandler turns
						// it back on for every outcome.
						textViewOk.setClickable(false);
						new CommitTableThread().start();
						// Returning here skips handing the click to the base class below.
						return;
					}
				}
			} else {
				Toast.makeText(VouchingTableActivity.this, "您还未填写项目~",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imageViewBack:
			finish();
			break;
		case R.id.linearLayoutMinus:
			if (tableModels.size() > 0) {
				// Removes only the last row; on an empty list nothing is removed and the total is
				// recomputed as 0.
				tableModels.remove(tableModels.size() - 1);
			}
			// Sums labor and price over every remaining row, skipping blank fields. Example: rows
			// (labor "30", price "12") and (labor "5", price "") give 30 + 12 + 5 = 47.
			int total = 0;
			try {
				for (int i = 0; i < tableModels.size(); i++) {
					if (!"".equals(tableModels.get(i).getLabor().trim())) {
						total = total
								+ Integer.parseInt(tableModels.get(i).getLabor().trim());
					}
					if (!"".equals(tableModels.get(i).getPrice().trim())) {
						total = total
								+ Integer.parseInt(tableModels.get(i).getPrice().trim());
					}

				}
				textViewCount.setText(total + "");
			} catch (NumberFormatException e) {
				// a figure too long for an int: logged, and the total is left as it was
				e.printStackTrace();
			}
			tableAdapter.notifyDataSetChanged();
			break;
		case R.id.linearLayoutAdd:
			TableModel tableModel = new TableModel();
			tableModels.add(tableModel);
			// Makes the list rebuild its views, including a blank one for the appended row.
			tableAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Every click, including back, minus and add, is also passed to MyActivity's onClick; only
		// the path that starts a submit returns before this.
		super.onClick(v);
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes come from CommitTableThread: 1 means accepted, 2 means the server answered
			// with its already-evaluated code, and 3 covers any other code and any exception.
			// progressBar is set here, because it is created before the thread starts.
			switch (msg.what) {
			case 1:
				Toast.makeText(VouchingTableActivity.this, "提交核单成功",
						Toast.LENGTH_SHORT).show();
				textViewOk.setClickable(true);
				progressBar.setVisibility(View.GONE);
				// Tells a caller that started this activity for a result that the table was
				// stored.
				setResult(RESULT_OK);
				VouchingTableActivity.this.finish();
				break;
			case 2:
				Toast.makeText(VouchingTableActivity.this, "亲您已对该问题进行核单评价~",
						Toast.LENGTH_SHORT).show();
				textViewOk.setClickable(true);
				progressBar.setVisibility(View.GONE);
				break;
			case 3:
				Toast.makeText(VouchingTableActivity.this, "提交核单失败",
						Toast.LENGTH_SHORT).show();
				textViewOk.setClickable(true);
				progressBar.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 提交核单
	 */
	private class CommitTableThread extends Thread {
		@Override
		public void run() {
			String response = null;
			try {
				JSONObject jsonObject;
				String url = "https://app.example/dwzapi/get_price_table";
				LogUtil.d("xy", url);
				jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(
						VouchingTableActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				// The question id is read from the string extra of the Intent that launched this
				// activity.
				jsonObject.put("question_id",
						VouchingTableActivity.this.getIntent().getStringExtra("question_id"));
				JSONArray array = new JSONArray();
				for (int i = 0; i < tableModels.size(); i++) {
					JSONObject object = new JSONObject();
					// Only the name is URL-encoded as UTF-8; labor and price are sent as trimmed
					// text.
					object.put("name", URLEncoder.encode(tableModels.get(i)
							.getName(), "UTF-8"));
					object.put("labor", tableModels.get(i).getLabor().trim()
							+ "");
					object.put("price", tableModels.get(i).getPrice().trim()
							+ "");
					array.put(object);
				}
				// The array is stored as its JSON text, so the table field holds a string
				// containing JSON rather than a nested array.
				jsonObject.put("table", array.toString());
				LogUtil.d("xy", jsonObject.toString());
				response = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				LogUtil.d("xy", response);
				JSONObject object = new JSONObject(response);
				// getString throws if code or datas is missing, which lands in the catch and
				// reports failure; datas is read only for that check.
				String code = object.getString("code");
				object.getString("datas");
				// "100000" maps to message 1 and "200012" to message 2; any other code becomes 3.
				if ("100000".equals(code)) {
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				} else if ("200012".equals(code)) {
					Message message = new Message();
					message.what = 2;
					myHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 3;
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				// Every failure, whether network, parsing or encoding, reaches the user as a
				// failed submission.
				Message message = new Message();
				message.what = 3;
				myHandler.sendMessage(message);
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Shows one editable row per entry in tableModels and keeps the model and the running total in
	 * step with typing.
	 */
	private class TableAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TableAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return tableModels.size();
		}

		@Override
		public Object getItem(int position) {
			return tableModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Appending "" turns a null field into the text "null" instead of failing.
			final String title = tableModels.get(position).getName() + "";
			String labor = tableModels.get(position).getLabor() + "";
			String price = tableModels.get(position).getPrice() + "";

			// A new row view is inflated on every call and convertView is never reused, so each
			// view carries only its own three watchers.
			View inflateView = mInflater.inflate(R.layout.item_list_view_table,
					null);
			EditText textViewServiceItem = (EditText) inflateView
					.findViewById(R.id.textViewServiceItem);
			EditText textViewWorkExpense = (EditText) inflateView
					.findViewById(R.id.textViewWorkExpense);
			EditText textViewMaterial = (EditText) inflateView
					.findViewById(R.id.textViewMaterial);
			// The texts are set before the watchers are attached, so filling the boxes does not
			// write back into the model or recompute the total.
			textViewServiceItem.setText(title);
			textViewWorkExpense.setText(labor);
			textViewMaterial.setText(price);

			textViewServiceItem.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each change stores the box's whole current text in the row captured by
					// position.
					tableModels.get(position).setName(s.toString());
				}
			});

			textViewWorkExpense.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					tableModels.get(position).setLabor(s.toString());

					// The sum is recomputed from scratch over all rows rather than adjusted by the
					// change, so it matches what the minus button would show.
					int total = 0;
					try {
						for (int i = 0; i < tableModels.size(); i++) {
							Log.d("xy", "计算前总数" + total);
							Log.d("xy",
									"位置"
											+ i
											+ "数值labor:"
											+ tableModels.get(i).getLabor()
											+ "price"
											+ tableModels.get(i).getPrice());
							if (!"".equals(tableModels.get(i).getLabor().trim())) {
								total = total
										+ Integer.parseInt(tableModels.get(i)
												.getLabor().trim());
							}
							if (!"".equals(tableModels.get(i).getPrice().trim())) {
								total = total
										+ Integer.parseInt(tableModels.get(i)
												.getPrice().trim());
							}

						}
						textViewCount.setText(total + "");
					} catch (NumberFormatException e) {
						// a figure too long for an int: logged, and the total is left as it was
						e.printStackTrace();
					}
				}
			});

			textViewMaterial.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Mirrors the labor watcher: the row's price is stored first, so the sum below
					// already includes the new text.
					tableModels.get(position).setPrice(s.toString());
					int total = 0;
					try {
						for (int i = 0; i < tableModels.size(); i++) {
							if (!"".equals(tableModels.get(i).getLabor().trim())) {
								total = total
										+ Integer.parseInt(tableModels.get(i)
												.getLabor().trim());
							}
							if (!"".equals(tableModels.get(i).getPrice().trim())) {
								total = total
										+ Integer.parseInt(tableModels.get(i)
												.getPrice().trim());
							}
						}
						textViewCount.setText(total + "");
					} catch (NumberFormatException e) {
						// a figure too long for an int: logged, and the total is left as it was
						e.printStackTrace();
					}
				}
			});

			return inflateView;
		}
	}
}
