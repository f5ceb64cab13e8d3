package com.mitenia.parentclient.entry;

/**
 * A Umeng pass-through push message (Gson): {"body":{"title":..., "text":...}}.
 */
public class UmengMessage {
	private Body body;

	public Body getBody() {
		return body;
	}

	public static class Body {
		private String title;
		private String text;

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}
	}
}
