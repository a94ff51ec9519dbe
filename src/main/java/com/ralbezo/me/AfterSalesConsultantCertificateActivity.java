/*
 * Collects two photos for an after-sales consultant verification, uploads each one as soon as it
 * is chosen, and then submits the ids the server returned. Name, brand and work time come from the
 * CertificateCommitInformationModel in the "information" extra. Tapping a photo opens a popup to
 * take a picture or pick one. onActivityResult displays the photo, turns it into a file path and
 * starts MyUpThread. The upload reply, what 2, stores the server id in idcard or personal.
 * Submitting needs both ids, and CommitCertificateThread reports success, rejection or an
 * exception as what 1, 3 or 4.
 */
package com.ralbezo.me;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.CertificateCommitInformationModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.constant.TakePhotoUtil;
import com.ralbezo.utils.network.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 售后顾问认证界面
 */
public class AfterSalesConsultantCertificateActivity extends MyActivity {
	private ImageView imageViewBack;
	private ImageView imageViewIdentityCard;//身份证正面照片
	private ImageView imageViewPersonal;//个人工作照
	private TextView textViewName;
	private TextView textViewBrand;
	private TextView textViewWorkTime;
	private TextView textViewCommit;
	private PopupWindow popupWindow;
	/**
	 * Replaced in initView by the object from the launch intent.
	 */
	private CertificateCommitInformationModel certificateCommitInformationModel = new CertificateCommitInformationModel();
	//已上传照片的id
	private String idcard = "";
	private String personal = "";
	private MyHandler myHandler = new MyHandler();
	/**
	 * Chooses between ACTION_OPEN_DOCUMENT and ACTION_GET_CONTENT, and decides how a gallery URI
	 * is turned into a file path.
	 */
	final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;//是否4.4及之后版本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_sales_consultant);
		findView();
		initView();
	}

	private void findView() {
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewBrand = (TextView) findViewById(R.id.textViewBrand);
		textViewWorkTime = (TextView) findViewById(R.id.textViewWorkTime);
		textViewCommit = (TextView) findViewById(R.id.textViewCommit);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewIdentityCard = (ImageView) findViewById(R.id.imageViewIdentityCard);
		imageViewPersonal = (ImageView) findViewById(R.id.imageViewPersonal);
	}

	private void initView() {
		imageViewBack.setOnClickListener(this);
		textViewCommit.setOnClickListener(this);
		imageViewIdentityCard.setOnClickListener(this);
		imageViewPersonal.setOnClickListener(this);
		// The caller must supply the "information" extra, because its getters are called right
		// away.
		certificateCommitInformationModel = (CertificateCommitInformationModel) getIntent()
				.getSerializableExtra("information");
		textViewName.setText(certificateCommitInformationModel.getName());//真实姓名
		textViewBrand.setText(certificateCommitInformationModel.getBrand_name());//所属品牌
		textViewWorkTime.setText(certificateCommitInformationModel.getWorktime());//工作时限
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
			finish();
			break;
		case R.id.textViewCommit:
			// The ID-card photo is checked first, so its message appears even when both photos are
			// missing.
			if ("".equals(idcard)) {
				Toast.makeText(this, "身份证正面未选择或未成功上传", Toast.LENGTH_SHORT).show();
			} else if ("".equals(personal)) {
				Toast.makeText(this, "个人工作照未选择或未成功上传", Toast.LENGTH_SHORT).show();
			} else {
				new CommitCertificateThread().start();
			}
			break;
		case R.id.imageViewIdentityCard://身份证照片（1）
			// Request codes 1 (camera) and 2 (gallery) belong to the ID card, and 3 and 4 to the
			// work photo. onActivityResult depends on this numbering.
			takePhoto(v, 1, 2);
			break;
		case R.id.imageViewPersonal://个人工作照（3）
			takePhoto(v, 3, 4);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 拍照（1、3）或从相册选择照片（2、4）后显示并上传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Example: requestCode 4 is above 2, so it targets the work photo with image type "3".
			// Because 4 is even, it takes the gallery branch.
			ImageView imageView = requestCode <= 2 ? imageViewIdentityCard : imageViewPersonal;
			// Sent with the upload and returned in datas.image. MyHandler uses it to decide which
			// id field to fill.
			String image = requestCode <= 2 ? "1" : "3";
			String path;
			// Odd codes are camera results, which carry a bitmap in the "data" extra. That bitmap
			// is written to a file because the upload needs one.
			if (requestCode % 2 == 1) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				imageView.setImageBitmap(bitmap);
				path = savePhoto(bitmap);
			} else {
				// Gallery results carry a URI, which is resolved to a file path and decoded for
				// display.
				path = photoPath(data.getData());
				imageView.setImageBitmap(BitmapFactory.decodeFile(path));
			}
			// savePhoto returns null when storage is not mounted or writing fails. The upload is
			// then skipped, the id stays as before, and submitting stays blocked until a later
			// photo uploads.
			if (path != null) {
				new MyUpThread(path, image).start();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 将拍照得到的图片保存至SD卡，返回文件路径；SD卡无效时返回null */
	private String savePhoto(Bitmap bitmap) {
		// Saving needs mounted external storage. Otherwise the user is told and null is returned.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, "保存失败，SD卡无效", Toast.LENGTH_SHORT).show();
			return null;
		}
		// The file name is built from the current time, so photos taken in different seconds get
		// different files under "dong/image".
		String name = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
		File file = new File(Environment.getExternalStorageDirectory(), "dong/image/" + name + ".jpg");
		try {
			// Creates the folder if needed before the file is opened.
			file.getParentFile().mkdirs();
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 相册返回的Uri对应的图片文件路径 */
	private String photoPath(Uri uri) {
		// On KitKat and later the URI is resolved by TakePhotoUtil.getPath. Earlier versions read
		// the MediaStore DATA column of the first row.
		if (mIsKitKat) {
			return TakePhotoUtil.getPath(getApplicationContext(), uri);
		}
		Cursor c = getContentResolver().query(uri, null, null, null, null);
		c.moveToFirst();
		String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
		c.close();
		return path;
	}

	/**
	 * 选择拍照或从相册选择照片
	 * @param flag1 拍照请求标识位
	 * @param flag2 从相册选择照片请求标识位
	 */
	private void takePhoto(View v, final int flag1, final int flag2) {
		// A new popup is built on every tap. The popupWindow field points to the newest one, and
		// the listeners below dismiss it.
		View viewChange = getLayoutInflater().inflate(R.layout.popup_window_take_photo, null);
		popupWindow = new PopupWindow(viewChange, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

		viewChange.findViewById(R.id.textViewTakePhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the camera without an output URI, so the result comes back as the bitmap
				// extra that onActivityResult reads.
				startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), flag1);
				popupWindow.dismiss();
			}
		});
		viewChange.findViewById(R.id.textViewSelectPhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On KitKat and later the document picker needs CATEGORY_OPENABLE so that only
				// openable files are offered.
				Intent intent = new Intent(mIsKitKat ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
				if (mIsKitKat) {
					intent.addCategory(Intent.CATEGORY_OPENABLE);
				}
				intent.setType("image/*");
				startActivityForResult(intent, flag2);
				popupWindow.dismiss();
			}
		});
		viewChange.findViewById(R.id.textViewCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 提交认证信息
	 */
	private class CommitCertificateThread extends Thread {
		@Override
		public void run() {
			try {
				// Posts to a fixed address rather than a constant from HttpUrl.
				String url = "https://app.service.example/dwzapi/verify_save";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(AfterSalesConsultantCertificateActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				// These are the server ids stored by MyHandler after each upload, not file paths.
				jsonObject.put("idcard", idcard);//已上传照片的id
				jsonObject.put("personal", personal);
				jsonObject.put("identity_id", "4");
				String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				resultObject.getString("datas");
				if ("100000".equals(code)) {
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 3;
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				// Any exception, from the network or from JSON parsing, is reported as what 4.
				e.printStackTrace();
				Message message = new Message();
				message.what = 4;
				myHandler.sendMessage(message);
			}
			super.run();
		}
	}

	/**
	 * 上传照片，记录返回的图片id
	 */
	private class MyUpThread extends Thread {
		private String fileName;
		private String image;

		MyUpThread(String fileName, String image) {
			this.fileName = fileName;
			this.image = image;
		}

		@Override
		public void run() {
			try {
				String user_id = (String) SharedPreferenceUtil.getParam(AfterSalesConsultantCertificateActivity.this, "id", "", "user");
				// The user id and the image type are sent in the query string, and the file goes
				// in the body.
				String RequestURL = "https://app.service.example/cwzapi/inquiry_reload_img?user_id=" + user_id + "&type=1&image=" + image;
				// Reuses TechnicianCertificateActivity.uploadAskFile and sends the file under the
				// form field "userfile1".
				String result = TechnicianCertificateActivity.uploadAskFile(new File(fileName), RequestURL, "userfile1");
				JSONObject resultObject = new JSONObject(result);
				// A failed upload is silent: no message is sent, and the matching id keeps its
				// previous value.
				if ("100000".equals(resultObject.getString("code"))) {
					JSONObject datas = new JSONObject(resultObject.getString("datas"));
					Message message = new Message();
					message.what = 2;
					// Packed as [image type, img_id] for MyHandler.
					message.obj = new String[] { datas.getString("image"), datas.getString("img_id") };
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://提交认证信息成功
				Toast.makeText(AfterSalesConsultantCertificateActivity.this, "提交认证成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the calling screen that verification was submitted.
				setResult(RESULT_OK);
				finish();
				break;
			case 2://照片上传成功
				String[] uploaded = (String[]) msg.obj;
				// A later upload for the same slot overwrites the earlier id, so the most recent
				// photo is the one submitted.
				if ("1".equals(uploaded[0])) {
					idcard = uploaded[1];
				} else if ("3".equals(uploaded[0])) {
					personal = uploaded[1];
				}
				break;
			case 3://提交认证信息失败
				Toast.makeText(AfterSalesConsultantCertificateActivity.this, "提交认证失败", Toast.LENGTH_SHORT).show();
				break;
			case 4://网络异常
				Toast.makeText(AfterSalesConsultantCertificateActivity.this, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
