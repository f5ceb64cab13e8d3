/*
 * Models recent activity items in three categories and builds them from JSON. parseJsonStrForMain
 * keeps the newest first entry per category, parseJsonStrForType lists every entry of one
 * category, and the two Tcp parsers read question-and-answer objects. Each parser sorts with
 * RecentActionComparator, newest first, and prints and swallows exceptions. getIconId maps a
 * subcate to a default drawable through parallel type and icon arrays and caches hits in a static
 * map.
 */
package com.mitenia.parentclient.entry;

import android.text.TextUtils;

import com.mitenia.parentclient.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentAction {

	public static final String ACTION_MEDIA = "video";
	public static final String ACTION_LESSON = "lesson";
	public static final String ACTION_CHAT = "chat";

	public static final String[] ACTION_CATEGORY_ARRAY = {ACTION_MEDIA, ACTION_LESSON, ACTION_CHAT};

	/**
	 * Index i of each type array pairs with index i of the icon array below it, so both must keep
	 * the same length and order.
	 */
	public static final String[] MEDIA_TYPE_ARRAY = {"儿歌", "音乐", "故事", "国学", "知识", "动画片"};
	public static final int[] DEFAULT_MEDIA_ICONS = {R.drawable.default_media_icon_song, R.drawable.default_media_icon_music
			, R.drawable.default_media_icon_story, R.drawable.default_media_icon_culture
			,R.drawable.default_media_icon_knowledge, R.drawable.default_media_icon_cartoon};

	public static final String[] LESSON_TYPE_ARRAY = {"数学" ,  "英语" , "诗词"};
	public static final int[] DEFAULT_LESSON_ICONS = {R.drawable.default_lesson_icon_math, R.drawable.default_lesson_icon_english,  R.drawable.default_lesson_icon_poem};

	public static final String[] CHAT_TYPE_ARRAY = {"谜语", "百科问答","脑筋急转弯", "笑话","趣味对话","趣味问答"};
	/**
	 * Six icons for the six chat types; only the first type has a drawable of its own.
	 */
	public static final int[] DEFAULT_CHAT_ICONS = {R.drawable.default_lesson_icon_riddle, R.drawable.default_lesson_icon_cyclopedia,
			R.drawable.default_lesson_icon_cyclopedia,
			R.drawable.default_lesson_icon_cyclopedia,
			R.drawable.default_lesson_icon_cyclopedia,
			R.drawable.default_lesson_icon_cyclopedia};

	/**
	 * Static and keyed by subcate alone, so the first lookup that matches a subcate fixes its icon
	 * for every later call, whatever category those calls carry.
	 */
	public static Map<String, Integer> sIconCacheMap = new HashMap<>();  //note:topic maybe repeat in different category,so needn't specify the category.

	public String category;
	public String time;
	public String subcate;
	public String name;
	public String url;
	public String img;
	public long timeStamp;
	public String answerForChaType;   //目前保存问答answer
	public int icon_bg;

	/**
	 * The cache is checked before the category, so a cached subcate returns without the category
	 * being looked at. Example: category "video" with subcate "故事" matches MEDIA_TYPE_ARRAY index
	 * 2, then returns and caches default_media_icon_story. Empty fields, an unknown category or an
	 * unmatched subcate fall back to the first lesson icon, and these misses are not cached.
	 */
	public int getIconId(){
		if(TextUtils.isEmpty(subcate) || TextUtils.isEmpty(category)){
			return DEFAULT_LESSON_ICONS[0];
		}

		Integer icon = sIconCacheMap.get(subcate);
		if(icon != null){
			return icon;
		}

		String[] typeArray = null;
		int[] iconArray = null;

		if(category.equals(ACTION_MEDIA)){
			typeArray = MEDIA_TYPE_ARRAY;
			iconArray = DEFAULT_MEDIA_ICONS;
		}else if(category.equals(ACTION_LESSON)){
			typeArray = LESSON_TYPE_ARRAY;
			iconArray = DEFAULT_LESSON_ICONS;
		}else if(category.equals(ACTION_CHAT)){
			typeArray = CHAT_TYPE_ARRAY;
			iconArray = DEFAULT_CHAT_ICONS;
		}else{
			return DEFAULT_LESSON_ICONS[0];
		}

		for(int i = 0, len = typeArray.length; i < len; i++){
			if(subcate.equals(typeArray[i])){
				sIconCacheMap.put(subcate, iconArray[i]);

				return iconArray[i];
			}
		}

		return DEFAULT_LESSON_ICONS[0];
	}

	/**
	 * Returns null for an empty string or for text that fails to parse, whereas the JSONObject
	 * overload returns an empty list for null input.
	 */
	public static List<List<RecentAction>> parseJsonStrForMain(String jsonstr){
		if(TextUtils.isEmpty(jsonstr)){
			return null;
		}
		
		List<List<RecentAction>> returnList = null;
		
		try{
			JSONObject jsonObject = new JSONObject(jsonstr);

			returnList = parseJsonStrForMain(jsonObject);
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		return returnList;
	}

	/**
	 * Expects each category key to map to an object of subcate arrays, and returns up to three
	 * lists in ACTION_CATEGORY_ARRAY order, each holding that category's single item.
	 */
	public static List<List<RecentAction>> parseJsonStrForMain(JSONObject jsonObject){
		List<List<RecentAction>> returnList = new ArrayList<> ();
		
		if(jsonObject == null){
			return returnList;
		}

		try {
			for(String category : ACTION_CATEGORY_ARRAY) {
				List<RecentAction> actionList = new ArrayList<RecentAction>();

				// One item per category: a subcate replaces the fields set by an earlier one only
				// when its first entry is newer, so the newest first entry survives. A category
				// that is missing still yields an item with only category set.
				RecentAction item = new RecentAction();
				item.category = category;

				JSONObject categoryJsonObject = jsonObject.optJSONObject(category);
				if (categoryJsonObject != null) {
					Iterator<String> iterator = categoryJsonObject.keys();

					while (iterator.hasNext()) {
						String subcate = iterator.next();

						JSONArray contentArray = categoryJsonObject.optJSONArray(subcate);

						if(contentArray == null){
							continue;
						}

						// Chat entries are objects; their logtime is read as a long and their
						// answer becomes name.
						if((ACTION_CHAT.equals(category))){
							JSONObject chatJsonObj = contentArray.optJSONObject(0);
							if(chatJsonObj == null){
								continue;
							}

							long chatLogtime = chatJsonObj.optLong("logtime");
							// The first usable subcate always wins because item.subcate is still
							// null; later ones need a strictly greater logtime, so a tie keeps the
							// earlier key. Example: logtimes 50, 50 and 80 leave the third.
							if(item.subcate != null && chatLogtime <= item.timeStamp){
								continue;
							}

							item.subcate = subcate;
							item.name = chatJsonObj.optString("answer");
							item.timeStamp = chatLogtime;

						}else{
							// Other categories hold arrays shaped [name, logtime, url]. An empty
							// array or a first entry that is not an array throws here, and the
							// outer catch then stops every remaining category, so only the lists
							// already added are returned.
							JSONArray contentItem = (JSONArray)contentArray.opt(0);
							String name = contentItem.optString(0);
							int logtime = contentItem.optInt(1);
							String url = contentItem.optString(2);

							if(item.subcate != null && logtime <= item.timeStamp){
								continue;
							}

							item.subcate = subcate;
							item.name = name;
							item.timeStamp = logtime;
							item.url = url;
						}
					}
				}

				actionList.add(item);
				Collections.sort(actionList, new RecentActionComparator());

				if(!actionList.isEmpty()){
					returnList.add(actionList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnList;
	}

	/**
	 * Lists every entry of every subcate in one category, reading name, logtime, url and img from
	 * array indexes 0, 1, 2 and 4. A missing category or a malformed entry throws inside the try;
	 * entries added before that point are kept and still sorted.
	 */
	public static List<RecentAction> parseJsonStrForType(JSONObject jsonObject, String category, String unused){
		List<RecentAction> actionList = new ArrayList<RecentAction>();
		
		if(jsonObject == null){
			return actionList;
		}
		
		try{	
			JSONObject categoryJsonObject = jsonObject.optJSONObject(category);
			Iterator<String> iterator = categoryJsonObject.keys();

			while (iterator.hasNext()) {  
				String subcate = iterator.next();
				JSONArray contentArray = categoryJsonObject.optJSONArray(subcate);
				
				for(int i = 0; i < contentArray.length(); i++){
					JSONArray contentItem = (JSONArray)contentArray.opt(i);
					String name = contentItem.optString(0);
					int logtime = contentItem.optInt(1);
					String url = contentItem.optString(2);
					String img = contentItem.optString(4);

					RecentAction item = new RecentAction();
					item.category = category;
					item.subcate = subcate;
					item.name = name;
					item.timeStamp = logtime;
					item.url = url;
					item.img = img;

					actionList.add(item);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}

		Collections.sort(actionList, new RecentActionComparator());
		
		return actionList;
	}

	/**
	 * 解析TCP返回的问答数据，每个问答分类只取第一条
	 */
	public static List<List<RecentAction>> parseJsonStrFromTcp(JSONObject jsonobject){
		// Reads one array per chat type name and keeps its first object, with info as name and
		// answer in answerForChaType. All items go into one list, so the result holds at most one
		// list.
		List<List<RecentAction>> returnList = new ArrayList<> ();

		if(jsonobject == null){
			return returnList;
		}

		try{
			String[] chatType = CHAT_TYPE_ARRAY;
			List<RecentAction> raList = new ArrayList<RecentAction>();
			for (int i = 0; i < chatType.length; i++) {
				JSONArray array=jsonobject.optJSONArray(chatType[i]);
				if(array!=null){
					// getJSONObject throws on an empty array or a non-object entry; the catch then
					// skips the add below, so the whole result comes back empty.
					JSONObject root=array.getJSONObject(0);
					RecentAction ra=new RecentAction();
					ra.category = ACTION_CHAT;
					ra.subcate =chatType[i];  //TOPIC
					ra.name = root.optString("info");   //QUESTION
					ra.timeStamp=root.optLong("logtime");
					ra.answerForChaType = root.optString("answer"); //ANSWER

					int[] imageIds={R.drawable.main_recreation_bg,R.drawable.main_study_bg,R.drawable.main_problem_bg};
					for (int j = 0; j <imageIds.length ;j++) {
						ra.icon_bg=imageIds[j];
						
					}
					raList.add(ra);
				}
			}

			Collections.sort(raList, new RecentActionComparator());
			if(!raList.isEmpty()){
				returnList.add(raList);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnList;		
	}

	/**
	 * 解析TCP返回的某一分类的全部问答数据
	 */
	public static List<RecentAction> parseJsonStrFromTcpForType(JSONObject jsonobject, String category, String unused){
		// Treats every key of the object as a subcate and turns each object in its array into an
		// item tagged with the passed category. A key whose value is not an array throws on
		// length(), and the items already added are kept.
		List<RecentAction> actionList1 = new ArrayList<RecentAction>();
		
		if(jsonobject == null){
			return actionList1;
		}
		
		try{
			Iterator<String> iterator=jsonobject.keys();
			while (iterator.hasNext()) {
				String subcate=iterator.next();

				JSONArray array = jsonobject.optJSONArray(subcate);
				for (int i = 0; i < array.length(); i++) {
					JSONObject root=array.getJSONObject(i);
					RecentAction ra=new RecentAction();
					ra.category = category;
					ra.subcate =subcate;        //TOPIC
					ra.name = root.optString("info"); //QUESTION
					ra.timeStamp=root.optLong("logtime");
					ra.answerForChaType = root.optString("answer"); //ANSWER

					actionList1.add(ra);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collections.sort(actionList1, new RecentActionComparator());

		return actionList1;
	}

	public String getPicUrl(){
		return img;
	}

	/**
	 * Media and lesson get their own icons; chat, any other value and null all get the ask icon.
	 */
	public int getCateIconId(){
		if(ACTION_MEDIA.equals(category)){
			return R.drawable.main_recent_media;
		}
		
		if(ACTION_LESSON.equals(category)){
			return R.drawable.main_recent_learn;
		}

		return R.drawable.main_recent_ask;
	}
	
	/**
	 * Lesson, unknown categories and null all get the last label.
	 */
	public String getCateCn(){
		if(ACTION_MEDIA.equals(category)){
			return "娱乐";
		}
		
		if(ACTION_CHAT.equals(category)){
			return "问答";
		}
		
		return "学习";		
	}

	@Override
	public String toString() {
		return "RecentAction [category=" + category + ", time=" + time
				+ ", subcate=" + subcate + ", name=" + name + ", url=" + url
				+ ", img=" + img + ", timeStamp=" + timeStamp
				+ ", answerForChaType=" + answerForChaType + ", icon_bg="
				+ icon_bg + "]";
	}

	/**
	 * Orders by timeStamp, descending. Example: lhs 100 and rhs 200 give a duration of 100, so
	 * compare returns 1 and the newer rhs sorts first.
	 */
	public static class RecentActionComparator implements Comparator<RecentAction> {

		@Override
		public int compare(RecentAction lhs, RecentAction rhs) {
			long duration = (rhs.timeStamp - lhs.timeStamp);
			if (duration < 0)
				return -1;
			else if (duration == 0)
				return 0;
			else if (duration > 0)
				return 1;
			else
				return 0;
		}
	}

}
