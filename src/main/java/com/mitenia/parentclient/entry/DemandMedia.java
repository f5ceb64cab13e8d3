package com.mitenia.parentclient.entry;

import android.text.TextUtils;

import com.mitenia.parentclient.R;

/**
 * One on-demand media item (song, story, cartoon, ...) as the server sends it (Gson).
 */
public class DemandMedia extends XBaseBean {

	/**
	 * Categories in the order of the on-demand category and rank lists.
	 */
	public static final String[] MEDIA_TYPE_ARRAY = {"儿歌", "音乐", "故事", "国学", "知识", "动画片"};
	public static final int[] MEDIA_CATEGORY_ICONS = {R.drawable.icon_erge, R.drawable.icon_yinyue,
			R.drawable.icon_gushi, R.drawable.icon_guoxue, R.drawable.icon_zhishi, R.drawable.icon_donghua};

	/**
	 * Entries of the recreation grid, by position; position 5 is the favourites list.
	 */
	public static final String[] MEDIA_TYPE = {"儿歌", "故事", "音乐", "国学", "知识", "收藏"};

	public static final String FORMAT_AUDIO = "音频";
	public static final String FORMAT_VIDEO = "视频";

	public int id;
	public String name = "";
	public String url;
	public String cate;
	public String subcate;
	public String format;
	public String picurl;
	public String length;
	public int clickcount;
	public int isfavourite;

	private boolean isPlaying;

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean playing) {
		isPlaying = playing;
	}

	public boolean isAudioFormat() {
		return FORMAT_AUDIO.equals(format);
	}

	public boolean isVideoFormat() {
		return FORMAT_VIDEO.equals(format);
	}

	/**
	 * Icon of the media's category; the default media icon when cate is not one of
	 * MEDIA_TYPE_ARRAY.
	 */
	public int getIconId() {
		if (!TextUtils.isEmpty(cate)) {
			for (int i = 0; i < MEDIA_TYPE_ARRAY.length; i++) {
				if (cate.equals(MEDIA_TYPE_ARRAY[i])) {
					return MEDIA_CATEGORY_ICONS[i];
				}
			}
		}
		return R.drawable.ondemand_media_icon_default;
	}
}
