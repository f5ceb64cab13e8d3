/*
 * Adds a toy to the parent's account together with a child profile, or edits the child profile of
 * a toy passed in the launch intent. In add mode the typed or QR-scanned toy ID is checked over
 * the TCP service. The ParentCheckToyEvent reply fills the form and sets mIsToyValid and
 * mIsToyidBinded; if submit started the check, the reply clicks submit again, which then sends
 * addChild for an unbound toy or addToy for a bound one. In edit mode submit sends editChild. The
 * onEventMainThread handlers receive the server replies, hide the loading dialog and close the
 * screen when the work is done. editModeCurrentToy is shared state: the pickers write into it, and
 * the icon fallback reads its sex and picurl.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torriro.wheel.CustomDatePicker;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.CameraManager;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.ParentAddToyAndSetChildEvent;
import com.mitenia.tcp.ParentAddToyEvent;
import com.mitenia.tcp.ParentCheckToyEvent;
import com.mitenia.tcp.ParentEditChildEvent;
import com.mitenia.tcp.ParentGetToyidWithImeiEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SubscriberActivity, which declares the ConnectErrorEvent and CommuTimeoutEvent handlers
 * overridden below. The other onEventMainThread overloads receive the replies to the requests this
 * screen sends.
 */
public class ToyInfoPage extends SubscriberActivity{

	/**
	 * Used when formatting a date from a DatePickerDialog; showDateSetDialog parses with the same
	 * pattern written inline.
	 */
	public static final String DATE_STRING_FORMAT = "yyyy-MM-dd";
	private static final String TAG = "ToyInfoPage";
	/**
	 * Chosen once in onCreate from whether a ToyInfo extra was passed. The submit listener also
	 * tests mode == 0, which is this add mode.
	 */
	private static final int MODE_ADD_TOY = 0;
	private static final int MODE_EDIT_TOY = 1;
	
	/**
	 * Both message codes end in finish(), so the edit reply's toast is queued before the screen
	 * closes on a later pass of the main loop.
	 */
	private static final int MSG_SET_RESULT = 1;
	private static final int MSG_ACTIVITY_FINISH = 2;
	/**
	 * Request code for QRCodeActivity, matched in onActivityResult.
	 */
	private static final int QRSCAN_MODE = 102;
	
	// 显示机器人头像
	ImageView  toyIcon;
	EditText toyIdEdit;
	EditText toyNickEdit;
	EditText childNameEdit;
	TextView  childBirthday;
	TextView  childGender;
	View      childRelationView;
	TextView  childRelation;
	private ImageView detailIcon;
	Button     submitbtn;
	
	// 编辑机器人用的资料
	ToyInfo editModeCurrentToy;	
	
	/**
	 * Last toy ID read from the field. The key listener compares new text against it to tell when
	 * the checked ID has changed. On success it is the ID stored as the current toy and used for
	 * the icon path.
	 */
	String mToyid = "";
	String mToyHead = "off";
	
	
	String[] mGenderArray;
	String[] mRelationArray;
	private int mode;
	/**
	 * Set true only by a check reply with eid 0 or 3. In add mode submit refuses to send while it
	 * is false and starts a check instead.
	 */
	boolean mIsToyValid;
	/**
	 * Set only when submit started the check. The check reply clicks submit again while it is set
	 * and clears it at the end. The timeout handler also reads it to decide whether to show a
	 * toast.
	 */
	boolean mCheckToyFromSubmit;
	/**
	 * Set when a photo is picked or taken. In edit mode editChild then gets the icon path instead
	 * of an empty string.
	 */
	private boolean isUpdateIcon;
	/**
	 * The sex sent to the server: 1 for the first radio button, 0 for the second, or the index
	 * chosen in the gender dialog.
	 */
	int mGenderId;
	boolean mEnterByClickMenu;
	boolean mEnterByHand;
	// 已经在其它智能终端上绑定了机器人ID
	boolean mIsToyidBinded;
	
	// 已发送的孩子资料,通讯超时后重发
	Object mSentChildInfo;
	
	/**
	 * Created at the end of onCreate. It opens the camera or gallery and crops the picture; its
	 * results come back through onActivityResult.
	 */
	private CameraManager cameraManager;
	private RadioGroup addToySex;
	private RadioButton nan;
	private RadioButton nv;
	private ImageView qrCodeScan;
	
	private static final int CRPTURE_IMAGE_SIZE = 180;
    /**
     * Loading dialog, created on the first showLoading call and reused by later calls; hideLoading
     * dismisses it.
     */
    Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		ToyInfo toyInfo = null;
		if (getIntent().getExtras() != null){
			toyInfo = getIntent().getExtras().getParcelable("toyinfo");
		}
		setContentView(R.layout.toyinfo);
		
		addToySex = (RadioGroup) findViewById(R.id.add_toy_sex_group);
		nan = (RadioButton) findViewById(R.id.radiobutton1);
		nv = (RadioButton) findViewById(R.id.radiobutton2);
		// This listener writes into editModeCurrentToy, so every programmatic setChecked call
		// below must come after that field is assigned. This holds for the add branch and for
		// setToyInfoToUI in the edit branch.
		addToySex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The first radio button maps to sex 1 and the second to 0. This matches
				// setToyIconFromUrl, where 0 picks the second default drawable.
				if (nan.isChecked()) {
					editModeCurrentToy.sex = 1;
					mGenderId = 1;
				} else if (nv.isChecked()) {
					editModeCurrentToy.sex = 0;
					mGenderId = 0;
				}

				// 当toy头像为空时,显示缺省的性别头像
				if (TextUtils.isEmpty(editModeCurrentToy.picurl)) {
					setToyIconFromLocal(editModeCurrentToy.toyId,
							editModeCurrentToy.sex);
				}
			}
		});
		mGenderArray = getResources().getStringArray(R.array.toyinfo_child_gender);
		mRelationArray = getResources().getStringArray(R.array.toyinfo_child_relation);
		
		toyIcon = (ImageView) findViewById(R.id.toyinfo_set_portrait_icon);
		toyIcon.setOnClickListener(onToyIconClick);
		
		toyIdEdit = (EditText) findViewById(R.id.toyinfo_toyid_edit);
		// When a key event leaves the field text different from the last checked ID, the earlier
		// check no longer applies. Validity and the bound flag are reset, and the fields that a
		// bound toy's check reply disabled are enabled again.
		toyIdEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String toyIdText = ((EditText) v).getText().toString().trim();	
				if (!mToyid.equals(toyIdText)){
					mIsToyValid = false;
					mIsToyidBinded = false;
					toyNickEdit.setEnabled(true);
					childNameEdit.setEnabled(true);
					childBirthday.setEnabled(true);
					childGender.setEnabled(true);
				}
				return false;
			}
		});
		toyIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field loses focus with a non-empty ID in add mode, the ID is sent for
				// checking. The tag "toyinfoPage" is what the reply handler filters on.
				if (!hasFocus){
					// toyidEdit失去了焦点,发送checkToy协议
					mToyid = toyIdEdit.getText().toString().trim();
					if (!TextUtils.isEmpty(mToyid))
					{
						if (mode == MODE_ADD_TOY)
							MyApp.getTcpService().checkToy(mToyid, "toyinfoPage");
					}
				}
			}
		});
		toyNickEdit = (EditText) findViewById(R.id.toyinfo_toy_nick_edit);
		childNameEdit = (EditText) findViewById(R.id.toyinfo_childname_edit);
		 // 设置EditText的字符长度过滤器
        lengthFilter(getApplicationContext(), childNameEdit, 10, "最多可输入5个汉字或10个英文字符");
		
		childBirthday = (TextView) findViewById(R.id.toyinfo_child_birthday);
		childBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current text seeds the picker; an empty text makes it open on its fixed
				// default.
				String defaultDate = childBirthday.getText().toString()
						.trim();
				showDateSetDialog(defaultDate);
			}
		});
		childGender = (TextView) findViewById(R.id.toyinfo_child_gender);
		childGender.setOnClickListener(onChildGenderListener);
		childRelationView = findViewById(R.id.toyinfo_child_relation_view);
		childRelation = (TextView) findViewById(R.id.toyinfo_child_relation);
		childRelation.setOnClickListener(onChildRelationListener);
		detailIcon = (ImageView) findViewById(R.id.toyinfo_detail);
		
		qrCodeScan = (ImageView) findViewById(R.id.qr_code_scan);
		qrCodeScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanned text comes back in onActivityResult under QRSCAN_MODE.
				Intent intent = new Intent(ToyInfoPage.this, QRCodeActivity.class);
				startActivityForResult(intent,QRSCAN_MODE);
			}
		});
		
		submitbtn = (Button) findViewById(R.id.toyinfo_submit);
		submitbtn.setOnClickListener(onSubimtListener);
		
		mEnterByHand = getIntent().getBooleanExtra("enter_byhand", false);
		
		// Replaced again in each mode branch below.
		setSimpleTitle("添加机器人");//添加机器人
		detailIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetailPop();
			}
		});

		// 添加机器人模式
		if (toyInfo == null) {
			detailIcon.setVisibility(View.VISIBLE);

			// A new ToyInfo collects the picker choices, so the listeners can write into it before
			// anything is sent.
			editModeCurrentToy = new ToyInfo();

			mode = MODE_ADD_TOY;
			setSimpleTitle("添加机器人");
			childRelationView.setVisibility(View.VISIBLE);
			// Checking the first radio button fires the sex listener. This sets sex and mGenderId
			// to 1 and, when picurl is empty, shows the matching default icon.
			nan.setChecked(true);
		}
		// 编辑机器人模式
		else {
			detailIcon.setVisibility(View.GONE);
			// The toy ID cannot change in edit mode, and the QR scan button is hidden too.
			toyIdEdit.setEnabled(false);

			editModeCurrentToy = toyInfo;
			mode = MODE_EDIT_TOY;

			setSimpleTitle("编辑小主人");
			childRelationView.setVisibility(View.GONE);
			// Seeded from the toy because submit sends mGenderId, not the radio state.
			mGenderId = editModeCurrentToy.sex;
			qrCodeScan.setVisibility(View.GONE);
			
			setToyInfoToUI(toyInfo);
			
			// A picurl containing "http" is loaded from the network; anything else falls back to
			// the local icon file for this toy ID or the sex default.
			if (editModeCurrentToy.picurl != null
					&& editModeCurrentToy.picurl.contains("http")) {
				setToyIconFromUrl(editModeCurrentToy.picurl, editModeCurrentToy.sex);
			} else {
				setToyIconFromLocal(editModeCurrentToy.toyId,editModeCurrentToy.sex);
			}
			
			if (!Utils.isNetworkAvaible(this)) {
				Utils.showToast(this,getString(R.string.http_network_disconnect));
			}

			// A non-admin only gets a warning here. Submitting is still possible, and the edit
			// reply with eid 3 closes the screen.
			if (!MyApp.s_isAdmin) {
				Utils.showToast(getApplicationContext(), "您不是该机器人的管理员,无法修改资料!");
			}
		}
		cameraManager=new CameraManager(this);
		// Reset so add mode always starts unvalidated; validity comes only from a check reply.
		mIsToyValid = false;
	}

	/**
	 * Shows a full-screen focusable popup over the decor view. A touch outside the content image's
	 * on-screen rectangle dismisses it.
	 */
	public void showDetailPop() {
		View pop_view = LayoutInflater.from(this).inflate(R.layout.add_toy_detail, null);
		final ImageView content = (ImageView) pop_view.findViewById(R.id.content);
		final PopupWindow mPop = new PopupWindow(pop_view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
		pop_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				content.getGlobalVisibleRect(rect);
				if (!rect.contains(x, y) && mPop.isShowing()) {
					mPop.dismiss();
				}
				// Returning false leaves the touch unconsumed, so the popup still receives it.
				return false;
			}
		});
	}
	
	/**
	 * Item 0 of the chooser opens the camera and any other item opens the gallery. Both results
	 * arrive in onActivityResult.
	 */
	View.OnClickListener onToyIconClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 弹出选择头像来源的对话框
			AlertDialog builder = new AlertDialog.Builder(ToyInfoPage.this).
					setItems(new String[] {"相机", "相册"},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int position) {
									if (position == 0)
									{
										cameraManager.openCamera();
									}else
									{
										cameraManager.openGallery();
									}
								}
							}).create();
			builder.show();
		}
	};
	
	
	/**
	 * DatePicker months are 0-based, and SimpleDateFormat with yyyy-MM-dd prints them 1-based and
	 * zero-padded; monthOfYear 0 becomes "01". The result is written both to the label and to
	 * editModeCurrentToy.
	 */
	DatePickerDialog.OnDateSetListener onChildBirthdayListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar c = Calendar.getInstance(Locale.CHINA);
            c.set(year, monthOfYear, dayOfMonth);
            Date date = c.getTime();
            String dateStr = new SimpleDateFormat(DATE_STRING_FORMAT).format(date);

            childBirthday.setText(dateStr);
            editModeCurrentToy.birthday = dateStr;
        }
	};
	

	
	
	
	/**
	 * The picked index is stored directly as the sex code. The check reply maps a sex code back to
	 * text with mGenderArray[sex], so array positions and sex codes are used interchangeably.
	 */
	View.OnClickListener onChildGenderListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(ToyInfoPage.this)
			.setItems(mGenderArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mGenderId = which;
					childGender.setText(mGenderArray[which]);
					editModeCurrentToy.sex = which;
					
					if (TextUtils.isEmpty(editModeCurrentToy.picurl)){
						setToyIconFromLocal(editModeCurrentToy.toyId, editModeCurrentToy.sex);
					}
				}
			}).show();
		}
	};
	
	View.OnClickListener onChildRelationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View view2 = LayoutInflater.from(ToyInfoPage.this).inflate(
					R.layout.add_toy_member, null);

			// Bottom-anchored dialog listing mRelationArray through addToyAdapter; attributes.y
			// lifts it 20 pixels from the bottom edge.
			final Dialog dialog = new Dialog(ToyInfoPage.this,R.style.dialog);
			dialog.setContentView(view2);

			ListView listView = (ListView) view2
					.findViewById(R.id.add_toy_member_lv);
			TextView button = (TextView) view2.findViewById(R.id.add_toy_member_cancle);
			listView.setAdapter(new addToyAdapter());

			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.y = 20;
			window.setAttributes(attributes);
			dialog.show();

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// editModeCurrentToy.relation takes the tapped item at once, even for "其他"
					// ("other"). For that item a second dialog asks for custom text. Submit reads
					// the childRelation label instead, and that label changes only when the custom
					// text is confirmed.
					String relation = mRelationArray[position];
					editModeCurrentToy.relation = mRelationArray[position]; // 设置当前关系
					if (relation.equals("其他")) {
						View view3 = LayoutInflater.from(ToyInfoPage.this).inflate(R.layout.add_toy_member_qita, null);
						final EditText et = (EditText) view3.findViewById(R.id.add_toy_member_qita_edittext);
						Button canle = (Button) view3.findViewById(R.id.add_toy_member_qita_cancle);
						Button qding = (Button) view3.findViewById(R.id.add_toy_member_qita_queding);
						et.setText("");

						final Dialog dialog2 = new Dialog(ToyInfoPage.this,R.style.dialog);
						dialog2.setContentView(view3);
						dialog2.show();

						qding.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String ets = et.getText().toString();

								// Empty text is rejected. Text for which
								// Utils.getStringFilter(ets, 1) returns false is also rejected,
								// with a toast saying only Chinese characters are allowed. In both
								// cases the dialog stays open.
								if (ets.equals("")) {
									Utils.showToast(ToyInfoPage.this, "内容不能为空");
									return;
								}
								
								if (!Utils.getStringFilter(ets, 1)){
									CToast.showCustomToast(ToyInfoPage.this, "只能输入汉字");
									return;
								}
								
								childRelation.setText(ets);
								editModeCurrentToy.relation = ets;
								dialog2.dismiss();
							}

						});
						canle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog2.dismiss();
							}

						});
					} else {
						childRelation.setText(relation);
						editModeCurrentToy.relation = relation;
					}
					// The list dialog closes right after any pick, while the custom-text dialog,
					// if opened, stays up on its own.
					dialog.dismiss();
				}
			});
		}
	};
	
	View.OnClickListener onSubimtListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cleared first so a communication timeout cannot resend child data from an earlier
			// submit that this attempt does not replace.
			mSentChildInfo = null;
			// Checks run in order: network, toy ID, child name, birthday, sex, and in add mode the
			// relation. The first failure shows a toast and stops.
			if (!Utils.isNetworkAvaible(ToyInfoPage.this)) {
			
				Utils.showToast(ToyInfoPage.this,getString(R.string.http_network_disconnect));
				return;
			}
			
			if (TextUtils.isEmpty(toyIdEdit.getText().toString().trim())){
				Utils.showToast(ToyInfoPage.this,"机器人ID不能为空");
				return;
			}
			
			if (TextUtils.isEmpty(childNameEdit.getText().toString().trim())){
				Utils.showToast(ToyInfoPage.this,"孩子名字不能为空");
				return;
			}
			
			if (TextUtils.isEmpty(childBirthday.getText().toString().trim())){
				Utils.showToast(ToyInfoPage.this,"孩子生日不能为空");
				return;
			}
			
			if (addToySex.getCheckedRadioButtonId() == 0){
				Utils.showToast(ToyInfoPage.this,"孩子性别不能为空");
				return;
			}
			
			if (mode == 0){
				if (TextUtils.isEmpty(childRelation.getText().toString().trim()) ||
						childRelation.getText().toString().trim().equals("其他")){
					Utils.showToast(ToyInfoPage.this,"与孩子关系不能为空");
					return;
				}
			}
				
			// 非法但还没检测, 先检测
			if (mode == MODE_ADD_TOY && !mIsToyValid )
			{
				mToyid = toyIdEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(mToyid) && mode == MODE_ADD_TOY){
					MyApp.getTcpService().checkToy(mToyid, "toyinfoPage");
					mCheckToyFromSubmit = true;
				}
				return;
			}
			
			mToyid = toyIdEdit.getText().toString().trim();
			try {
				JSONObject obj = new JSONObject();
				
				// 增加机器人和孩子
				if (mode == MODE_ADD_TOY){
					// 如果机器人未绑定
					if (!mIsToyidBinded){
						obj.put("toyId", mToyid);
						obj.put("name", childNameEdit.getText().toString().trim());
						obj.put("fullName", childNameEdit.getText().toString().trim());
						
						obj.put("birthday", childBirthday.getText().toString().trim());
						obj.put("sex", mGenderId);
						obj.put("relation", childRelation.getText().toString().trim());
						obj.put("parentId", MyApp.s_pid);
						
						MyApp.getTcpService().addChild(obj, Utils.getChildIconPath(mToyid));
						mSentChildInfo = obj;
					}
					// 如果机器人已经绑定
					else{						
						obj.put("toyid", mToyid);
						obj.put("relation", childRelation.getText().toString().trim());
						MyApp.getTcpService().addToy(obj);
					}
					showLoading("正在添加机器人");
				}
				//修改机器人信息
				else if (mode == MODE_EDIT_TOY){
					obj.put("toyId", mToyid);
					obj.put("name", childNameEdit.getText().toString().trim());
					obj.put("fullName", childNameEdit.getText().toString().trim());
					
					obj.put("birthday",childBirthday.getText().toString().trim());
					obj.put("sex", mGenderId);
					obj.put("relation", childRelation.getText().toString().trim());
					obj.put("parentId", MyApp.s_pid);
					obj.put("id", editModeCurrentToy.id);					
					
					//本地更新
					editModeCurrentToy.name = childNameEdit.getText().toString().trim();
					editModeCurrentToy.birthday = childBirthday.getText().toString().trim();
					editModeCurrentToy.sex = mGenderId;
					
					// An empty icon path sends the profile without a new picture.
					if (isUpdateIcon)
						MyApp.getTcpService().editChild(obj, Utils.getChildIconPath(mToyid));
					else
						MyApp.getTcpService().editChild(obj, "");
					
					showLoading("正在修改机器人信息");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	//设置标题
	public void setSimpleTitle(String str){
		TextView tv = (TextView) findViewById(R.id.simple_title_text);
		tv.setText(str);
	}
	
	/**
	 * 从网络地址读取并设置图像,地址为空时显示缺省的性别头像
	 */
	public void setToyIconFromUrl(String url, int sex) {
		int defaultres;
		
		if (sex == 0)
			defaultres = R.drawable.friend_nv;
		else 
			defaultres = R.drawable.friend_nan;
		
		if (url == null || url.length() <= 0) {
			toyIcon.setImageResource(defaultres);
		} else {
			ImgLoadSingleton.getInstance(getApplicationContext())
			.getImageLoader().get(url, 
			ImageLoader.getImageListener(
					toyIcon, defaultres, defaultres), 2000, 2000);
		}
	}
	/**
	 * 从本地读取并设置图像
	 */
	public void setToyIconFromLocal(String toyid, int sex) {
		// The bitmap is read from the per-toy icon path whatever picurl holds. Sex values other
		// than 0 and 1 leave the current icon unchanged.
		String filepath = Utils.getChildIconPath(toyid);
		
		// picurl is read from the toy shown on this page, so this picks the
		// local file only when that toy has a picture.
		String picurl = editModeCurrentToy.picurl;
		
		Bitmap bmp = Utils.getBitmap(filepath);
		if (picurl != null && picurl.length() > 0 && toyid != null) {
			toyIcon.setImageBitmap(bmp);
		} else {
			if (sex == 1) {
				toyIcon.setImageResource(R.drawable.friend_nan);
			} else if (sex == 0){
				toyIcon.setImageResource(R.drawable.friend_nv);
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			//设置成功
			case MSG_SET_RESULT:
			{
				finish();
			}
			break;
			case MSG_ACTIVITY_FINISH:
			{
				finish();
			}
		        break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 设置机器人信息到UI界面，供UI刷新
	 * @param info 机器人信息
	 */
	public void setToyInfoToUI(ToyInfo info){
		// Null is ignored. Setting the radio buttons fires the sex listener, which writes the sex
		// back into editModeCurrentToy; any sex other than 1 checks the second button.
		if (info == null)
			return;
		
		toyIdEdit.setText(info.toyId);
		toyNickEdit.setText(info.tName);
		childNameEdit.setText(info.name);
			
		childBirthday.setText(info.birthday);
		
		if(info.sex == 1){
			nan.setChecked(true);
			nv.setChecked(false);
		}else{
			nan.setChecked(false);
			nv.setChecked(true);
		}
		childRelation.setText(info.relation);
	}

	
	/**
	 * Wheel picker of the dialog currently open; confirmClick reads its three wheels.
	 */
	private CustomDatePicker date;
	public Dialog datePicker;
	/**
	 * Parses the label's yyyy-MM-dd text into the wheels. If parsing fails it uses the current
	 * date; an empty label starts at year 2000, month item 0, day 1. Both branches attach the same
	 * confirm and cancel listeners.
	 */
	public void showDateSetDialog(String defaultdate) {
		View view = LayoutInflater.from(this).inflate(R.layout.add_toy_datepicker_dialog, null);
		date = (CustomDatePicker) view.findViewById(R.id.datepicker);
		Button datepicker_queding = (Button) view.findViewById(R.id.add_toy_datepick_queding);
		Button datepicker_cancle = (Button) view.findViewById(R.id.add_toy_datepick_cancle);
		view.measure(0, 0);

		datePicker = new Dialog(this, R.style.dialog);
		datePicker.setContentView(view);
		Window window = datePicker.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.y = 20;
		window.setAttributes(attributes);
		
		if (defaultdate != null && !defaultdate.equals("")){
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// 解析失败时使用当前日期
			java.util.Date curDate = new java.util.Date();
			try {
				// On ParseException curDate keeps the current date set just above.
				curDate = df.parse(defaultdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cal.setTime(curDate);
	
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, and that value goes straight to the month wheel, as the 0
			// in the default branch does.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
	
			date.setYearCurrentItem(year);
			date.setMonthCurrentItem(month);
			date.setDayCurrentItem(day);
			datePicker.show();
			
			datepicker_queding.setOnClickListener(confirmClick);
			datepicker_cancle.setOnClickListener(cancleClick);
		}else {
			date.setYearCurrentItem(2000);
			date.setMonthCurrentItem(0);
			date.setDayCurrentItem(1);
			datePicker.show();
			
			datepicker_queding.setOnClickListener(confirmClick);
			datepicker_cancle.setOnClickListener(cancleClick);
		}
	}
	public View.OnClickListener confirmClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The three wheel values are joined with "-" and no padding, so single-digit months
			// and days stay one digit. The same string goes to the label and to
			// editModeCurrentToy.birthday.
			String birthday = date.getYearCurrentItem() + "-" + date.getMonthCurrentItem() + "-" + date.getDayCurrentItem();
			
			childBirthday.setText(birthday);
			editModeCurrentToy.birthday = birthday;
			datePicker.dismiss();
		}
	};
	public View.OnClickListener cancleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			datePicker.dismiss();
		}
	};
	
	
	/**
	 * Each row is inflated fresh for its position. The first row gets the top-rounded background,
	 * the last the bottom one and the rest the middle one, so a one-item list uses only the top
	 * style.
	 */
	public class addToyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRelationArray.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView= LayoutInflater.from(ToyInfoPage.this).inflate(R.layout.add_toy_member_item, null);
			TextView textView = (TextView) convertView.findViewById(R.id.textview);
			
			textView.setText(mRelationArray[position]);
			if (position == 0) {
				textView.setBackgroundResource(R.drawable.circle_top);
			} else if (position == mRelationArray.length - 1) {
				textView.setBackgroundResource(R.drawable.circle_bottom);
			} else {
				textView.setBackgroundResource(R.drawable.circle_center);
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mData) {
		if (resultCode == RESULT_OK) 
		{
			// 从相册选取图片
			if(requestCode == 34) {
				if (mData != null) {
					Uri uri = mData.getData();
					cameraManager.cropPhoto(uri);
					isUpdateIcon = true;
				}
			// 拍照
			}else if(requestCode == 17) {
				cameraManager.cropPhoto();
				mToyHead = "no";
				isUpdateIcon = true;
			// 裁剪结果
			}else if(requestCode == 51){
				Bitmap bitmap = cameraManager.cropChildPhotoResult(toyIcon.getWidth(), toyIcon.getHeight());
				if (null != bitmap) {
					toyIcon.setImageBitmap(bitmap);
				}
			}else if (requestCode == QRSCAN_MODE){
				boolean result = true;
				String qrData = null;
				if (mData != null){
					qrData = mData.getStringExtra("result_string");
				}
				
				if (!TextUtils.isEmpty(qrData)){
					// 如果是URL,则从中取出tid参数
					if (qrData.startsWith("http://")) {
						String toyid = Utils.getParamFromUrl(qrData, "tid");
						if (toyid != null){
							toyIdEdit.setText(toyid);
							// setFocusable(false) drops focus if the field held it. In add mode
							// that fires the focus listener, which starts the ID check;
							// focusability is then restored.
							toyIdEdit.setFocusable(false);
							toyIdEdit.setFocusable(true);
							toyIdEdit.setFocusableInTouchMode(true);
						}else {
							result = false;
						}
					}
					// QR码中的内容是imei号,发tcp协议
					else if (qrData.length() == 12){
						// The lookup answer arrives as ParentGetToyidWithImeiEvent with the tag
						// "ToyInfoPage".
						MyApp.getTcpService().getToyidWithImei("vkkv" + qrData, "ToyInfoPage");
					}
					// QR码中的内容是imei号
					else if (qrData.length() == 15){
						MyApp.getTcpService().getToyidWithImei(qrData, "ToyInfoPage");
					}
					// 否则,则提示失败
					else {
						result = false;
					}
				}else {
					result = false;
				}
				// Shown for an empty scan, a URL without a tid, or a code whose length matches
				// neither accepted form.
				if (!result){
					Dialog dialog = new Dialog(this, R.style.dialog);
					View view = LayoutInflater.from(this).inflate(R.layout.qr_code_dialog, null);
					TextView textView = (TextView) view.findViewById(R.id.textview);
					TextView title = (TextView) view.findViewById(R.id.textview_tips);
					title.setText("提示");
					textView.setText("无效的设备二维码, 请尝试手动输入机器人ID进行绑定");
					title.setVisibility(View.VISIBLE);
					dialog.setContentView(view);
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * The description is parsed as JSON with an eid. With 0 the returned toyid fills the field and
	 * a check starts; 1 and 2 show fixed toasts; other values show the raw description. An empty
	 * description is ignored.
	 */
	public void onEventMainThread(ParentGetToyidWithImeiEvent event){
		Log.d("zx", "" + event);
		if (!TextUtils.isEmpty(event.mDesc)){
			try {
				JSONObject json = new JSONObject(event.mDesc);
				int eid = json.getInt("eid");
				if (eid == 0){
					mToyid = json.getString("toyid");
					toyIdEdit.setText(mToyid);
					// 获取toyid成功后，再进行checktoy操作
					MyApp.getTcpService().checkToy(mToyid, "toyinfoPage");
				}else if (eid == 1){
					CToast.showCustomToast(this, "无效的设备号");
				}else if (eid == 2){
					CToast.showCustomToast(this, "机器人尚未激活");
				}else {
					CToast.showCustomToast(this, event.mDesc);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 检测机器人ID是否可用
	 */
	public void onEventMainThread(ParentCheckToyEvent event){
		DLog.p(TAG, "ParentCheckToyEvent eid=" + event.mEid );
		// Replies carrying another tag belong to other screens and are dropped.
		if (!"toyinfoPage".equals(event.mTag))
			return;
		
		// Defaults to bound. Only eid 0 (from isbind) and eid 3 set the real state, so other
		// replies leave the toy marked as bound.
		mIsToyidBinded = true;	
		toyIcon.setEnabled(true);
		
        if (event.mEid == 0){
			try {
				JSONObject contentobj=new JSONObject(event.mDesc);
				JSONObject jsobj= contentobj.getJSONObject("child");
				int isBind = jsobj.getInt("isbind");
				mIsToyidBinded = isBind > 0;
				toyNickEdit.setText(jsobj.getString("toyName"));
				// 未绑定时才可以编辑资料
				toyNickEdit.setEnabled(isBind == 0);
				childNameEdit.setText(jsobj.getString("name"));
				childNameEdit.setEnabled(isBind == 0);
				childBirthday.setText(jsobj.getString("birthday"));
				childBirthday.setEnabled(isBind == 0);
				// The sex code is used as an index into mGenderArray.
				childGender.setText(mGenderArray[jsobj.getInt("sex")]);
				childGender.setEnabled(isBind == 0);
				
				if(jsobj.getInt("sex") == 1){
					nan.setChecked(true);
					nv.setChecked(false);
				}else{
					nan.setChecked(false);
					nv.setChecked(true);
				}
				nan.setEnabled(isBind == 0);
				nv.setEnabled(isBind == 0);
				toyIdEdit.getText().toString().trim();
				// toyidEdit可编辑
				toyIdEdit.setEnabled(true);
				// optString returns an empty string when picurl is missing, and setToyIconFromUrl
				// then shows the sex default.
				setToyIconFromUrl(jsobj.optString("picurl"), jsobj.getInt("sex"));
				toyIcon.setEnabled(isBind == 0);//isBind=0时才可以修改头像
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	// Set after the try, so it holds even when the child JSON failed to parse.
        	// performClick runs submit synchronously, and because validity is now true submit
        	// sends rather than checks again.
        	mIsToyValid = true;
			// 检测完毕后,提交表单
			if (mCheckToyFromSubmit){
				submitbtn.performClick();
			}
		}
        // 无效
        else if (event.mEid == 2) {
        	Utils.showToast(getApplicationContext(), "您输入的机器人ID有误，请前往机器人设置界面中查看");
			toyNickEdit.setText("");
			childNameEdit.setText("");
			childBirthday.setText("");
			childGender.setText("");
			nan.setChecked(true);
			nv.setChecked(false);
			
			// Resets the form and shows the default icon for sex 1, matching the first radio
			// button that was just checked.
			setToyIconFromUrl(null, 1);
			mIsToyValid = false;
        }
        // 机器人ID有效且未绑定
        else if (event.mEid == 3){
        	mIsToyidBinded = false;
			mIsToyValid = true;
			// 检测完毕后,提交表单
			if (mCheckToyFromSubmit){
				submitbtn.performClick();
			}
        }
        // 通讯错误或者其他
        else {
        	Utils.showToast(getApplicationContext(), "检测机器人ID时通讯异常");
        }
        
        // Cleared after any possible performClick, so the resubmit happens at most once per
        // submit-started check.
        mCheckToyFromSubmit = false;
	}
	
	/**
	 * 添加机器人和孩子的响应
	 */
	public void onEventMainThread(ParentAddToyAndSetChildEvent event){
		DLog.p(TAG, "ParentAddChildEvent," + event.mEid);
		mSentChildInfo = null;
		hideLoading();
		if (event.mEid == 0){
			// 尚未设置当前机器人ID时,设为新添加的机器人
			if (TextUtils.isEmpty(Pref.getCurrentToyidWithPid(this, MyApp.s_pid))){
				Pref.setCurrentToyidWithPid(this, MyApp.s_pid, mToyid);
			}
			finish();
			Utils.showToast(getApplicationContext(), "添加机器人成功，您已自动成为该机器人的管理员");
		}else {
			Utils.showToast(getApplicationContext(), "添加机器人失败");
		}
	}
	
	/**
	 * 新绑定机器人接口
	 */
	public void onEventMainThread(ParentAddToyEvent event){
		DLog.p(TAG, "ParentAddToyEvent,"  + event.mEid);
		hideLoading();
		// The reply is split on whether its description contains "确认" ("confirm"). With it, eid 0
		// is success and any other eid means the toy's admin must approve. Without it a "bound
		// successfully" dialog is shown and the screen closes when it is dismissed.
		if (event.mDesc.contains("确认")) {
			// 成功
			if (event.mEid == 0) {
				// 尚未设置当前机器人ID时,设为新添加的机器人
				if (TextUtils.isEmpty(Pref.getCurrentToyidWithPid(this, MyApp.s_pid))){
					Pref.setCurrentToyidWithPid(this, MyApp.s_pid, mToyid);
				}
				finish();
				Utils.showToast(getApplicationContext(), "添加机器人成功");
			} else {
				new AlertDialog.Builder(this)
				.setTitle("请等待该机器人的管理员通过验证")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores a no-toy state of 1, broadcasts "quit_activity_login", opens
						// MainActivityNew and closes this screen.
						Pref.setNoToyState(ToyInfoPage.this, 1);

						Intent it = new Intent();
						it.setAction("quit_activity_login");
						ToyInfoPage.this.sendBroadcast(it);
						Intent intent = new Intent(ToyInfoPage.this, MainActivityNew.class);
						ToyInfoPage.this.startActivity(intent);
						ToyInfoPage.this.finish();
					}
				})
						.show();
			}
		} else {
			TextView textView = new TextView(ToyInfoPage.this);
			textView.setText("已绑定成功!");
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setPadding(15, 30, 15, 0);

			new AlertDialog.Builder(this).setView(textView).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			// 尚未设置当前机器人ID时,设为新添加的机器人
			if (TextUtils.isEmpty(Pref.getCurrentToyidWithPid(this, MyApp.s_pid))){
				Pref.setCurrentToyidWithPid(this, MyApp.s_pid, mToyid);
			}
		}
	}
	/**
	 * 修改孩子资料
	 */
	public void onEventMainThread(ParentEditChildEvent event){
		// eid 0 reports success, eid 3 reports that the user is not admin, and anything else is a
		// generic error. All three close the screen through mHandler.
		DLog.p(TAG, "ParentEditChildEvent," + event.mEid);
		hideLoading();
		if (event.mEid == 0)
		{
			Utils.showToast(getApplicationContext(), "修改资料成功");
			mHandler.sendEmptyMessage(MSG_SET_RESULT);
		}
		else if (event.mEid == 3)
		{
			Utils.showToast(getApplicationContext(), "资料提交出错，您不是该机器人的管理员！");
			mHandler.sendEmptyMessage(MSG_ACTIVITY_FINISH);
		}
		else
		{
			Utils.showToast(getApplicationContext(), "资料提交出错！");
			mHandler.sendEmptyMessage(MSG_ACTIVITY_FINISH);
		}
	}
	
	
	/**
	 * filter is fully overridden, so the weighted count is the only limit and the plain
	 * LengthFilter check is never used. With max 10 and four Chinese characters present (8 units),
	 * one more Chinese character makes 10 and is accepted; a sixth would make 12, so a toast is
	 * shown and the whole insertion is dropped.
	 */
	public static void lengthFilter(final Context context, EditText editText, final int max_length, final String err_msg) {
		InputFilter[] filters = {new InputFilter.LengthFilter(max_length) {
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            // Counts the current text without the part being replaced.
	            int destCount = getCharacterNum(dest.toString()) - getCharacterNum(dest.subSequence(dstart, dend).toString());
	            int sourceCount = getCharacterNum(source.toString());
	            // 非ASCII字符按两个字符计算
	            if(destCount + sourceCount > max_length) {
	                Utils.showToast(context, err_msg);
	                return "";
	            }else{
	                return source;
	            }
	        }
	    }};
	    editText.setFilters(filters);
	}
	
	/**
	 * Returns the string length plus the count from getChineseNum, so each counted character
	 * weighs two. Null or empty returns 0.
	 */
	public static int getCharacterNum(final String content){
		if(null == content || "".equals(content)){
            return 0;
        }
        return (content.length() + getChineseNum(content));
	}
	
	public static int getChineseNum(final String s){
        int num = 0;
        char[] myChar = s.toCharArray();
        for(int i = 0; i < myChar.length; i++) {
            // Casting to byte keeps the low 8 bits with sign extension. 'A' (65) survives the
            // round trip and is not counted, while 'é' (233) becomes 0xFFE9 and is counted. Only
            // char values 0–127 and 0xFF80–0xFFFF survive the round trip.
            if((char)(byte)myChar[i] != myChar[i]) {
            	num ++;
            }
        }
        return num;
	}
	/**
	 * The dialog object is reused, but each call inflates a new content view, starts its frame
	 * animation and sets the message. Touches outside do not dismiss it.
	 */
	private void showLoading(String string) {
		if(dialog == null) {
			dialog = new Dialog(this, R.style.loading_dialog);
		}
        View view = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.textview_load);
        textView.setTextColor(Color.WHITE);
        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) view.findViewById(R.id.loading_bg)).getBackground();
        animationDrawable.start();
        dialog.setCanceledOnTouchOutside(false);
        textView.setText(string);
        dialog.setContentView(view);
        dialog.show();
    }
	
    private void hideLoading() {
        dialog.dismiss();
    }

	@Override
	public void onEventMainThread(ConnectErrorEvent event) {
		CToast.showCustomToast(this, "网络连接异常，请稍后再试! 10001");
	}

	@Override
	public void onEventMainThread(CommuTimeoutEvent event) {
		// 检查toyid超时
		if (mCheckToyFromSubmit){
			CToast.showCustomToast(this, getString(R.string.tcp_network_connect_timeout));
		}
		// 添加孩子时超时
		if (mSentChildInfo != null){
			MyApp.getTcpService().addChild((JSONObject)mSentChildInfo,
                    Utils.getChildIconPath(mToyid));
		}
	}
	
}
