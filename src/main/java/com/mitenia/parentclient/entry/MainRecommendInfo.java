package com.mitenia.parentclient.entry;

import java.util.List;

/**
 * One row of the main page recommendation (Gson): a category with its description and items.
 */
public class MainRecommendInfo extends XBaseBean {
	private String cate;
	private String desc;
	private List<SubInfo> items;

	public String getCate() {
		return cate;
	}

	public String getDesc() {
		return desc;
	}

	public List<SubInfo> getItems() {
		return items;
	}

	/**
	 * One recommended play list: mid is its id, subcate its title.
	 */
	public static class SubInfo extends XBaseBean {
		public int mid;
		private String name;
		private String picurl;
		private String subcate;

		public String getName() {
			return name;
		}

		public String getPicurl() {
			return picurl;
		}

		public String getSubcate() {
			return subcate;
		}
	}
}
