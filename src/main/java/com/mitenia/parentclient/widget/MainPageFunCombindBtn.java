/*
 * Shows four tappable slots, each with an image, a label and a badge, and reports taps as a type
 * string. Callers fill the slots with setImg and setTxt, supply the matching strings with
 * setClickType, and supply a receiver with setViewClick. onClick maps the tapped slot to the
 * string at the same index. The badge methods show or hide the badges of slots 0, 2 and 3; the
 * slot-2 badge is shared by the record and member methods.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.Utils;

public class MainPageFunCombindBtn extends FrameLayout implements View.OnClickListener{
	private ImageView leftImg0;
	private ImageView leftImg1;
	private ImageView leftImg2;
	private ImageView leftImg3;

	private RelativeLayout layout0;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;

	private TextView leftTxt0;
	private TextView leftTxt1;
	private TextView leftTxt2;
	private TextView leftTxt3;

	private TextView red0;
	private TextView red1;
	private TextView red2;
	private TextView red3;

	private ItemClick 	itemClick;
	private long		time;			// 上一次的单击时间
	/**
	 * Indexed like the slots. It must hold at least four entries before any slot is tapped while a
	 * receiver is set.
	 */
	private String		type[];

	public MainPageFunCombindBtn(@NonNull Context context) {
		this(context,null);
	}

	public MainPageFunCombindBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs,0);
	}

	public MainPageFunCombindBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView(){
		// Inflated without a parent and then added as the single child of this layout, which is
		// why the lookups below search through this.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.main_fun_combind_btn, null, false);
		addView(view);
		leftImg0 = (ImageView) findViewById(R.id.leftImg0);
		leftImg1 = (ImageView) findViewById(R.id.leftImg1);
		leftImg2 = (ImageView) findViewById(R.id.leftImg2);
		leftImg3 = (ImageView) findViewById(R.id.leftImg3);

		leftTxt0 = (TextView) findViewById(R.id.leftTxt0);
		leftTxt1 = (TextView) findViewById(R.id.leftTxt1);
		leftTxt2 = (TextView) findViewById(R.id.leftTxt2);
		leftTxt3 = (TextView) findViewById(R.id.leftTxt3);

		layout0 = (RelativeLayout) findViewById(R.id.layout0);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout0.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);

		red0 = (TextView) findViewById(R.id.red0);
		red1 = (TextView) findViewById(R.id.red1);
		red2 = (TextView) findViewById(R.id.red2);
		red3 = (TextView) findViewById(R.id.red3);
	}

	/**
	 * 依次设置四个位置的图片资源，0 表示不修改
	 * @param imgId
	 */
	public void setImg(int[] imgId){
		// The array must have at least four entries. A zero entry leaves that slot's current image
		// unchanged.
		if (imgId[0] != 0) {
			leftImg0.setImageResource(imgId[0]);
		}
		if (imgId[1] != 0) {
			leftImg1.setImageResource(imgId[1]);
		}
		if (imgId[2] != 0) {
			leftImg2.setImageResource(imgId[2]);
		}
		if (imgId[3] != 0) {
			leftImg3.setImageResource(imgId[3]);
		}

	}

	/**
	 * 依次设置四个位置的文字，文字为空时隐藏该位置
	 * @param txt
	 */
	public void setTxt(String[] txt){

		// A null or empty label makes the slot INVISIBLE, which keeps its space, and disables it.
		// Nothing here makes a slot visible or enabled again, so a later call with text still
		// leaves it hidden.
		if(TextUtils.isEmpty(txt[0])){
			layout0.setVisibility(INVISIBLE);
			layout0.setEnabled(false);
		}
		if(TextUtils.isEmpty(txt[1])){
			layout1.setVisibility(INVISIBLE);
			layout1.setEnabled(false);
		}
	
		if(TextUtils.isEmpty(txt[2])){
			layout2.setVisibility(INVISIBLE);
			layout2.setEnabled(false);
		}
	
		if(TextUtils.isEmpty(txt[3])){
			layout3.setVisibility(INVISIBLE);
			layout3.setEnabled(false);
		}

		leftTxt0.setText(txt[0]);
		leftTxt1.setText(txt[1]);
		leftTxt2.setText(txt[2]);
		leftTxt3.setText(txt[3]);

	}

	public void setClickType(String[] type){
		this.type = type;
	}

	/**
	 * 点击事件
	 * @param click
	 */
	public void setViewClick(ItemClick click){
		this.itemClick = click;
	}

	/**
	 * Uses the same badge view as the member methods, so whichever method is called last decides
	 * its text and visibility.
	 */
	public void showRedDotRecord(String carbon){
		red2.setVisibility(VISIBLE);
		red2.setText(carbon);
	}

	public void disRedDotRecord(){
		red2.setVisibility(GONE);
	}

	public void showRedDotMember(String msg){
		// With no text, the badge is resized to a 10 dp square dot with 10 dp top and right
		// margins. These layout params stay on the view, so a later call with text keeps the dot
		// size.
		if(TextUtils.isEmpty(msg)){
			int width = Utils.dip2px(getContext(),10);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) red2.getLayoutParams();
			params.width = width;
			params.height = width;
			int margin = Utils.dip2px(getContext(), 10);
			params.setMargins(0, margin, margin, 0);
			red2.setLayoutParams(params);
		}
		red2.setVisibility(VISIBLE);
		red2.setText(msg);
	}

	public void showRedDotForS1Member(String msg){
		// Same dot resizing as showRedDotMember, applied to the slot-0 badge.
		if(TextUtils.isEmpty(msg)){
			int width = Utils.dip2px(getContext(),10);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) red0.getLayoutParams();
			params.width = width;
			params.height = width;
			int margin = Utils.dip2px(getContext(), 10);
			params.setMargins(0, margin, margin, 0);
			red0.setLayoutParams(params);
		}
		red0.setVisibility(VISIBLE);
		red0.setText(msg);
	}

	public void disRedDotMember(){
		red2.setVisibility(GONE);
	}

	public void disRedDotForS1Member(){
		red0.setVisibility(GONE);
	}

	public void showReddOTMoment(String msg){
		red3.setVisibility(VISIBLE);
		red3.setText(msg);
	}

	public void disReddOTMoment(){
		red3.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted tap are ignored. time starts at zero, so the
		// first tap passes. The timestamp is updated only when a receiver is set.
		if(itemClick == null)
			return;
		if(System.currentTimeMillis() - time < 500)
			return;
		time = System.currentTimeMillis();
		// Stays empty if the id matches none of the four slots, and the receiver is still called
		// with it.
		String strtype = "";
		switch (v.getId()) {
		case R.id.layout0:
			strtype=type[0];
			break;
		case R.id.layout1:
			strtype=type[1];
			break;
		case R.id.layout2:
			strtype=type[2];
			break;
		case R.id.layout3:
			strtype=type[3];
			break;

		default:
			break;
		}
		itemClick.itemClick(strtype);
	}


}
