/*
 * Carries the media list and the time limit of the play_list command. Gson writes play_info and
 * time_limit under their field names, which is why the fields and accessors keep the underscores.
 */
package com.mitenia.parentclient.entry;

import java.util.List;

/**
 * Body of the "play_list" control command (Gson): the media to play and a time limit (0 = play
 * everything).
 */
public class FavoritesPushInfo {
	private List<FavoritesPushDataInfo> play_info;
	private int time_limit;

	public List<FavoritesPushDataInfo> getPlay_info() {
		return play_info;
	}

	public void setPlay_info(List<FavoritesPushDataInfo> play_info) {
		this.play_info = play_info;
	}

	public int getTime_limit() {
		return time_limit;
	}

	public void setTime_limit(int time_limit) {
		this.time_limit = time_limit;
	}

	/**
	 * This is a non-static inner class, so any instance built in code needs an enclosing
	 * FavoritesPushInfo, as in outer.new FavoritesPushDataInfo().
	 */
	public class FavoritesPushDataInfo {
		private String name;
		private String url;
		private String cate;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getCate() {
			return cate;
		}

		public void setCate(String cate) {
			this.cate = cate;
		}
	}
}
