/*
 * Collects a technician's education, technical title, professional level and three certificate
 * photos, then submits them for verification. Each photo comes from the camera or the gallery
 * through a chooser popup, and its result arrives in onActivityResult keyed by request code. From
 * there it is saved as a JPEG, or on older systems resolved to its gallery file, and then
 * MyUpThread uploads it with uploadAskFile. That upload stores the returned image id in one of the
 * static fields image1, image2 or image3. Submitting checks the text fields and those three ids,
 * then CommitCertificateThread posts JSON and reports back through MyHandler on the main thread.
 * The fields selectImage and fileName carry the current photo slot and file path from the UI
 * thread to the upload thread.
 */
package com.ralbezo.me;

import android.annotation.TargetApi;
import android.content.ContentResolver;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.CertificateCommitInformationModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.constant.TakePhotoUtil;
import com.ralbezo.utils.network.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 技术职称认证界面
 */
public class TechnicianCertificateActivity extends MyActivity {
	private ImageView imageViewBack;
	private ImageView imageViewIdentityCard;//身份证正面照片
	private ImageView imageViewQualificationCard;//资格证正面照片
	private ImageView imageViewWorkCard;//个人工作证照片
	private TextView textViewName;
	private TextView textViewBrand;
	private EditText editTextDegree;
	private TextView textViewWorkTime;
	private EditText editTextTechnicianLevel;
	private EditText editTextProfessionalLevel;
	private TextView textViewCommit;
	/**
	 * File built from fileName by MyUpThread just before each upload.
	 */
	private File Myfile;
	/**
	 * Path of the most recently saved or selected photo; written on the UI thread right before a
	 * MyUpThread starts, and read by that thread when it runs.
	 */
	private String fileName;
	/**
	 * The camera/gallery chooser; kept as a field so its button listeners can dismiss it, and
	 * replaced each time the chooser is opened.
	 */
	private PopupWindow popupWindow;
	private RelativeLayout relativeLayoutDegree;
	private RelativeLayout relativeLayoutTechnicalName;
	private RelativeLayout relativeLayoutLevel;
	private RelativeLayout relativeLayoutWorkTime;
	/**
	 * Replaced in initView by the model passed in the starting intent; this empty instance only
	 * exists until then.
	 */
	private CertificateCommitInformationModel certificateCommitInformationModel=new CertificateCommitInformationModel();
	/**
	 * Server id of the uploaded ID card photo; an empty string means no successful upload yet,
	 * which blocks submission. Static so the static uploadAskFile can write it, which also means
	 * the value outlives this activity instance.
	 */
	private static String image1="";
	private static String image2="";
	private static String image3="";
	/** 照片保存的路径 */
	private String srcPath;
	//当前选择的照片：1为身份证，2为资格证，3为个人工作证
	private String selectImage="";
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity (the main thread); worker threads send it messages so toasts and finish() run on
	 * the UI thread.
	 */
	private MyHandler myHandler=new MyHandler();
	/**
	 * True on API 19 and above; selects ACTION_OPEN_DOCUMENT followed by a crop step instead of
	 * GET_CONTENT followed by a MediaStore path lookup.
	 */
	final boolean mIsKitKat=Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT;//是否4.4及之后版本
	/**
	 * File path resolved from the picked document Uri; only used to build the Uri handed to the
	 * crop activity.
	 */
	private String mAlbumPicturePath=null;

	/** 保存拍照后的图片的名称 */
	private final String IMAGE_FILE_NAME = "faceImage.jpeg";
	/**
	 * Crop output file inside IMGPATH; cropImageUriAfterKikat asks the crop activity to write here
	 * and selectPhoto2 reads it back, so each crop overwrites the previous one.
	 */
	private final String TMP_IMAGE_FILE_NAME = "tmp_faceImage.jpeg";
	public final String ACCOUNT_MAINTRANCE_ICON_CACHE = "icon_cache/";//缓存路径
	public final String ACCOUNT_DIR = Environment.getExternalStorageDirectory().getPath() + "/account/";
	/**
	 * Built from the two constants above, giving "<external storage>/account/icon_cache/".
	 */
	private final String IMGPATH = ACCOUNT_DIR + ACCOUNT_MAINTRANCE_ICON_CACHE;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technician);
		// findView must run before initView, which uses every view field it assigns.
		findView();
		initView();
	}

	/**
	 * 查找控件
	 * */
	private void findView() {
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewBrand = (TextView) findViewById(R.id.textViewBrand);
		editTextDegree = (EditText) findViewById(R.id.editTextDegree);
		textViewWorkTime = (TextView) findViewById(R.id.textViewWorkTime);
		editTextTechnicianLevel = (EditText) findViewById(R.id.editTextTechnicianLevel);//技术职称
		editTextProfessionalLevel = (EditText) findViewById(R.id.editTextProfessionalLevel);//专业职称
		textViewCommit = (TextView) findViewById(R.id.textViewCommit);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewIdentityCard = (ImageView) findViewById(R.id.imageViewIdentityCard);//身份证（正面1）
		imageViewQualificationCard = (ImageView) findViewById(R.id.imageViewQualificationCard);//资格证照片（正面3）
		imageViewWorkCard = (ImageView) findViewById(R.id.imageViewWorkCard);//个人工作证（5）
		// These rows open the pickers in onClick; the year row fills a TextView, while the other
		// three fill EditTexts whose values can also be typed directly.
		relativeLayoutDegree = (RelativeLayout) findViewById(R.id.relativeLayoutDegree);
		relativeLayoutTechnicalName = (RelativeLayout) findViewById(R.id.relativeLayoutTechnicalName);
		relativeLayoutLevel = (RelativeLayout) findViewById(R.id.relativeLayoutLevel);
		relativeLayoutWorkTime = (RelativeLayout) findViewById(R.id.relativeLayoutWorkTime);
	}

	/**
	 * 初始化
	 * */
	private void initView() {
		// The activity itself handles every click in onClick, which also forwards each click to
		// MyActivity.onClick.
		imageViewBack.setOnClickListener(this);
		textViewCommit.setOnClickListener(this);
		imageViewIdentityCard.setOnClickListener(this);
		imageViewQualificationCard.setOnClickListener(this);
		imageViewWorkCard.setOnClickListener(this);
		relativeLayoutDegree.setOnClickListener(this);
		relativeLayoutTechnicalName.setOnClickListener(this);
		relativeLayoutLevel.setOnClickListener(this);
		relativeLayoutWorkTime.setOnClickListener(this);
		//新打开的界面不沿用之前上传的照片id
		image1="";
		image2="";
		image3="";
		// mkdir creates a single level only, so the account folder is created first and the
		// icon_cache folder inside it second; the crop step writes into the inner folder.
		File dirFirstFolder = new File(ACCOUNT_DIR);
		File fileFirstFolder = new File(IMGPATH);
		if (!dirFirstFolder.exists()) {
			dirFirstFolder.mkdir();
		}
		if(!fileFirstFolder.exists()){
			fileFirstFolder.mkdir();
		}
		if (getIntent() != null) {
			// The caller must pass a CertificateCommitInformationModel under the key
			// "information"; its values pre-fill the form so an existing submission can be edited.
			certificateCommitInformationModel = (CertificateCommitInformationModel) getIntent()
					.getSerializableExtra("information");
			textViewName.setText(certificateCommitInformationModel.getName());//真实姓名
			textViewBrand.setText(certificateCommitInformationModel.getBrand_name());//所属品牌
			editTextDegree.setText(certificateCommitInformationModel.getEducation());//文化程度
			textViewWorkTime.setText(certificateCommitInformationModel.getWorktime());//工作时限
			editTextTechnicianLevel.setText(certificateCommitInformationModel.getTechnical());//技术职称
			editTextProfessionalLevel.setText(certificateCommitInformationModel.getProfessional());//专业级别
		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
			finish();
			break;
		case R.id.textViewCommit:
			// The checks stop at the first failure, so only one toast is shown: education,
			// technical title and professional level text first, then the three photo ids in slot
			// order. For example, with all text filled but only the ID card uploaded, the
			// qualification certificate message appears.
			if("".equals(editTextDegree.getText().toString())){
			Toast.makeText(TechnicianCertificateActivity.this, "文化程度不能为空", Toast.LENGTH_SHORT).show();
			}else if("".equals(editTextTechnicianLevel.getText().toString())){
				Toast.makeText(TechnicianCertificateActivity.this, "技术职称不能为空", Toast.LENGTH_SHORT).show();
			}else if("".equals(editTextProfessionalLevel.getText().toString())){
				Toast.makeText(TechnicianCertificateActivity.this, "专业职称不能为空", Toast.LENGTH_SHORT).show();
			}else if("".equals(image1)){
				Toast.makeText(TechnicianCertificateActivity.this, "身份证正面未选择或未成功上传", Toast.LENGTH_SHORT).show();
			}else if("".equals(image2)){
				Toast.makeText(TechnicianCertificateActivity.this, "资格证件未选择或未成功上传", Toast.LENGTH_SHORT).show();
			}else if("".equals(image3)){
				Toast.makeText(TechnicianCertificateActivity.this, "个人工作证未选择或未成功上传", Toast.LENGTH_SHORT).show();
			}else{
				//执行提交线程
				new CommitCertificateThread().start();
			}
			break;
		case R.id.relativeLayoutWorkTime://选择年份界面
			// Each picker inflates a full-screen popup; focusable plus a background drawable lets
			// a touch outside it or the back key dismiss it.
			View viewYear = LayoutInflater.from(TechnicianCertificateActivity.this).inflate(R.layout.pop_up_window_select_year, null);
			PopupWindow yearPopupWindow=new PopupWindow(viewYear, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			yearPopupWindow.setFocusable(true);
			yearPopupWindow.setOutsideTouchable(true);
			yearPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			yearPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			
			// Ten fixed option views; the year strings come from the layout, and each listener
			// copies its own text into textViewWorkTime and closes the popup.
			final TextView yearText1=(TextView) viewYear.findViewById(R.id.textView1);
			final TextView yearText2=(TextView) viewYear.findViewById(R.id.textView2);
			final TextView yearText3=(TextView) viewYear.findViewById(R.id.textView3);
			final TextView yearText4=(TextView) viewYear.findViewById(R.id.textView4);
			final TextView yearText5=(TextView) viewYear.findViewById(R.id.textView5);
			final TextView yearText6=(TextView) viewYear.findViewById(R.id.textView6);
			final TextView yearText7=(TextView) viewYear.findViewById(R.id.textView7);
			final TextView yearText8=(TextView) viewYear.findViewById(R.id.textView8);
			final TextView yearText9=(TextView) viewYear.findViewById(R.id.textView9);
			final TextView yearText10=(TextView) viewYear.findViewById(R.id.textView10);
			// Final copy so the anonymous listeners below can capture the popup and dismiss it.
			final PopupWindow popupWindowYear=yearPopupWindow;
			yearText1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText1.getText().toString());
					popupWindowYear.dismiss();
				}
			});
			
			yearText2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText2.getText().toString());
					popupWindowYear.dismiss();
				}
			});
			
			yearText3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText3.getText().toString());
					popupWindowYear.dismiss();
				}
			});
			
			yearText4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText4.getText().toString());
					popupWindowYear.dismiss();
				}
			});
			
			yearText5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText5.getText().toString());
					popupWindowYear.dismiss();
				}
			});
			
			yearText6.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText6.getText().toString());
					popupWindowYear.dismiss();
				}
			});
			
			yearText7.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText7.getText().toString());
					popupWindowYear.dismiss();
				}
			});

			yearText8.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText8.getText().toString());
					popupWindowYear.dismiss();
				}
			});
			
			yearText9.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText9.getText().toString());
					popupWindowYear.dismiss();
				}
			});
			
			yearText10.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textViewWorkTime.setText(yearText10.getText().toString());
					popupWindowYear.dismiss();
				}
			});
			
			break;
		case R.id.relativeLayoutDegree://文化程度
			// Same pattern as the year picker, with five education options written into
			// editTextDegree.
			View viewDegree = LayoutInflater.from(TechnicianCertificateActivity.this).inflate(R.layout.pop_up_window_degree, null);
			PopupWindow degreePopupWindow=new PopupWindow(viewDegree, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			degreePopupWindow.setFocusable(true);
			degreePopupWindow.setOutsideTouchable(true);
			degreePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			degreePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			
			final TextView degreeItem1=(TextView) viewDegree.findViewById(R.id.textView1);
			final TextView degreeItem2=(TextView) viewDegree.findViewById(R.id.textView2);
			final TextView degreeItem3=(TextView) viewDegree.findViewById(R.id.textView3);
			final TextView degreeItem4=(TextView) viewDegree.findViewById(R.id.textView4);
			final TextView degreeItem5=(TextView) viewDegree.findViewById(R.id.textView5);
			final PopupWindow popupWindowDegree=degreePopupWindow;
			
			degreeItem1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextDegree.setText(degreeItem1.getText().toString());
					popupWindowDegree.dismiss();
				}
			});

			degreeItem2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextDegree.setText(degreeItem2.getText().toString());
					popupWindowDegree.dismiss();
				}
			});
			
			degreeItem3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextDegree.setText(degreeItem3.getText().toString());
					popupWindowDegree.dismiss();
				}
			});

			degreeItem4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextDegree.setText(degreeItem4.getText().toString());
					popupWindowDegree.dismiss();
				}
			});

			degreeItem5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextDegree.setText(degreeItem5.getText().toString());
					popupWindowDegree.dismiss();
				}
			});
			
			
			
			break;
		case R.id.relativeLayoutTechnicalName://技术职称
			// Six technical title options, written into editTextTechnicianLevel.
			View viewTechincalName = LayoutInflater.from(TechnicianCertificateActivity.this).inflate(R.layout.pop_up_window_technical_name, null);
			PopupWindow technicalNamePopupWindow=new PopupWindow(viewTechincalName, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			technicalNamePopupWindow.setFocusable(true);
			technicalNamePopupWindow.setOutsideTouchable(true);
			technicalNamePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			technicalNamePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			
			final TextView technicalNameItem1=(TextView) viewTechincalName.findViewById(R.id.textView1);				
			final TextView technicalNameItem2=(TextView) viewTechincalName.findViewById(R.id.textView2);
			final TextView technicalNameItem3=(TextView) viewTechincalName.findViewById(R.id.textView3);				
			final TextView technicalNameItem4=(TextView) viewTechincalName.findViewById(R.id.textView4);
			final TextView technicalNameItem5=(TextView) viewTechincalName.findViewById(R.id.textView5);				
			final TextView technicalNameItem6=(TextView) viewTechincalName.findViewById(R.id.textView6);
			
			// Final copy captured by the six listeners below.
			final PopupWindow technicalNamePopupWindows=technicalNamePopupWindow;
			
			technicalNameItem1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextTechnicianLevel.setText(technicalNameItem1.getText().toString());
					technicalNamePopupWindows.dismiss();
				}
			});
			
			technicalNameItem2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextTechnicianLevel.setText(technicalNameItem2.getText().toString());
					technicalNamePopupWindows.dismiss();
				}
			});
			
			technicalNameItem3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextTechnicianLevel.setText(technicalNameItem3.getText().toString());
					technicalNamePopupWindows.dismiss();
				}
			});
			
			technicalNameItem4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextTechnicianLevel.setText(technicalNameItem4.getText().toString());
					technicalNamePopupWindows.dismiss();
				}
			});
			
			technicalNameItem5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextTechnicianLevel.setText(technicalNameItem5.getText().toString());
					technicalNamePopupWindows.dismiss();
				}
			});
			
			technicalNameItem6.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextTechnicianLevel.setText(technicalNameItem6.getText().toString());
					technicalNamePopupWindows.dismiss();
				}
			});

			break;
			
		case R.id.relativeLayoutLevel://专业级别
			// Six professional level options, written into editTextProfessionalLevel.
			View viewLevel = LayoutInflater.from(TechnicianCertificateActivity.this).inflate(R.layout.pop_up_window_techninal_level, null);
			PopupWindow levelPopupWindow=new PopupWindow(viewLevel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			levelPopupWindow.setFocusable(true);
			levelPopupWindow.setOutsideTouchable(true);
			levelPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			levelPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			
			final TextView levelItem1=(TextView) viewLevel.findViewById(R.id.textView1);
			final TextView levelItem2=(TextView) viewLevel.findViewById(R.id.textView2);
			final TextView levelItem3=(TextView) viewLevel.findViewById(R.id.textView3);
			final TextView levelItem4=(TextView) viewLevel.findViewById(R.id.textView4);
			final TextView levelItem5=(TextView) viewLevel.findViewById(R.id.textView5);
			final TextView levelItem6=(TextView) viewLevel.findViewById(R.id.textView6);
			final PopupWindow popupWindowLevel=levelPopupWindow;
			
			levelItem1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextProfessionalLevel.setText(levelItem1.getText().toString());
					popupWindowLevel.dismiss();
				}
			});
			

			levelItem2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextProfessionalLevel.setText(levelItem2.getText().toString());
					popupWindowLevel.dismiss();
				}
			});
			
			levelItem3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextProfessionalLevel.setText(levelItem3.getText().toString());
					popupWindowLevel.dismiss();
				}
			});
			
			levelItem4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextProfessionalLevel.setText(levelItem4.getText().toString());
					popupWindowLevel.dismiss();
				}
			});
			
			levelItem5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextProfessionalLevel.setText(levelItem5.getText().toString());
					popupWindowLevel.dismiss();
				}
			});
			
			levelItem6.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editTextProfessionalLevel.setText(levelItem6.getText().toString());
					popupWindowLevel.dismiss();
				}
			});

			break;
		case R.id.imageViewIdentityCard://身份证照片（1）
			// selectImage is set before the chooser opens so the later upload sends the right
			// slot; takePhoto(v,1,2) uses request code 1 for the camera and 2 for the gallery, and
			// a 4.4+ gallery pick then crops with code 7.
			selectImage="1";
			takePhoto(v,1,2);
			break;
		case R.id.imageViewQualificationCard://资格证照片（3）
			// Qualification certificate: slot "2", camera code 3, gallery code 4, crop code 8.
			selectImage="2";
			takePhoto(v,3,4);
			break;
		case R.id.imageViewWorkCard://个人工作证（5）
			// Work card: slot "3", camera code 5, gallery code 6, crop code 9.
			selectImage="3";
			takePhoto(v,5,6);
			break;
		default:
			break;
		}
		// Runs after every case, including after finish() on the back button, so MyActivity sees
		// every click.
		super.onClick(v);
	}

	/**
	 * 处理界面传递过来的信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the slot keeps its previous picture and id.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Odd codes 1, 3, 5 are camera results, even codes 2, 4, 6 are gallery results, and 7,
			// 8, 9 are crop results, each mapped to its ImageView.
			case 1:
				takePhoto(data, imageViewIdentityCard);
				break;
			case 2:
				// On 4.4 and above the document Uri is turned into a file path and sent to
				// cropping with code 7; the upload then happens in selectPhoto2 instead of here.
				if (mIsKitKat) {
					mAlbumPicturePath=TakePhotoUtil.getPath(getApplicationContext(), data.getData());
					cropImageUriAfterKikat(Uri.fromFile(new File(mAlbumPicturePath)),7);
				} else {
					selectPhoto(data, imageViewIdentityCard);
				}
				break;
			case 3:
				takePhoto(data, imageViewQualificationCard);
				break;
			case 4:
				if (mIsKitKat) {
					mAlbumPicturePath=TakePhotoUtil.getPath(getApplicationContext(), data.getData());
					cropImageUriAfterKikat(Uri.fromFile(new File(mAlbumPicturePath)),8);
				} else {
					selectPhoto(data, imageViewQualificationCard);
				}
				break;
			case 5:
				takePhoto(data, imageViewWorkCard);
				break;
			case 6:
				if (mIsKitKat) {
					mAlbumPicturePath=TakePhotoUtil.getPath(getApplicationContext(), data.getData());
					cropImageUriAfterKikat(Uri.fromFile(new File(mAlbumPicturePath)),9);
				} else {
					selectPhoto(data, imageViewWorkCard);
				}
				break;
			// Crop results carry no data; the image is read back from the temporary crop file.
			case 7:
				selectPhoto2(imageViewIdentityCard);
				break;
			case 8:
				selectPhoto2(imageViewQualificationCard);
				break;
			case 9:
				selectPhoto2(imageViewWorkCard);
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 显示裁剪后的图片，保存并上传
	 * @param imageView
	 */
	private void selectPhoto2(ImageView imageView){
		// Reads the file that cropImageUriAfterKikat told the crop activity to write to.
		Bitmap mybitmap = decodeUriAsBitmap(Uri.fromFile(new File(IMGPATH, TMP_IMAGE_FILE_NAME)));
		// 将图片显示到ImageView中
        imageView.setImageBitmap(mybitmap); 
		// 获取系统时间 然后将裁剪后的图片保存至指定的文件夹
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		String name = sdf.format(new Date());
		String fileNmae = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "dong/image/" + name + ".jpg";
		srcPath = fileNmae;
		System.out.println(fileNmae + "----------");
		File myCaptureFile = new File(fileNmae);
		BufferedOutputStream bos;
		try {
			// The JPEG is written only when external storage is mounted; otherwise a toast is
			// shown.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// mkdirs creates the whole dong/image chain on first use.
				if (!myCaptureFile.getParentFile().exists())
					myCaptureFile.getParentFile().mkdirs();
				bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				// Quality 100 here, while camera thumbnails are saved at 80.
				mybitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} else {
				Toast toast = Toast.makeText(TechnicianCertificateActivity.this, "保存失败，SD卡无效",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// fileName is set before the thread starts; the thread reads it when run() begins.
			fileName = fileNmae;
			MyUpThread mythread = new MyUpThread();
			mythread.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param data 拍照回传数据
	 * @param ImageViewFront 拍照后显示的图片
	 */
	private void takePhoto(Intent data, ImageView ImageViewFront) {
		// The camera intent was started without EXTRA_OUTPUT, so the camera returns only a small
		// thumbnail Bitmap under the "data" extra, and that thumbnail is what gets saved and
		// uploaded.
		Bitmap b = (Bitmap) data.getExtras().get("data");
		ImageViewFront.setImageBitmap(b);
		//获取系统时间 然后将截取的图片保存至指定的文件夹
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		String name = sdf.format(new Date());
		String fileNmae = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "dong/image/" + name + ".jpg";
		srcPath = fileNmae;
		System.out.println(fileNmae + "----------");
		File myCaptureFile = new File(fileNmae);
		BufferedOutputStream bos;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (!myCaptureFile.getParentFile().exists())
					myCaptureFile.getParentFile().mkdirs();
				bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} else {
				Toast toast = Toast.makeText(TechnicianCertificateActivity.this, "保存失败，SD卡无效",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Same hand-off as in selectPhoto2: the saved path goes to fileName, then the upload
			// thread starts.
			fileName = fileNmae;
			MyUpThread mythread = new MyUpThread();
			mythread.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param data 选择照片回传数据
	 * @param ImageViewFront 选择完之后显示的图片
	 */
	private void selectPhoto(Intent data, ImageView ImageViewFront){
		// Path used below API 19: the GET_CONTENT Uri is shown directly and queried for its file
		// path.
		Uri uri = data.getData();
		ImageViewFront.setImageURI(uri);
		ContentResolver cr = TechnicianCertificateActivity.this.getContentResolver();
		// 查询该Uri对应图片的文件路径
		Cursor c = cr.query(uri, null, null, null, null);
		c.moveToFirst();// 移到首位
		// The DATA constant is the shared "_data" column inherited from MediaColumns, so it also
		// names the file path for image Uris.
		srcPath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
		c.close();
		// The gallery file itself is uploaded; no copy is written.
		fileName = srcPath;
		MyUpThread mythread = new MyUpThread();
		mythread.start();
	}

	/**
	 * 选择拍照或从相册选择照片
	 * @param v
	 * @param flag1 拍照请求标识位
	 * @param flag2 从相册选择照片请求标识位
	 */
	public void takePhoto(View v, final int flag1, final int flag2) {
		
		// Builds the chooser popup; flag1 and flag2 become the request codes that onActivityResult
		// uses to route each result to its slot.
		View viewChange = TechnicianCertificateActivity.this.getLayoutInflater().inflate(R.layout.popup_window_take_photo, null);
		popupWindow=new PopupWindow(viewChange, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		
		TextView textViewTakePhoto=(TextView) viewChange.findViewById(R.id.textViewTakePhoto);
		TextView textViewSelectPhoto=(TextView) viewChange.findViewById(R.id.textViewSelectPhoto);
		TextView textViewTakeCancel=(TextView) viewChange.findViewById(R.id.textViewCancel);
		
		textViewTakePhoto.setOnClickListener(new OnClickListener() {//拍照
			
			@Override
			public void onClick(View v) {
				// 开启摄像机
				Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
				// The popup is dismissed after the camera is launched; the result goes to
				// onActivityResult with flag1.
				startActivityForResult(it, flag1);
				popupWindow.dismiss();
			}
		});
		
		textViewSelectPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View vv) {
				//选择从相册选照片
				if(mIsKitKat){//4.4及以上版本
					// On 4.4 and above the document picker is used, and its result still comes
					// back under flag2.
					selectImageUriAfterKikat(flag2);
					popupWindow.dismiss();
				}else{//低于4.4版本
					Intent local = new Intent();
					local.setType("image/*");
					local.setAction("android.intent.action.GET_CONTENT");
					startActivityForResult(local, flag2);
					popupWindow.dismiss();
				}				
			}
		});
		
		textViewTakeCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();				
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void selectImageUriAfterKikat(int flag2) {
		Intent intent;
		// ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a document Uri that can be opened as
		// a stream; onActivityResult turns it into a file path with TakePhotoUtil.getPath.
		intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, flag2);
	}
	
	private void cropImageUriAfterKikat(Uri uri,int idCode) {
		// With return-data false and EXTRA_OUTPUT set, the crop activity writes the JPEG to the
		// temporary file instead of returning a Bitmap; idCode 7, 8 or 9 routes the result to
		// selectPhoto2 for the right ImageView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "false");
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);// 不返回数据，直接将裁剪好的图片保存至指定目录。
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMGPATH,
				TMP_IMAGE_FILE_NAME)));// 输出文件
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent,idCode);
	}

	//将Uri对应的图片解码为Bitmap
	private Bitmap decodeUriAsBitmap(Uri uri){  
	    // Returns null if the stream cannot be opened; BitmapFactory.decodeStream also returns
	    // null when the data is not a decodable image.
	    Bitmap bitmap = null;  
	        try {  
	            InputStream in = getContentResolver().openInputStream(uri);
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (IOException e) {  
	            e.printStackTrace();  
	            return null;  
	        }  
	    return bitmap;  
	}  
	/**
	 * 提交认证信息
	 */
	private class CommitCertificateThread extends Thread{
		@Override
		public void run() {
			// Runs off the main thread and reads the EditText values from here, after onClick has
			// checked they are not empty.
			try {
				String url="https://app.service.example/dwzapi/verify_save";
				JSONObject jsonObject=new JSONObject();
				// The user id comes from the "user" preference file under key "id", defaulting to
				// an empty string.
				jsonObject.put("user_id", SharedPreferenceUtil.getParam(TechnicianCertificateActivity.this, "id", "", "user"));
				jsonObject.put("type", "1");
				// Each text value is URL-encoded as UTF-8 before going into the JSON, so the
				// server receives percent-encoded strings (a space becomes "+").
				jsonObject.put("education", URLEncoder.encode(editTextDegree.getText().toString(), "UTF-8"));
				jsonObject.put("technical", URLEncoder.encode(editTextTechnicianLevel.getText().toString(), "UTF-8"));
				jsonObject.put("professional", URLEncoder.encode(editTextProfessionalLevel.getText().toString(), "utf-8"));
				// These are the server ids recorded by uploadAskFile, not file paths.
				jsonObject.put("idcard", image1);//已上传照片的id
				jsonObject.put("certification", image2);
				jsonObject.put("personal", image3);
				jsonObject.put("identity_id", "3");
				// Any failure here, whether network, JSON parsing or a missing key, falls to the
				// catch block and sends message 3.
				String result=HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
				JSONObject resultObject=new JSONObject(result);
				String code=resultObject.getString("code");
				// The value is unused, but getString throws when "datas" is missing, which routes
				// the reply to message 3.
				resultObject.getString("datas");
				// Only a code string equal to "100000" counts as success (message 1); any other
				// code sends message 2.
				if("100000".equals(code)){
					Message message=new Message();
					message.what=1;
					myHandler.sendMessage(message);
				}else{
					Message message=new Message();
					message.what=2;
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message=new Message();
				message.what=3;
				myHandler.sendMessage(message);
			}
			super.run();
		}
	}
	
	/**
	 * 执行对应的操作的Handler
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// 1 shows success, returns RESULT_OK to the caller and closes the screen; 2 and 3 only
			// show a toast, leaving the form open for another attempt.
			switch (msg.what) {
			case 1://提交认证信息成功
				Toast.makeText(TechnicianCertificateActivity.this, "提交认证成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			case 2://提交认证信息失败
				Toast.makeText(TechnicianCertificateActivity.this, "提交认证失败", Toast.LENGTH_SHORT).show();
				break;
			case 3://网络异常
				Toast.makeText(TechnicianCertificateActivity.this, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	
	/*
	 * 上传图片文件到服务器，并记录返回的图片id
	 */
	public static String uploadAskFile(java.io.File file, String RequestURL,
			String userFile) {
		// Sends one file as a hand-built multipart/form-data POST, and on a 200 reply records the
		// returned image id in the static field chosen by the reply.
		String result = null;
		// A random UUID as boundary makes a collision with the file bytes very unlikely.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";
		InputStream is = null;
		DataOutputStream dos = null;
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10 * 1000);
			conn.setConnectTimeout(10 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);
			// With a null file nothing is sent and null is returned.
			if (file != null) {
				dos = new DataOutputStream(conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				// Part header layout, for example: "--<boundary>\r\nContent-Disposition:
				// form-data; name=\"userfile1\"; filename=\"x.jpg\"\r\nContent-Type: ...\r\n\r\n",
				// followed by the raw file bytes.
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"" + userFile
						+ "\"; filename=\"" + file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: image/pjpeg; charset=utf-8" + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				is = new FileInputStream(file);
				// Copies the file in 1024-byte chunks; read returns -1 at end of file.
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				// The CRLF ends the file part, and the boundary with a trailing "--" closes the
				// multipart body.
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				// getResponseCode completes the request and waits for the reply; only status 200
				// is read.
				int res = conn.getResponseCode();
				if (res == 200) {
					InputStream input = conn.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					// Reads the reply byte by byte, turning each byte into one char.
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					input.close();
					result = sb1.toString();
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					String datas = jsonObject.getString("datas");
					// On success, "datas" holds a nested JSON string with the slot number
					// ("image") and the stored id ("img_id").
					if ("100000".equals(code)) {
						JSONObject object = new JSONObject(datas);
						String image = object.getString("image");
						String imageId = object.getString("img_id");
						// The slot comes from the reply's "image" value; for example, a work-card
						// upload sent with image=3 that returns image "3" and img_id "57" sets
						// image3 to "57".
						if ("1".equals(image)) {
							image1 = imageId;
						} else if ("2".equals(image)) {
							image2 = imageId;
						} else if ("3".equals(image)) {
							image3 = imageId;
						}
					}

				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The raw reply body, or null when there was no file, the status was not 200, or an
		// exception occurred; MyUpThread ignores it.
		return result;
	}
	
	/**
	 * Uploads the current photo in the background, using fileName and selectImage as they are when
	 * run() starts.
	 */
	class  MyUpThread extends Thread{
		@Override
		public void run() {
			Myfile = new File(fileName);

			String user_id=(String) SharedPreferenceUtil.getParam(TechnicianCertificateActivity.this, "id", "", "user");//获取用户id
			//上传照片到服务器
			String RequestURL="https://app.service.example/cwzapi/inquiry_reload_img?user_id="+user_id+"&type=1&image="+selectImage;//服务器地址
			// "userfile1" is the form field name given to the file part.
			uploadAskFile(Myfile, RequestURL, "userfile1");
			super.run();
		}
	}
}
