/*
 * Shows a titled row of three image-and-label cells plus a "more" icon, sized so that three cells
 * fit across the screen. The constructor builds Glide request options, inflates the row, and sizes
 * the images and labels from the screen width. It also routes taps on the three cells and the icon
 * to one ViewClick receiver. setLeftImg, setCenterImg and setRightImg each fill one cell from
 * either of two recommendation bean types. The static id fields publish the clickable views' ids
 * so the receiver can tell which one was tapped.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.MainRecommendInfo;
import com.mitenia.parentclient.entry.RecommendInfo;
import com.mitenia.parentclient.entry.XBaseBean;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.util.glide.GlideRoundTransform;

public class MainPageItem extends FrameLayout implements View.OnClickListener{
	/**
	 * Filled by every constructor with the same resource ids; they stay 0 until the first instance
	 * is built.
	 */
	public static int LEFT_IMG_ID;
	public static int CENTER_IMG_ID;
	public static int RIGHT_IMG_ID;
	public static int MORE_TEXT_ID;

	private TextView leftTitle;			//标题

	private ImageView leftImg;			//左
	private ImageView centerImg;		//中
	private ImageView rightImg;			//右
	private ImageView moreIcon;

	private TextView leftTxt;			//左
	private TextView centerTxt;			//中
	private TextView rightTxt;			//右

	private RelativeLayout layout0;
	private RelativeLayout layout1;
	private RelativeLayout layout2;

	private ViewClick		viewClick;
	private RequestOptions options;

	private int screenWidth;
	public MainPageItem(@NonNull Context context) {
		this(context,null);
	}

	public MainPageItem(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs,0);
	}

	public MainPageItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView(){
		// Each loaded picture is center-cropped, then rounded by GlideRoundTransform(20).
		// main_default is shown while loading and when loading fails.
		options = new RequestOptions();
		options.centerCrop().transform(new GlideRoundTransform(20)).placeholder(R.drawable.main_default).error(R.drawable.main_default);
		screenWidth = Utils.getScreenSize(getContext())[0];
		View view = LayoutInflater.from(getContext()).inflate(R.layout.main_page_item_model_view, null, false);
		// Looked up on the inflated view because it is not yet a child of this layout, and
		// changeImgSize needs these before addView.
		leftImg = (ImageView) view.findViewById(R.id.leftImg);
		centerImg = (ImageView) view.findViewById(R.id.centerImg);
		rightImg = (ImageView) view.findViewById(R.id.rightImg);
		moreIcon = (ImageView) view.findViewById(R.id.moreIcon);


		leftTitle = (TextView) view.findViewById(R.id.leftTitle);
		leftTxt = (TextView) view.findViewById(R.id.leftTxt);
		centerTxt = (TextView) view.findViewById(R.id.centerTxt);
		rightTxt = (TextView) view.findViewById(R.id.rightTxt);
		changeImgSize();
		addView(view);
		// Found through this only after addView has attached the inflated tree.
		layout0 = (RelativeLayout) findViewById(R.id.layout0);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout0.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		moreIcon.setOnClickListener(this);
		LEFT_IMG_ID = R.id.layout0;
		CENTER_IMG_ID = R.id.layout1;
		RIGHT_IMG_ID = R.id.layout2;
		MORE_TEXT_ID = R.id.moreIcon;

	}


	public void setTitle(String leftTitle){
		this.leftTitle.setText(leftTitle);
	}

	/**
	 * 左
	 * @param msg
	 * @param leftId
	 */
	public void setLeftImg(XBaseBean msg, int leftId){
		// Both bean types are handled the same way. Any other type, including null, leaves the
		// cell unchanged.
		if(msg instanceof MainRecommendInfo.SubInfo) {
			MainRecommendInfo.SubInfo item = (MainRecommendInfo.SubInfo) msg;
			// An empty picture url skips loading, so the cell keeps whatever image it showed
			// before rather than the placeholder. The name is set either way.
			if (!TextUtils.isEmpty(item.getPicurl())) {
				Glide.with(this).load(item.getPicurl()).apply(options).into(leftImg);
			}
			leftTxt.setText(item.getName());
		}else if(msg instanceof RecommendInfo.SubInfo){
			RecommendInfo.SubInfo item = (RecommendInfo.SubInfo) msg;
			if (!TextUtils.isEmpty(item.getPicurl())) {
				Glide.with(this).load(item.getPicurl()).apply(options).into(leftImg);			}
			leftTxt.setText(item.getName());

		}
	}
	/**
	 * 中
	 * @param msg
	 * @param centerId
	 */
	public void setCenterImg(XBaseBean msg, int centerId){

		// Same handling as setLeftImg, targeting the center cell.
		if(msg instanceof MainRecommendInfo.SubInfo) {
			MainRecommendInfo.SubInfo item = (MainRecommendInfo.SubInfo) msg;
			if (!TextUtils.isEmpty(item.getPicurl())) {
				Glide.with(this).load(item.getPicurl()).apply(options).into(centerImg);
			}
			centerTxt.setText(item.getName());
		}else if(msg instanceof RecommendInfo.SubInfo){
			RecommendInfo.SubInfo item = (RecommendInfo.SubInfo) msg;
			if (!TextUtils.isEmpty(item.getPicurl())) {
				Glide.with(this).load(item.getPicurl()).apply(options).into(centerImg);
			}
			centerTxt.setText(item.getName());
		}
	}
	/**
	 * 右
	 * @param msg
	 * @param rightId
	 */
	public void setRightImg(XBaseBean msg, int rightId){
		// Same handling as setLeftImg, targeting the right cell.
		if(msg instanceof MainRecommendInfo.SubInfo) {
			MainRecommendInfo.SubInfo item = (MainRecommendInfo.SubInfo) msg;
			if (!TextUtils.isEmpty(item.getPicurl())) {
				Glide.with(this).load(item.getPicurl()).apply(options).into(rightImg);
			}
			rightTxt.setText(item.getName());
		}else if(msg instanceof RecommendInfo.SubInfo){
			RecommendInfo.SubInfo item = (RecommendInfo.SubInfo) msg;
			if (!TextUtils.isEmpty(item.getPicurl())) {
				Glide.with(this).load(item.getPicurl()).apply(options).into(rightImg);
			}
			rightTxt.setText(item.getName());
		}


	}

	/**修改图片大小*/
	private void changeImgSize(){
		// Each cell is a third of the screen width less 14 dp converted by dip2px. For a 1080 px
		// screen and a dip2px result of 42, size is 360 − 42 = 318 px, used for the image square
		// and the label width.
		int size = screenWidth/3-Utils.dip2px(getContext(), 14);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size,size);
		param.leftMargin = Utils.dip2px(getContext(), 1);
		param.rightMargin = Utils.dip2px(getContext(), 1);
		// Replaces the image's XML params outright, so any layout rules it had in XML are dropped.
		// The labels keep their params and only get the new width.
		leftImg.setLayoutParams(param);
		leftTxt.getLayoutParams().width = size;

		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(size,size);
		param1.leftMargin = Utils.dip2px(getContext(), 1);
		param1.rightMargin = Utils.dip2px(getContext(), 1);
		centerImg.setLayoutParams(param1);
		centerTxt.getLayoutParams().width = size;

		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(size,size);
		param2.leftMargin = Utils.dip2px(getContext(), 1);
		param2.rightMargin = Utils.dip2px(getContext(), 1);
		rightImg.setLayoutParams(param2);
		rightTxt.getLayoutParams().width = size;
	}

	@Override
	public void onClick(View v) {
		// The receiver gets the tapped view itself and can compare its id with LEFT_IMG_ID,
		// CENTER_IMG_ID, RIGHT_IMG_ID or MORE_TEXT_ID.
		if(viewClick != null){
			viewClick.setclick(v);
		}

	}

	/**
	 * 设置itme的点击事件
	 * @param viewClick
	 */
	public void setMainPageclick(ViewClick viewClick) {
		this.viewClick = viewClick;
	}

	/**
	 * 隐藏更多
	 */
	public void hideMoreText(){
		// GONE frees the icon's space, while its click routing stays set.
		moreIcon.setVisibility(GONE);
	}
}
