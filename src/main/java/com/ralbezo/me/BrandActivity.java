/*
 * Lets the user pick a car brand from a list loaded from the server, and hands the brand back to
 * the calling screen. BrandListThread fetches and parses the list off the main thread and passes
 * it to MyHandler as what 1. The handler swaps the brands field and refreshes the adapter. Tapping
 * a row returns "id" and "name" with RESULT_OK. The back button finishes without setting a result.
 */
package com.ralbezo.me;

import android.content.Context;
import android.content.Intent;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.MyBrandModel;
import com.ralbezo.util.LogUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.network.HttpUrl;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择品牌：返回所选品牌的id与名称
 */
public class BrandActivity extends MyActivity {

	private ImageView imageViewBack;
	private ListView listView;
	private MyAdapter myAdapter;

	/**
	 * Empty until the load finishes. Both the adapter and the item-click listener read this field.
	 */
	private ArrayList<MyBrandModel.Brand> brands = new ArrayList<MyBrandModel.Brand>();

	private MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_brand);
		findView();
		initView();
	}

	private void findView() {
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		listView = (ListView) findViewById(R.id.listView);
	}

	private void initView() {
		imageViewBack.setOnClickListener(this);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes the same list the adapter is showing, so the returned id and
				// name match the tapped row.
				intent.putExtra("id", brands.get(position).getBrand_id());
				intent.putExtra("name", brands.get(position).getBrand_name());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Started after the adapter is attached, so the handler's notifyDataSetChanged has an
		// adapter to refresh.
		new BrandListThread().start();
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

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView.
			View v = mInflater.inflate(R.layout.item_sort_list_view, null);
			TextView textViewBrand = (TextView) v.findViewById(R.id.textViewBrand);
			ImageView imageViewBrand = (ImageView) v.findViewById(R.id.imageViewBrand);
			// The icon path is relative and is prefixed with HttpUrl.TEST_URL.
			ImageLoader.getInstance().displayImage(HttpUrl.TEST_URL + brands.get(position).getIcon(), imageViewBrand);
			textViewBrand.setText(brands.get(position).getBrand_name());
			return v;
		}
	}

	private class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Assigns a new list reference. The adapter reads through the field, so notifying
				// it is enough to refresh.
				brands = (ArrayList<MyBrandModel.Brand>) msg.obj;
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 获取全部品牌
	 */
	private class BrandListThread extends Thread {
		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(BrandActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				String result = HttpRequest.sendPostRequest(HttpUrl.BRAND, jsonObject, "UTF-8");
				// Logs the raw response under the tag "xy".
				LogUtil.d("xy", result);
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				String datas = resultObject.getString("datas");
				// Any other code, or an exception, leaves the list empty and sends no message.
				if ("100000".equals(code)) {
					// A TypeToken carries the element type for Gson, because the generic ArrayList
					// type is erased at runtime.
					ArrayList<MyBrandModel.Brand> list = new Gson().fromJson(datas,
							new TypeToken<ArrayList<MyBrandModel.Brand>>() {
							}.getType());
					Message message = new Message();
					message.what = 1;
					message.obj = list;
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
}
