/*
 * Shows the user's brand list, lets them bind one brand, delete unbound ones, or add a new one
 * through BrandActivity, depending on their certification state. Each server call runs on its own
 * worker thread. On a success code, the thread posts a numbered message to MyHandler, which
 * updates the UI on the main thread. Bind, add and delete successes all start a fresh BrandThread,
 * so the list is always reloaded from the server rather than edited locally. The row clicks and
 * onActivityResult pass the chosen brand through the shared brandId field, which each request
 * thread copies when it is constructed.
 */
package com.ralbezo.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.CertificateStateModel;
import com.ralbezo.model.MyBrandModel;
import com.ralbezo.util.LogUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 功能描述:绑定品牌
 */
public class BindBrandActivity extends MyActivity {

	private ImageView imageViewBack;
	private RelativeLayout relativeLayoutAddBrand;
	private ListView listView;
	private MyBrandModel myBrandModel = new MyBrandModel();
	/**
	 * Replaced as a whole in handler case 1 and read by MyAdapter on the UI thread; it starts
	 * empty, so the list shows nothing until the first successful fetch.
	 */
	private ArrayList<MyBrandModel.Brand> brands = new ArrayList<MyBrandModel.Brand>();
	private MyAdapter myAdapter;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread; worker threads must never touch views directly, only post here.
	 */
	private MyHandler myHandler = new MyHandler();
	/**
	 * Hand-off slot for the brand a request should act on; it must be set before the request
	 * thread is constructed, because each thread copies it into its own field at construction.
	 */
	private String brandId = "";
	/**
	 * Until GetCertificateStateThread replaces it, its certificate value is whatever the default
	 * model holds, which matches neither "0" nor "1", so rows keep their layout defaults and the
	 * add row stays hidden.
	 */
	private CertificateStateModel certificateStateModel = new CertificateStateModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_well_in_brand);
		findView();
		initView();
	}

	@Override
	protected void onResume() {
		// Refetches every time the screen comes back into view. Together with the fetch in
		// initView, the first appearance sends two list requests.
		new BrandThread().start();
		super.onResume();
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		relativeLayoutAddBrand = (RelativeLayout) findViewById(R.id.relativeLayoutAddBrand);
		listView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		new BrandThread().start();

		imageViewBack.setOnClickListener(this);
		relativeLayoutAddBrand.setOnClickListener(this);
		// 初始化的时候不让添加
		relativeLayoutAddBrand.setVisibility(View.GONE);
		// Must be set before any BrandThread result arrives, because handler case 1 calls
		// notifyDataSetChanged on it.
		myAdapter = new MyAdapter(BindBrandActivity.this);
		listView.setAdapter(myAdapter);

		// The certificate state decides both whether the add row appears (handler case 6) and how
		// each row is drawn in getView.
		new GetCertificateStateThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
			finish();
			break;
		case R.id.relativeLayoutAddBrand:
			// Caps the list at three brands. For example, with three already listed, tapping add
			// only shows the notice popup and BrandActivity is not opened.
			if (brands.size() >= 3) {
				View viewChange = getLayoutInflater().inflate(R.layout.pop_up_window_brand_notice, null);
				final PopupWindow popupWindowChange = new PopupWindow(viewChange, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popupWindowChange.setFocusable(true);
				popupWindowChange.setOutsideTouchable(true);
				// A PopupWindow needs a background drawable for outside touches to dismiss it; the
				// OK button dismisses it explicitly.
				popupWindowChange.setBackgroundDrawable(new BitmapDrawable());
				popupWindowChange.showAtLocation(v, Gravity.CENTER, 0, 0);
				TextView textViewOk = (TextView) viewChange.findViewById(R.id.textViewOk);
				textViewOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindowChange.dismiss();
					}
				});

			} else {
				Intent intent = new Intent(BindBrandActivity.this, BrandActivity.class);
				// Request code 1 is not checked in onActivityResult, so any RESULT_OK result is
				// treated as a chosen brand.
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// Expects the picked brand under the "id" extra. Setting brandId before constructing
			// ChangeBrandThread is what lets the thread capture it.
			brandId = data.getStringExtra("id");
			new ChangeBrandThread().start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class BrandThread extends Thread {

		@Override
		public void run() {
			try {
				String urlStr = "https://app.example/dwzapi/begoodat_brand";

				JSONObject reqJsonObject = new JSONObject();
				reqJsonObject.put("user_id", SharedPreferenceUtil.getParam(BindBrandActivity.this, "id", "", "user"));
				reqJsonObject.put("type", "1");

				// Blocking network call, which is why it runs on this worker thread and not the UI
				// thread.
				String result = HttpRequest.sendPostRequest(urlStr, reqJsonObject, "UTF-8");
				LogUtil.d("xy", result);

				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				String datas = jsonObject.getString("datas");
				// Only code "100000" updates the model and notifies the handler; any other code or
				// exception leaves the current list on screen unchanged.
				if ("100000".equals(code)) {
					Gson gson = new Gson();
					// Written on the worker thread and read by handler case 1 only after message 1
					// is posted, so the message send orders the handoff.
					myBrandModel = gson.fromJson(datas, new TypeToken<MyBrandModel>() {
					}.getType());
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row on every call and ignores convertView. The final position is
			// captured by both click listeners below.
			View v = mInflater.inflate(R.layout.item_list_view_good_brand, null);
			TextView textViewBrand = (TextView) v.findViewById(R.id.textViewBrand);
			TextView textViewBind = (TextView) v.findViewById(R.id.textViewBind);
			ImageView imageViewBrand = (ImageView) v.findViewById(R.id.imageViewBrand);
			ImageView imageViewSelect = (ImageView) v.findViewById(R.id.imageViewSelect);
			ImageView imageViewMinus = (ImageView) v.findViewById(R.id.imageViewMinus);
			LinearLayout linearLayoutBind = (LinearLayout) v.findViewById(R.id.linearLayoutBind);

			ImageLoader.getInstance().displayImage("https://app.example/" + brands.get(position).getIcon(), imageViewBrand);
			textViewBrand.setText(brands.get(position).getBrand_name());
			imageViewMinus.setVisibility(View.INVISIBLE);

			imageViewMinus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sets the shared slot first; DeleteBrandThread copies it in its field
					// initializer during construction.
					brandId = brands.get(position).getBrand_id();
					new DeleteBrandThread().start();
				}
			});

			linearLayoutBind.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					brandId = brands.get(position).getBrand_id();
					new BindBrandThread().start();
				}
			});

			// Certificate "0": bound rows (category "1") show the selected icon and no minus;
			// unbound rows show the minus so they can be deleted. Certificate "1": the minus is
			// always hidden and rows can only be chosen to bind.
			if ("0".equals(certificateStateModel.getCertificate())) {// 认证状态为0：可添加品牌，可删除未绑定的品牌
				if ("1".equals(brands.get(position).getCategory())) {// 已绑定品牌，状态category为1，不能删除
					// 绑定状态
					imageViewSelect.setImageResource(R.drawable.certificate_select);
					// 右侧减号
					imageViewMinus.setVisibility(View.INVISIBLE);
					// 已经绑定
					textViewBind.setText("已经绑定");
				} else {// 未绑定品牌，可以删除
						// 绑定状态
					imageViewSelect.setImageResource(R.drawable.certificate_selectnot);
					// 右侧减号
					imageViewMinus.setVisibility(View.VISIBLE);
					// 设为绑定
					textViewBind.setText("设为绑定");
				}
			} else if ("1".equals(certificateStateModel.getCertificate())) {
				// 右侧减号不显示，不能删除，只能选择
				imageViewMinus.setVisibility(View.INVISIBLE);
				if ("1".equals(brands.get(position).getCategory())) {// 选中状态，设为绑定品牌
					// 图标显示选中状态
					imageViewSelect.setImageResource(R.drawable.certificate_select);
					// 文字显示
					textViewBind.setText("已经绑定");
				} else {// 未选中
						// 图标显示未选中状态
					imageViewSelect.setImageResource(R.drawable.certificate_selectnot);
					// 设为绑定
					textViewBind.setText("设为绑定");
				}
			}

			return v;
		}

	}

	private class BindBrandThread extends Thread {
		// 本次请求的品牌id，创建线程时取得，不受其他线程影响
		private String brandId = BindBrandActivity.this.brandId;

		@Override
		public void run() {
			try {
				String urlStr = "https://app.example/dwzapi/brand_switch";

				JSONObject reqJsonObject = new JSONObject();
				reqJsonObject.put("user_id", SharedPreferenceUtil.getParam(BindBrandActivity.this, "id", "", "user"));
				reqJsonObject.put("type", "1");
				reqJsonObject.put("brand_id", brandId);

				String result = HttpRequest.sendPostRequest(urlStr, reqJsonObject, "UTF-8");
				LogUtil.d("xy", result);

				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				jsonObject.getString("datas");
				if ("100000".equals(code)) {
					Message message = new Message();
					message.what = 5;
					myHandler.sendMessage(message);
				}
				// Clears only this thread's copy; the activity's brandId keeps the last value
				// assigned.
				brandId = "";
			} catch (Exception e) {
				e.printStackTrace();
				brandId = "";
			}
			super.run();
		}

	}

	/**
	 * 更换品牌接口
	 */
	private class ChangeBrandThread extends Thread {
		// 本次请求的品牌id，创建线程时取得，不受其他线程影响
		private String brandId = BindBrandActivity.this.brandId;

		@Override
		public void run() {
			try {
				String urlStr = "https://app.example/dwzapi/brand_save";

				JSONObject reqJsonObject = new JSONObject();
				reqJsonObject.put("user_id", SharedPreferenceUtil.getParam(BindBrandActivity.this, "id", "", "user"));
				reqJsonObject.put("type", "1");
				reqJsonObject.put("brand_id", brandId);
				LogUtil.d("xy", reqJsonObject.toString() + "");

				String result = HttpRequest.sendPostRequest(urlStr, reqJsonObject, "UTF-8");
				LogUtil.d("xy", result);

				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				jsonObject.getString("datas");
				if ("100000".equals(code)) {
					// Like the other resets in this thread, this touches only the captured copy.
					brandId = "";
					Message message = new Message();
					message.what = 2;
					myHandler.sendMessage(message);
				} else {
					brandId = "";
				}

			} catch (Exception e) {
				e.printStackTrace();
				brandId = "";
			}
			super.run();
		}

	}

	/**
	 * 删除品牌接口
	 */
	private class DeleteBrandThread extends Thread {
		// 本次请求的品牌id，创建线程时取得，不受其他线程影响
		private String brandId = BindBrandActivity.this.brandId;

		@Override
		public void run() {
			try {
				String urlStr = "https://app.example/dwzapi/brand_remove";

				JSONObject reqJsonObject = new JSONObject();
				reqJsonObject.put("user_id", SharedPreferenceUtil.getParam(BindBrandActivity.this, "id", "", "user"));
				reqJsonObject.put("type", "1");
				reqJsonObject.put("brand_id", brandId);

				String result = HttpRequest.sendPostRequest(urlStr, reqJsonObject, "UTF-8");
				LogUtil.d("xy", result);

				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				jsonObject.getString("datas");
				if ("100000".equals(code)) {
					brandId = "";
					Message message = new Message();
					message.what = 3;
					myHandler.sendMessage(message);
				} else if ("200017".equals(code)) {// 已经绑定的，不能删除
					Message message = new Message();
					message.what = 4;
					myHandler.sendMessage(message);
				}
				brandId = "";
			} catch (Exception e) {
				e.printStackTrace();
				brandId = "";
			}
			super.run();
		}

	}

	/**
	 * Message codes: 1 list loaded, 2 brand added, 3 brand deleted, 4 delete refused, 5 binding
	 * switched, 6 certificate state loaded.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Points the adapter's backing list at the freshly parsed model list before
				// redrawing.
				brands = myBrandModel.getMybrand();
				myAdapter.notifyDataSetChanged();
				// 把已绑定的品牌交回给调用界面
				for (MyBrandModel.Brand brand : brands) {
					// Returns the bound brand to the calling screen. If several rows have category
					// "1", the last one wins; if none do, any earlier result stays in place.
					if ("1".equals(brand.getCategory())) {
						setResult(RESULT_OK, new Intent().putExtra("id", brand.getBrand_id()).putExtra("name", brand.getBrand_name()));
					}
				}
				break;
			case 2:
				// Cases 2, 3 and 5 all refetch the whole list instead of patching brands locally.
				new BrandThread().start();
				break;
			case 3:
				new BrandThread().start();
				break;
			case 4:
				LogUtil.d("xy", "不能删除绑定的品牌");
				break;
			case 5:
				new BrandThread().start();
				break;

			case 6:
				// Only toggles the add row; it does not call notifyDataSetChanged, so rows already
				// drawn keep their old look until the next case-1 refresh.
				if ("0".equals(certificateStateModel.getCertificate())) {// 认证状态为0时可添加品牌
					relativeLayoutAddBrand.setVisibility(View.VISIBLE);
				} else if ("1".equals(certificateStateModel.getCertificate())) {
					relativeLayoutAddBrand.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 获得用户的认证状态
	 */
	private class GetCertificateStateThread extends Thread {

		@Override
		public void run() {
			try {
				String urlStr = "https://app.example/dwzapi/is_verify";

				JSONObject reqJsonObject = new JSONObject();
				reqJsonObject.put("user_id", SharedPreferenceUtil.getParam(BindBrandActivity.this, "id", "", "user"));
				reqJsonObject.put("type", "1");

				String result = HttpRequest.sendPostRequest(urlStr, reqJsonObject, "UTF-8");

				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				String datas = jsonObject.getString("datas");
				if ("100000".equals(code)) {
					Gson gson = new Gson();
					// Replaced on the worker thread, then read on the UI thread in case 6 and
					// getView.
					certificateStateModel = gson.fromJson(datas, new TypeToken<CertificateStateModel>() {
					}.getType());

					// Stores the certificate value in the "user" preferences under "certificate",
					// so other screens can read it without another request.
					SharedPreferenceUtil.setParam(BindBrandActivity.this, "certificate", certificateStateModel.getCertificate(), "user");

					Message message = new Message();
					message.what = 6;
					myHandler.sendMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();

		}

	}
}
