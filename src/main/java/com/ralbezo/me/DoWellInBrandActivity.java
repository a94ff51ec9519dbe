/*
 * Manages the user's list of preferred brands: it loads the list from the server, shows it with
 * per-row remove and bind actions, and opens a brand picker to add one. Every server call runs on
 * its own worker thread and reports through MyHandler. The handler either applies the loaded list
 * to the adapter or starts a fresh load, so each change is followed by a reload. The chosen brand
 * id goes from the activity's brandId field to each request thread, which copies it when the
 * thread is constructed.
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
import android.view.ViewGroup;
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
import com.ralbezo.model.MyBrandModel;
import com.ralbezo.util.LogUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 擅长品牌
 */
public class DoWellInBrandActivity extends MyActivity {
	
	private ImageView imageViewBack;
	private RelativeLayout relativeLayoutAddBrand;
	private ListView listView;
	private MyAdapter myAdapter;
	
	/**
	 * Replaced wholesale by BrandThread; the list below is reassigned from it on the UI thread,
	 * and the adapter reads only that list.
	 */
	private MyBrandModel myBrandModel = new MyBrandModel();	//品牌Model
	private ArrayList<MyBrandModel.Brand> brands = new ArrayList<MyBrandModel.Brand>();
	
	private MyHandler myHandler = new MyHandler();
	
	/**
	 * Handoff slot: UI code sets it just before constructing a request thread, because each thread
	 * copies it in its field initializer and reads only its copy afterward.
	 */
	private String brandId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_do_well_in_brand);
		
		findView();
		initView();
	}
	
	@Override
	protected void onResume() {
		// onResume follows onCreate, so on first display this fetch runs after the one started in
		// initView; on later resumes, such as returning from BrandActivity, it refreshes the list.
		new BrandThread().start();
		super.onResume();
	}
	/** 
	 * 初始化控件
	 */
	private void findView(){
		//imageView
		imageViewBack = (ImageView) this.findViewById(R.id.imageViewBack);
		//relativeLayout
		relativeLayoutAddBrand = (RelativeLayout) this.findViewById(R.id.relativeLayoutAddBrand);
		//listView
		listView = (ListView) this.findViewById(R.id.listView);
	}
	
	/**
	 * 初始化组件
	 */
	private void initView(){
		new BrandThread().start();
		
		imageViewBack.setOnClickListener(this);
		relativeLayoutAddBrand.setOnClickListener(this);
		
		myAdapter = new MyAdapter(this);
		// The fetch started above reports through the handler on the main thread, which cannot run
		// until onCreate returns, so the adapter exists before message 1 uses it.
		listView.setAdapter(myAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageViewBack:
			this.finish();
			break;
		case R.id.relativeLayoutAddBrand:
			// With three or more brands a notice popup replaces the picker: for example, 3 brands
			// shows the popup and 2 opens BrandActivity.
			if(brands.size()>=3){
				View view = getLayoutInflater().inflate(R.layout.pop_up_window_brand_notice, null);
				final PopupWindow popupWindowChange = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				popupWindowChange.setFocusable(true);
				popupWindowChange.setOutsideTouchable(true);
				// A background drawable, together with focusable and outside-touchable, lets a
				// touch outside the popup or the back key dismiss it, besides the OK button.
				popupWindowChange.setBackgroundDrawable(new BitmapDrawable());
				popupWindowChange.showAtLocation(v, Gravity.CENTER, 0, 0);
				
				TextView textViewOk = (TextView) view.findViewById(R.id.textViewOk);
				textViewOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindowChange.dismiss();
					}
				});
				
			}else{
				Intent intent = new Intent(DoWellInBrandActivity.this, BrandActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			// Any request code is accepted; the picked id must be stored before ChangeBrandThread
			// is constructed, since the thread copies it at construction.
			brandId = data.getStringExtra("id");
			new ChangeBrandThread().start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Renders brands directly, so it reflects whatever list the handler last assigned once
	 * notifyDataSetChanged is called.
	 */
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
        public MyAdapter(Context context){
           this.mInflater = LayoutInflater.from(context);
        }		
		
        public int getCount() {
            return brands.size();
        }
        
        public Object getItem(int arg0) {
            return brands.get(arg0);
        }
        
        public long getItemId(int arg0) {
            return arg0;
        }    
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// Every call inflates a new row, so the listeners and row state below are always set
        	// on a fresh view.
        	View view = mInflater.inflate(R.layout.item_list_view_good_brand, null);
            
            final TextView textViewBrand = (TextView) view.findViewById(R.id.textViewBrand);
            final TextView textViewBind = (TextView) view.findViewById(R.id.textViewBind);
            ImageView imageViewBrand = (ImageView) view.findViewById(R.id.imageViewBrand);
            ImageView imageViewSelect = (ImageView) view.findViewById(R.id.imageViewSelect);
            ImageView imageViewMinus = (ImageView) view.findViewById(R.id.imageViewMinus);
            LinearLayout linearLayoutBind = (LinearLayout) view.findViewById(R.id.linearLayoutBind);
            
            // The icon field is a path that is joined to the server base address; the loader
            // fetches it asynchronously into the row.
            ImageLoader.getInstance().displayImage("https://app.backend.example/"+ brands.get(position).getIcon(), imageViewBrand);
            textViewBrand.setText(brands.get(position).getBrand_name());
            
            imageViewMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured per row; the id is stored and then copied by the thread
					// constructor on the next line, so a later tap cannot change this request.
					brandId = brands.get(position).getBrand_id();
					new DeleteBrandThread().start();
				}
			});
            
            linearLayoutBind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					brandId = brands.get(position).getBrand_id();
					new BindBrandThread().start();
				}
			});
            
            // Category "1" marks the bound brand: its remove icon is hidden with INVISIBLE, which
            // keeps its layout space, so the row keeps the same alignment.
            if("1".equals(brands.get(position).getCategory())){
            	imageViewSelect.setImageResource(R.drawable.certificate_select);
            	imageViewMinus.setVisibility(View.INVISIBLE);
            	textViewBind.setText("已经绑定");
            }else{
            	imageViewSelect.setImageResource(R.drawable.certificate_selectnot);
            	imageViewMinus.setVisibility(View.VISIBLE);
            	textViewBind.setText("设为绑定");
            }
            
            return view;
        }	
	}
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 = list loaded; 2, 3 and 5 = save, delete and bind succeeded, each
			// triggering a reload; 4 = server code 200017 on delete, only logged.
			switch (msg.what) {
				case 1:
					// Replacing the reference and notifying the adapter is enough, because
					// getCount and getItem read this field on every call.
					brands = myBrandModel.getMybrand();
					myAdapter.notifyDataSetChanged();
					break;
				case 2:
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
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 得到擅长品牌
	 */
	private class BrandThread extends Thread {
		@Override
		public void run() {
			String path = "https://app.backend.example/dwzapi/begoodat_brand";
			JSONObject jsonObject; //参数Json对象
			try {
				jsonObject = new JSONObject();
				// The user id comes from the "user" preferences under "id", with an empty string
				// when no value is stored.
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(DoWellInBrandActivity.this,"id",  "","user"));
				jsonObject.put("type", "1");
				
				String connectServerResult = HttpRequest.sendPostRequest(path, jsonObject, "UTF-8");
				LogUtil.d("xy", connectServerResult);
				JSONObject jsonObjectResult = new JSONObject(connectServerResult);
				String code = jsonObjectResult.getString("code");
				String datas = jsonObjectResult.getString("datas");
				// Only "100000" updates the model; any other code or an exception leaves the
				// current list shown.
				if("100000".equals(code)){
					Gson gson = new Gson();
					myBrandModel = gson.fromJson(datas, new TypeToken<MyBrandModel>() {}.getType());
					
					//发送消息
					Message msg = new Message();
					msg.what = 1;
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
	
	/**
	 * 删除品牌
	 */
	private class DeleteBrandThread extends Thread {
		// 本次请求的品牌id，创建线程时取得，不受其他线程影响
		private String brandId = DoWellInBrandActivity.this.brandId;
		@Override
		public void run() {
			String path = "https://app.backend.example/dwzapi/brand_remove";
			JSONObject jsonObject; //参数Json对象
			try {
				jsonObject = new JSONObject();
				jsonObject.put("user_id",SharedPreferenceUtil.getParam(DoWellInBrandActivity.this, "id","", "user") );
				jsonObject.put("type", "1");
				jsonObject.put("brand_id", brandId);
				
				String connectServerResult = HttpRequest.sendPostRequest(path, jsonObject, "UTF-8");
				LogUtil.d("xy", connectServerResult);
				JSONObject jsonObjectResult = new JSONObject(connectServerResult);
				String code = jsonObjectResult.getString("code");
				// The value is discarded, but getString still throws if "datas" is absent, so such
				// a reply ends in the catch and sends no message.
				jsonObjectResult.getString("datas");
				if("100000".equals(code)){
					brandId = "";
					//发送消息
					Message msg = new Message();
					msg.what = 3;
					myHandler.sendMessage(msg);
				}else if("200017".equals(code)){
					//发送消息
					Message msg = new Message();
					msg.what = 4;
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			brandId = "";
			super.run();
		}
	}
	
	/**
	 * 绑定品牌
	 */
	private class BindBrandThread extends Thread {
		// 本次请求的品牌id，创建线程时取得，不受其他线程影响
		private String brandId = DoWellInBrandActivity.this.brandId;
		@Override
		public void run() {
			String path = "https://app.backend.example/dwzapi/brand_switch";
			JSONObject jsonObject; //参数Json对象
			try {
				jsonObject = new JSONObject();
				jsonObject.put("user_id",SharedPreferenceUtil.getParam(DoWellInBrandActivity.this, "id","", "user") );
				jsonObject.put("type", "1");
				jsonObject.put("brand_id", brandId);
				
				String connectServerResult = HttpRequest.sendPostRequest(path, jsonObject, "UTF-8");
				LogUtil.d("xy", connectServerResult);
				JSONObject jsonObjectResult = new JSONObject(connectServerResult);
				String code = jsonObjectResult.getString("code");
				jsonObjectResult.getString("datas");
				// Only success triggers a reload through message 5; on failure the bound marker
				// stays where it was.
				if("100000".equals(code)){
					//发送消息
					Message msg = new Message();
					msg.what = 5;
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			brandId = "";
			super.run();
		}
	}
	
	/**
	 * 修改品牌
	 */
	private class ChangeBrandThread extends Thread {
		// 本次请求的品牌id，创建线程时取得，不受其他线程影响
		private String brandId = DoWellInBrandActivity.this.brandId;
		@Override
		public void run() {
			String path = "https://app.backend.example/dwzapi/brand_save";
			JSONObject jsonObject; //参数Json对象
			try {
				jsonObject = new JSONObject();
				jsonObject.put("user_id",SharedPreferenceUtil.getParam(DoWellInBrandActivity.this, "id","", "user") );
				jsonObject.put("type", "1");
				jsonObject.put("brand_id", brandId);
				LogUtil.d("xy", jsonObject.toString()+"");
				String connectServerResult = HttpRequest.sendPostRequest(path, jsonObject, "UTF-8");
				LogUtil.d("xy", connectServerResult);
				JSONObject jsonObjectResult = new JSONObject(connectServerResult);
				String code = jsonObjectResult.getString("code");
				jsonObjectResult.getString("datas");
				// Success posts message 2, which reloads the list so the added brand appears; any
				// other code sends nothing.
				if("100000".equals(code)){
					brandId = "";
					//发送消息
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
				}else{
					brandId = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				brandId = "";
			}
			super.run();
		}
	}
}
