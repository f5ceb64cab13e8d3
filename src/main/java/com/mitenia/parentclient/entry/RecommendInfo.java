package com.mitenia.parentclient.entry;

import java.util.List;

/**
 * One row of a sub-page recommendation (Gson): format "音频" rows open play lists by mid,
 * "视频" rows play the item url.
 */
public class RecommendInfo extends XBaseBean {
	private String subcate;
	private String format;
	private String desc;
	private List<SubInfo> items;

	public String getSubcate() {
		return subcate;
	}

	public String getFormat() {
		return format;
	}

	public String getDesc() {
		return desc;
	}

	public List<SubInfo> getItems() {
		return items;
	}

	public static class SubInfo extends XBaseBean {
		public int mid;
		public String url;
		private String name;
		private String picurl;

		public String getName() {
			return name;
		}

		public String getPicurl() {
			return picurl;
		}
	}
}
