/*
 * Keeps chat messages, media records and add requests in one local SQLite database, and looks up
 * names and ids in a place table. initSingleton first copies a bundled database file from the app
 * assets into the app's database path when none is there, then builds the one helper kept in the
 * static instance field. The static nested classes Message, Media and Request each work on one
 * table and reach the database only through that field, so initSingleton must run before any of
 * them is used. Reads turn each cursor row into an entity field by field, and the list methods
 * fetch only rows newer or older than what the caller's list already holds.
 */
package com.mitenia.parentclient.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitenia.parentclient.entry.AddToyRequest;
import com.mitenia.parentclient.entry.InterMedia;
import com.mitenia.parentclient.entry.TalkMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OpenSqliteHelper extends SQLiteOpenHelper {
	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the framework call onUpgrade
	 * with the stored version on the next open, so each raise needs a matching oldVersion step
	 * there.
	 */
	private static final int VERSION = 12;
	/**
	 * Used both as the asset name copyDB reads and as the database file name, so the bundled file
	 * and the opened file always match.
	 */
	public static String db = "mitenia_parent.db";
	/**
	 * Shared by every nested table class; it stays null until initSingleton runs.
	 */
	public static OpenSqliteHelper instance;

	/**
	 * Builds the helper only on the first call and returns the same one after that; copying comes
	 * first so the file is in place before any getDb call opens it.
	 */
	public static OpenSqliteHelper initSingleton(Context context) {
		if (instance == null) {
			copyDB(context, db);
			instance = new OpenSqliteHelper(context, null, null, VERSION);
		}
		return instance;
	}

	/**
	 * Only the factory is forwarded; the superclass always gets the db file name and VERSION,
	 * whatever name and version are passed in.
	 */
	public OpenSqliteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, db, factory, VERSION);
	}

	/**
	 * Adds no tables; the schema comes from the file copyDB places before the helper is built.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Each step runs when the stored version is below its number, so steps add up: a database at
	 * version 9 gets share_url (step 10), the five msg columns (step 11) and md5 (step 12). The
	 * order matters, since the media ALTERs need the table created in step 4, and ALTER ADD COLUMN
	 * fails on a column that already exists, which the thresholds prevent. An exception here
	 * aborts the open and leaves the stored version unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DLog.e("onUpgrade data " + oldVersion + ",to " + newVersion);
		if (oldVersion < 4) {
			db.execSQL("CREATE TABLE IF NOT EXISTS media(_id integer primary key, pid integer, toyid varchar(32), type integer, filepath varchar, name varchar, size integer,iconurl varchar,url varchar, datetime integer, duration integer, status integer)");
		}
		if(oldVersion < 5){
			db.execSQL("CREATE TABLE IF NOT EXISTS request(_id integer primary key, adminpid integer, toyid varchar(32), msg varchar, extinfo varchar, msgid integer,exptime integer, relation varchar, requestpid integer, username varchar)");
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE media ADD COLUMN class_type BLOB");
		}
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE media ADD COLUMN download_id integer");
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE media ADD COLUMN content_len integer");
			db.execSQL("ALTER TABLE media ADD COLUMN file_len integer");
		}
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE media ADD COLUMN sid integer");
		}
		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE media ADD COLUMN share_url varchar");
		}
		// Step 11 adds columns to the msg table, which no step here creates, so that table must
		// already exist in the copied file.
		if (oldVersion < 11) {
			db.execSQL("ALTER TABLE msg ADD COLUMN url varchar");
			db.execSQL("ALTER TABLE msg ADD COLUMN download_id integer");
			db.execSQL("ALTER TABLE msg ADD COLUMN thumb_url varchar");
			db.execSQL("ALTER TABLE msg ADD COLUMN content_length integer");
			db.execSQL("ALTER TABLE msg ADD COLUMN file_length integer");
		}
		if (oldVersion < 12) {
			db.execSQL("ALTER TABLE media ADD COLUMN md5 varchar");
		}
	}

	/**
	 * Lets callers close whatever rawQuery returned without checking for null first.
	 */
	private static void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * True only for a non-null cursor that has at least one row; it leaves the cursor on row 0, so
	 * callers read columns right after it.
	 */
	private static boolean moveCusror(Cursor cursor) {
		return cursor != null && cursor.moveToFirst() && cursor.getCount() > 0;
	}

	/**
	 * getReadableDatabase hands back the same writable database unless opening for writing fails,
	 * so the inserts, updates and deletes below also go through here.
	 */
	private SQLiteDatabase getDb() {
		return getReadableDatabase();
	}

	/**
	 * Returns the name of every place row whose parent_level is 0, in the order the query yields
	 * them; an empty table gives an empty list.
	 */
	public List<String> getProvinceList(){
		List<String> list = new ArrayList<String>();
		String sql = "select * from t_place_relation where parent_level=0";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		for(int i=0;i<count;++i){
			cursor.moveToPosition(i);
			String name = cursor.getString(cursor.getColumnIndex("name"));
			cursor.getString(cursor.getColumnIndex("_id"));
			list.add(name);
			DLog.e(name);
		}
		close(cursor);
		return list;
	}
	
	/**
	 * Returns the names of the rows whose parent_level equals the argument, e.g. province 3
	 * selects the rows with parent_level=3.
	 */
	public List<String> getCityList(int province){
		List<String> list = new ArrayList<String>();
		String sql = "select * from t_place_relation where parent_level="+province;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		for(int i=0;i<count;++i){
			cursor.moveToPosition(i);
			String name = cursor.getString(cursor.getColumnIndex("name"));
			cursor.getString(cursor.getColumnIndex("_id"));
			list.add(name);
			DLog.e(name);
		}
		close(cursor);
		return list;
	}
	
	/**
	 * Gives the _id of the first row whose name matches exactly, or -1 when none does; the loop
	 * stops after its first pass, so later matches are never read.
	 */
	public int getCityId(String cityName){
		int cityId= -1;
		String sql = "select * from t_place_relation where name=?";
		SQLiteDatabase db = getReadableDatabase();
		// String.valueOf turns a null name into the text "null", which then matches only a row
		// with that literal name.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(cityName) });
		if (cursor.moveToFirst()){
			int count = cursor.getCount();
			for(int i=0;i<count;++i){
				cursor.moveToPosition(i);
				cityId = cursor.getInt(cursor.getColumnIndex("_id"));
				break;
			}
		}
		close(cursor);
		return cityId;
	}
	
	/**
	 * Reads and writes the msg table as TalkMsg objects; status values 2 and 3 and the download
	 * columns are used by the methods below.
	 */
	public static class Message {
		private static String table = "msg";

		/**
		 * Synchronized on the Message class, so two inserts from this class never overlap. Any
		 * exception is printed and swallowed, leaving msg._id as it was.
		 */
		public static synchronized void insert(TalkMsg msg) {
			try {
				DLog.e("insert....");
				SQLiteDatabase db = instance.getDb();
				ContentValues values = new ContentValues();
				values.put("pid", msg.pid);
				values.put("toyid", msg.toyid);
				values.put("type", msg.type);
				values.put("filepath", msg.filePath);
				values.put("content", msg.content);
				values.put("datetime", msg.datetime);
				values.put("second", msg.second);
				values.put("status", msg.status);
				// Long.valueOf picks the Long overload of ContentValues.put for the download id.
				values.put("download_id", Long.valueOf(msg.downloadId));
				values.put("file_length", msg.fileLength);
				values.put("content_length", msg.contentLength);
				values.put("thumb_url", msg.thumburl);
				values.put("url", msg.url);
				// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
				// added, and that value becomes msg._id.
				msg._id = (int) db.insert(table, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Counts the rows for one toy and pid whose status is 2 and whose datetime is at or after
		 * the given value, so a row at exactly that datetime counts; with no result it returns 0.
		 */
		public static int getLatestMsgCount(String toyid, int pid, int datetime) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select count(*) from " + table + " where toyid=?"
					+ " and pid=" + pid
					+ " and status=2"
					+ " and datetime>=" + datetime;
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			if (moveCusror(cursor)) {
				int count = cursor.getInt(0);
				DLog.e(">>>getLatestMsgCount>>> " + count);
				close(cursor);
				return count;
			}
			close(cursor);
			return 0;
		}

		/**
		 * Removes the single row with that _id; an unknown id deletes nothing.
		 */
		public static void deleteTalkItem(int id) {
			instance.getDb().execSQL("delete from " + table + " where _id="+ id);
		}

		/**
		 * Counts every row for the toy, whatever its pid or status.
		 */
		public static int getMsgCount(String toyid) {
			DLog.e(">>>getMsgCount>>>");
			SQLiteDatabase db = instance.getDb();
			String sql = "select count(*) from " + table + " where toyid=?";
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			if (moveCusror(cursor)) {
				int count = cursor.getInt(0);
				close(cursor);
				DLog.e(">>>getMsgCount>>> " + count);
				return count;
			}
			close(cursor);
			return 0;
		}

		/**
		 * Marks the row with status 3, the value getMsgState then reports for it.
		 */
		public static void updateReadedState(int id) {
			SQLiteDatabase db = instance.getDb();
			DLog.e("id=" + id);
			db.execSQL("update " + table + " set status = 3"
					+ " where _id=" + id);
		}
		
		/**
		 * Writes the given status to the row with that _id; updateDownloadState below runs the
		 * same statement.
		 */
		public static void updateSendedState(int id, int status) {
			SQLiteDatabase db = instance.getDb();
			DLog.e("id=" + id);
			db.execSQL("update " + table + " set status = "
					+ status + " where _id=" + id);
		}
		
		public static void updateDownloadState(int id, int status) {
			SQLiteDatabase db = instance.getDb();
			DLog.e("id=" + id);
			db.execSQL("update " + table + " set status = "
					+ status + " where _id=" + id);
		}
		
		/**
		 * Links the row to a download id, so getMsgByDownId, getIdByDownId and
		 * updateDownloadedFilePath can find it later.
		 */
		public static void updateDownloaded(long downloadId, int id) {
			SQLiteDatabase db = instance.getDb();
			DLog.e("download_id=" + downloadId);
			db.execSQL("update " + table + " set download_id = "
					+ downloadId + " where _id=" + id);
		}
		
		/**
		 * Sets the path on every row carrying that download id, not just one; a null path is
		 * stored as the text "null".
		 */
		public static void updateDownloadedFilePath(long downloadId, String filepath){
			instance.getDb().execSQL("update " + table + " set filepath = ?"
					+ " where download_id=" + downloadId, new Object[] { String.valueOf(filepath) });
		}
		
		/**
		 * Returns the status of the matching row, or -1 when no row has that _id.
		 */
		public static int getMsgState(int id) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from " + table + " where   (_id=" + id
					+ ") order by datetime desc";
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, null);
			if (moveCusror(cursor)) {
				int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
				close(cursor);
				return status;
			}
			close(cursor);
			return -1;
		}
		
		/**
		 * Returns an empty string when the row is missing, but null when the row exists with no
		 * file path stored.
		 */
		public static String getMsgFilePath(int id){
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from " + table + " where   (_id=" + id
					+ ") order by datetime desc";
			Cursor cursor = db.rawQuery(sql, null);
			if (moveCusror(cursor)) {
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
				close(cursor);
				return filePath;
			}
			close(cursor);
			return "";
		}
		
		/**
		 * Uses the first row whose url matches and returns its download_id, or -1 when none
		 * matches; a stored NULL download_id reads as 0.
		 */
		public static long getDownloadIdByUrl(String url){
			SQLiteDatabase db = instance.getDb();
			Cursor c = db.rawQuery("select * from " + table + " where url=?",
					new String[] { String.valueOf(url) });
			if (c.moveToFirst()) {
				long id = c.getInt(c.getColumnIndex("download_id"));
				c.close();
				return id;
			}
			c.close();
			return -1;
		}
		
		/**
		 * Builds a TalkMsg from the newest row with that download id, or returns null when none
		 * has it.
		 */
		public static TalkMsg getMsgByDownId(long downId) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from " + table + " where   (download_id=" + downId
					+ ") order by datetime desc";
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, null);
			TalkMsg msg = null;
			if (moveCusror(cursor)) {
				msg = new TalkMsg();
				msg._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				msg.pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
				msg.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				msg.toyid = cursor.getString(cursor
						.getColumnIndexOrThrow("toyid"));
				msg.filePath = cursor.getString(cursor
						.getColumnIndexOrThrow("filepath"));
				msg.content = cursor.getString(cursor
						.getColumnIndexOrThrow("content"));
				msg.datetime = cursor.getInt(cursor
						.getColumnIndexOrThrow("datetime"));
				msg.second = cursor.getInt(cursor.getColumnIndexOrThrow("second"));
				msg.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
				msg.url = cursor.getString(cursor
						.getColumnIndexOrThrow("url"));
				msg.downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("download_id"));
				msg.contentLength = cursor.getInt(cursor.getColumnIndexOrThrow("content_length"));
				msg.fileLength = cursor.getInt(cursor.getColumnIndexOrThrow("file_length"));
				msg.thumburl = cursor.getString(cursor
						.getColumnIndexOrThrow("thumb_url"));
			}
			close(cursor);
			return msg;
		}
		
		/**
		 * Loads up to count messages older than the first item of msgs and puts them at its head.
		 * Rows come newest first and each is inserted at index 0, so the head stays in time order:
		 * with datetimes [50, 60], count 2 and stored rows at 30, 40 and 45, the query gives 45
		 * then 40 and the list becomes [40, 45, 50, 60]. An empty list loads the newest count
		 * messages. Returns how many rows were added; msgs must not be null when any row matches.
		 */
		public static int prependOlderMsg(List<TalkMsg> msgs, int pid,
				String toyid, int count) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from "
					+ table
					+ " where "
					+ ((msgs != null && msgs.size() > 0) ? (" datetime<"
							+ msgs.get(0).datetime + " and ") : "")
					+ "  (pid='" + pid + "' and toyid=?"
					+ " ) order by datetime desc limit " + count
					+ " offset 0";
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			int total = 0;
			if (moveCusror(cursor)) {
				total = cursor.getCount();
				for (int i = 0; i < total; i++) {
					cursor.moveToPosition(i);
					TalkMsg msg = new TalkMsg();
					msg.pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
					msg.toyid = cursor.getString(cursor
							.getColumnIndexOrThrow("toyid"));
					msg.content = cursor.getString(cursor
							.getColumnIndexOrThrow("content"));
					msg.filePath = cursor.getString(cursor
							.getColumnIndexOrThrow("filepath"));
					msg.datetime = cursor.getInt(cursor
							.getColumnIndexOrThrow("datetime"));
					msg.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
					msg._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					msg.second = cursor.getInt(cursor.getColumnIndex("second"));
					msg.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
					msg.url = cursor.getString(cursor
							.getColumnIndexOrThrow("url"));
					msg.downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("download_id"));
					msg.contentLength = cursor.getInt(cursor.getColumnIndexOrThrow("content_length"));
					msg.fileLength = cursor.getInt(cursor.getColumnIndexOrThrow("file_length"));
					msg.thumburl = cursor.getString(cursor
							.getColumnIndexOrThrow("thumb_url"));
					// Inserting at 0 reverses the descending query order, so the oldest loaded
					// message ends up first.
					msgs.add(0, msg);
				}
			}
			close(cursor);
			return total;
		}

		/**
		 * Appends every message whose _id is above that of the last item in msgs, in ascending
		 * datetime order and with no limit; e.g. a last _id of 17 loads rows 18 and up. An empty
		 * list loads the whole conversation. Returns how many were appended.
		 */
		public static int appendNewMsg(List<TalkMsg> msgs, int pid, String toyid) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from "
					+ table
					+ " where "
					+ ((msgs != null && msgs.size() > 0) ? " _id>"
							+ msgs.get(msgs.size() - 1)._id + " and "
							: "") + "  (pid='" + pid + "' and toyid=?"
					+ " ) order by datetime asc";
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			int total = 0;
			if (moveCusror(cursor)) {
				total = cursor.getCount();
				for (int i = 0; i < total; i++) {
					cursor.moveToPosition(i);
					TalkMsg msg = new TalkMsg();
					msg.pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
					msg.toyid = cursor.getString(cursor
							.getColumnIndexOrThrow("toyid"));
					msg.content = cursor.getString(cursor
							.getColumnIndexOrThrow("content"));
					msg.filePath = cursor.getString(cursor
							.getColumnIndexOrThrow("filepath"));
					msg.datetime = cursor.getInt(cursor
							.getColumnIndexOrThrow("datetime"));
					msg.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
					msg._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					msg.second = cursor.getInt(cursor.getColumnIndex("second"));
					msg.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
					msg.url = cursor.getString(cursor
							.getColumnIndexOrThrow("url"));
					msg.downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("download_id"));
					msg.contentLength = cursor.getInt(cursor.getColumnIndexOrThrow("content_length"));
					msg.fileLength = cursor.getInt(cursor.getColumnIndexOrThrow("file_length"));
					msg.thumburl = cursor.getString(cursor
							.getColumnIndexOrThrow("thumb_url"));
					msgs.add(msg);
				}
			}
			close(cursor);
			return total;
		}

		/**
		 * Returns the _id of the first row with that download id, or -1 when none has it.
		 */
		public static int getIdByDownId(long downloadId) {
			SQLiteDatabase db = instance.getDb();
			int id = -1;
			Cursor c = db.rawQuery("select * from " + table + " where ( download_id="+downloadId+")", null);
			if (c.moveToFirst()) {
				id = c.getInt(c.getColumnIndex("_id"));
				c.close();
				return id;
			}
			c.close();
			return id;
		}
	}
	
	/**
	 * Reads and writes the media table as InterMedia objects; status 0 means new and 1 means seen.
	 */
	public static class Media {
		private static String table = "media";

		/**
		 * Synchronized on the Media class; on any exception the stack trace is printed and
		 * media._id is left unchanged.
		 */
		public static synchronized void insert(InterMedia media) {
			try {
				DLog.e("insert....");
				SQLiteDatabase db = instance.getDb();
				ContentValues values = new ContentValues();
				values.put("pid", media.pid);
				values.put("toyid", media.toyid);
				values.put("type", media.mediaType);
				values.put("filepath", media.filePath);
				values.put("name", media.name);
				values.put("iconurl", media.iconPath);
				values.put("datetime", media.datetime);
				values.put("duration", media.period);
				// newNotifier is stored as status 0 when true and 1 when false; the readers below
				// turn 0 back into true, and updatePlayedStatus writes 1 so the item reads as not
				// new.
				values.put("status", media.newNotifier ? 0 : 1);
				values.put("size", media.sizeInKb);
				values.put("url", media.url);
				values.put("class_type", media.classType);
				values.put("sid", Long.valueOf(media.sid));
				values.put("md5", media.md5);
				values.put("content_len", media.contentLength);
				values.put("file_len", media.fileLength);
				values.put("share_url", media.shareUrl);
				// The new row id, or -1 if SQLite could not add the row, is written back into the
				// object.
				media._id = (int) db.insert(table, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Counts media for one toy and pid with datetime at or after the given value.
		 */
		public static int getLatestMediaCount(String toyid, int pid,
				int datetime, int type) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select count(*) from " + table + " where toyid=?"
					+ " and pid=" + pid + " and datetime>=" + datetime;
			// Only types 0, 1 and 2 narrow the count; any other value, e.g. 5, counts media of
			// every type.
			if (type == 0 || type == 1 || type == 2) {
				sql += (" and type=" + type);
			}
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			if (moveCusror(cursor)) {
				int count = cursor.getInt(0);
				DLog.e(">>>getLatestMsgCount>>> " + count);
				close(cursor);
				return count;
			}
			close(cursor);
			return 0;
		}

		/**
		 * Removes the row with that _id; an unknown id deletes nothing.
		 */
		public static void deleteItem(int id) {
			instance.getDb().execSQL("delete from " + table + " where _id="+ id);
		}

		public static void updatePlayedStatus(int id) {
			SQLiteDatabase db = instance.getDb();
			DLog.e("id=" + id);
			db.execSQL("update " + table + " set status = 1 where _id=" + id);
		}
		
		/**
		 * The path is bound as a parameter, so a null path is stored as the text "null".
		 */
		public static void updateFilePath(int id, String filepath) {
			SQLiteDatabase db = instance.getDb();
			DLog.e("id=" + id);
			db.execSQL("update " + table + " set filepath = ? where _id=" + id,
					new Object[] { String.valueOf(filepath) });
		}
		
		/**
		 * Updates the path of every media row carrying that download id.
		 */
		public static void updateDownloadedFilePath(long downloadId, String filepath) {
			SQLiteDatabase db = instance.getDb();
			DLog.e("downloadId=" + downloadId);
			db.execSQL("update " + table + " set filepath = ? where download_id=" + downloadId,
					new Object[] { String.valueOf(filepath) });
		}
		
		public static void updateFileSize(int id, int fileSize) {
			SQLiteDatabase db = instance.getDb();
			DLog.e("id=" + id);
			// The size is written as quoted text; the column's integer affinity stores a value
			// such as '2048' as the integer 2048.
			db.execSQL("update " + table + " set size = '" + fileSize + "' where _id=" + id);
		}
		
		public static void updateDownloadId(int id, int downloadId) {
			SQLiteDatabase db = instance.getDb();
			DLog.e("id=" + id);
			// Quoted like the size above; the download_id column's integer affinity stores it as a
			// number.
			db.execSQL("update " + table + " set download_id = '" + downloadId + "' where _id=" + id);
		}
		
		
		/**
		 * Writes the new name, then reads it back through getNameById; true means the stored name
		 * now equals the argument, and false comes back when no row has that id.
		 */
		public static boolean updateMediaName(int mediaId, String appendName){
			SQLiteDatabase db = instance.getDb();
			DLog.e("id=" + mediaId);
			db.execSQL("update " + table + " set name = ? where _id=" + mediaId,
					new Object[] { String.valueOf(appendName) });
			return getNameById(mediaId, appendName);
		}
		
		/**
		 * True only when the row exists and its name equals appendName exactly.
		 */
		public static boolean getNameById(int id, String appendName){
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from " + table + " where _id="+id;
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, null);
			if (moveCusror(cursor)) {
				cursor.moveToPosition(0);
				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				if(name.equals(appendName)){
					close(cursor);
					return true;
				}
			}
			close(cursor);
			return false;
		}
		
		/**
		 * Adds media of one type that are newer than the first item of medias. The list is kept
		 * newest first: the query returns ascending datetimes and each row is inserted at index 0,
		 * so with a head at 100 and new rows at 110 and 120 the list becomes [120, 110, 100, ...].
		 * An empty list loads every matching row. Returns the number of rows added.
		 */
		public static int listMedia(List<InterMedia> medias, int pid,
				String toyid, int type) {
			SQLiteDatabase db = instance.getDb();
			// medias.get(0) is the newest item, because of the index-0 inserts below.
			String sql = "select * from "
					+ table
					+ " where "
					+ ((medias != null && medias.size() > 0) ? (" datetime>"
							+ medias.get(0).datetime + " and ") : "")
					+ "  (pid=" + pid + " and toyid=? and type="
					+ type + ") order by datetime asc";
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			int total = 0;
			if (moveCusror(cursor)) {
				total = cursor.getCount();
				for (int i = 0; i < total; i++) {
					cursor.moveToPosition(i);
					InterMedia media = new InterMedia();
					media.pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
					media.toyid = cursor.getString(cursor.getColumnIndexOrThrow("toyid"));
					media.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					media.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
					media.datetime = cursor.getInt(cursor.getColumnIndexOrThrow("datetime"));
					media.mediaType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
					media._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					media.period = cursor.getInt(cursor.getColumnIndex("duration"));
					media.newNotifier = cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 0 ? true : false;
					media.sizeInKb = cursor.getInt(cursor.getColumnIndex("size"));
					media.iconPath = cursor.getString(cursor.getColumnIndex("iconurl"));
					media.url = cursor.getString(cursor.getColumnIndex("url"));
					media.classType = cursor.getString(cursor.getColumnIndex("class_type"));
					media.downloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
					media.sid = cursor.getLong(cursor.getColumnIndex("sid"));
					media.contentLength = cursor.getInt(cursor.getColumnIndex("content_len"));
					media.fileLength = cursor.getInt(cursor.getColumnIndex("file_len"));
					media.shareUrl = cursor.getString(cursor.getColumnIndex("share_url"));
					media.md5 = cursor.getString(cursor.getColumnIndex("md5"));
					// Inserting at 0 reverses the ascending query order, putting the newest row
					// first.
					medias.add(0, media);
				}
			}
			close(cursor);
			return total;
		}
		
		/**
		 * Works like listMedia for type 2 only, keeping just the rows whose class_type equals
		 * classType; the filter runs in Java, so classType must not be null. The returned number
		 * is the count of rows the query matched before that filter, which can be more than the
		 * number added to medias.
		 */
		public static int listMomentMedia(List<InterMedia> medias, int pid, String toyid, String classType) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from " + table + " where " + ((medias != null && medias.size() > 0) ? (" datetime>" + medias.get(0).datetime + " and ") : "")
						+ "  (pid=" + pid + " and toyid=? and type=2) order by datetime asc";
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			int total = 0;
			if (moveCusror(cursor)) {
				total = cursor.getCount();
				for (int i = 0; i < total; i++) {
					cursor.moveToPosition(i);
					// Rows with another class_type are skipped and do not reach the list.
					if (classType.equals(cursor.getString(cursor.getColumnIndexOrThrow("class_type")))) {
						InterMedia media = new InterMedia();
						media.pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
						media.toyid = cursor.getString(cursor.getColumnIndexOrThrow("toyid"));
						media.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
						media.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
						media.datetime = cursor.getInt(cursor.getColumnIndexOrThrow("datetime"));
						media.mediaType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
						media._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
						media.period = cursor.getInt(cursor.getColumnIndex("duration"));
						media.newNotifier = cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 0 ? true : false;
						media.sizeInKb = cursor.getInt(cursor.getColumnIndex("size"));
						media.iconPath = cursor.getString(cursor.getColumnIndex("iconurl"));
						media.url = cursor.getString(cursor.getColumnIndex("url"));
						media.classType = cursor.getString(cursor.getColumnIndex("class_type"));
						media.downloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
						media.sid = cursor.getLong(cursor.getColumnIndex("sid"));
						media.contentLength = cursor.getInt(cursor.getColumnIndex("content_len"));
						media.fileLength = cursor.getInt(cursor.getColumnIndex("file_len"));
						media.shareUrl = cursor.getString(cursor.getColumnIndex("share_url"));
						media.md5 = cursor.getString(cursor.getColumnIndex("md5"));
						medias.add(0, media);
					}
				}
			}
			close(cursor);
			return total;
		}

		/**
		 * Scans the type-2 rows newest first and returns the first one whose class_type matches,
		 * or null when none does or no rows exist.
		 */
		public static InterMedia getLastMomentMedia(int pid, String toyid, String classType) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from " + table + " where " + "  (pid=" + pid + " and toyid=? and type=2) order by datetime desc";
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			InterMedia media = null;
			if (moveCusror(cursor)) {
				int total = cursor.getCount();
				for (int i = 0; i < total; i++) {
					cursor.moveToPosition(i);
					if (classType.equals(cursor.getString(cursor.getColumnIndexOrThrow("class_type")))) {
						media = new InterMedia();
						media.pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
						media.toyid = cursor.getString(cursor.getColumnIndexOrThrow("toyid"));
						media.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
						media.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
						media.datetime = cursor.getInt(cursor.getColumnIndexOrThrow("datetime"));
						media.mediaType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
						media._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
						media.period = cursor.getInt(cursor.getColumnIndex("duration"));
						media.newNotifier = cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 0 ? true : false;
						media.sizeInKb = cursor.getInt(cursor.getColumnIndex("size"));
						media.iconPath = cursor.getString(cursor.getColumnIndex("iconurl"));
						media.url = cursor.getString(cursor.getColumnIndex("url"));
						media.classType = cursor.getString(cursor.getColumnIndex("class_type"));
						media.downloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
						media.sid = cursor.getLong(cursor.getColumnIndex("sid"));
						media.contentLength = cursor.getInt(cursor.getColumnIndex("content_len"));
						media.fileLength = cursor.getInt(cursor.getColumnIndex("file_len"));
						media.shareUrl = cursor.getString(cursor.getColumnIndex("share_url"));
						media.md5 = cursor.getString(cursor.getColumnIndex("md5"));
						break;
					}
				}
			}
			close(cursor);
			return media;
		}
		
		/**
		 * Builds an InterMedia from the newest row with that download id, or returns null when
		 * none has it.
		 */
		public static InterMedia getMediaByDownId(long downId) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from " + table + " where " + "  (download_id=" + downId + ") order by datetime desc";
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, null);
			InterMedia media = null;
			if (moveCusror(cursor)) {
				media = new InterMedia();
				media.pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
				media.toyid = cursor.getString(cursor.getColumnIndexOrThrow("toyid"));
				media.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				media.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
				media.datetime = cursor.getInt(cursor.getColumnIndexOrThrow("datetime"));
				media.mediaType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				media._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				media.period = cursor.getInt(cursor.getColumnIndex("duration"));
				media.newNotifier = cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 0 ? true : false;
				media.sizeInKb = cursor.getInt(cursor.getColumnIndex("size"));
				media.iconPath = cursor.getString(cursor.getColumnIndex("iconurl"));
				media.url = cursor.getString(cursor.getColumnIndex("url"));
				media.classType = cursor.getString(cursor.getColumnIndex("class_type"));
				media.downloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
				media.sid = cursor.getLong(cursor.getColumnIndex("sid"));
				media.contentLength = cursor.getInt(cursor.getColumnIndex("content_len"));
				media.fileLength = cursor.getInt(cursor.getColumnIndex("file_len"));
				media.shareUrl = cursor.getString(cursor.getColumnIndex("share_url"));
				media.md5 = cursor.getString(cursor.getColumnIndex("md5"));
			}
			close(cursor);
			return media;
		}
	}
	
	/**
	 * Reads and writes the request table as AddToyRequest objects, keyed for deletes by msgid
	 * rather than _id.
	 */
	public static class Request {
		private static String table = "request";

		/**
		 * Synchronized on the Request class; on failure the stack trace is printed and req._id is
		 * left unchanged, while a refused insert sets it to -1.
		 */
		public static synchronized void insert(AddToyRequest req) {
			try {
				DLog.e("insert....");
				SQLiteDatabase db = instance.getDb();
				ContentValues values = new ContentValues();
				values.put("adminpid", req.adminpid);
				values.put("requestpid", req.requestpid);
				values.put("toyid", req.toyid);
				values.put("msgid", req.msgid);
				values.put("msg", req.msg);
				values.put("exptime", req.exptime);
				values.put("extinfo", req.extinfo);
				values.put("relation", req.relation);
				values.put("username", req.username);
				req._id = (int) db.insert(table, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * True when at least one row matches all three of adminpid, toyid and requestpid.
		 */
		public static boolean hasRequest(int adminpid, String toyid, int requestpid) {
			DLog.e(">>>hasRequestCount>>>");
			SQLiteDatabase db = instance.getDb();
			String sql = "select count(*) from " + table + " where adminpid="
					+ adminpid + " and toyid=? and requestpid="+requestpid;
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			if (moveCusror(cursor)) {
				int count = cursor.getInt(0);
				close(cursor);
				return count>0;
			}
			close(cursor);
			return false;
		}

		/**
		 * Matches on msgid, so the argument is a msgid and every row carrying it is removed.
		 */
		public static void deleteItem(int id) {
			instance.getDb().execSQL("delete from " + table + " where msgid="+ id);
		}

		/**
		 * Adds every request for the toy and admin pid to the head of reqs, each at index 0, so
		 * the list holds them in the reverse of the query's order; the query has no ORDER BY.
		 * Returns the number added.
		 */
		public static int listRequests(List<AddToyRequest> reqs, int adminpid, String toyid) {
			SQLiteDatabase db = instance.getDb();
			String sql = "select * from "+ table + " where toyid=? and adminpid=" + adminpid;
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			int total = 0;
			if (moveCusror(cursor)) {
				total = cursor.getCount();
				for (int i = 0; i < total; i++) {
					cursor.moveToPosition(i);
					AddToyRequest req = new AddToyRequest();
					req.adminpid = cursor.getInt(cursor.getColumnIndexOrThrow("adminpid"));
					req.requestpid = cursor.getInt(cursor.getColumnIndexOrThrow("requestpid"));
					req.toyid = cursor.getString(cursor.getColumnIndexOrThrow("toyid"));
					req.msgid = cursor.getInt(cursor.getColumnIndexOrThrow("msgid"));
					req.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
					req.relation = cursor.getString(cursor.getColumnIndex("relation"));
					req.exptime = cursor.getInt(cursor.getColumnIndex("exptime"));
					req.extinfo = cursor.getString(cursor.getColumnIndex("extinfo"));
					req.username = cursor.getString(cursor.getColumnIndex("username"));
					req._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					reqs.add(0, req);
				}
			}
			close(cursor);
			return total;
		}
		
		/**
		 * Counts the requests for the toy and admin pid; with no result it returns 0.
		 */
		public static int getRequestCount(String toyid, int adminpid){
			SQLiteDatabase db = instance.getDb();
			String sql = "select count(*) from " + table + " where toyid=? and adminpid=" + adminpid;
			DLog.e("sql>>>" + sql);
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(toyid) });
			if (moveCusror(cursor)) {
				int count = cursor.getInt(0);
				close(cursor);
				DLog.e(">>>getRequestCount>>> " + count);
				return count;
			}
			close(cursor);
			return 0;
		}
	}

	// Copies the bundled database from the assets unless it is already in place.
	public static void copyDB(Context context, String file) {
		try {
			File dbFile = context.getDatabasePath(file);
			// Copies only when nothing is at the path or a directory sits there; an existing file
			// is left alone, even one from an older schema, which onUpgrade then handles.
			if (dbFile.isDirectory() || !dbFile.exists()) {
				dbFile.deleteOnExit();
				File parentDir = dbFile.getParentFile();
				// Creates the databases folder, which may not exist yet on a fresh install.
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				// Opening a stream on a path that is a directory throws here, and the outer catch
				// only prints it.
				FileOutputStream fos = new FileOutputStream(dbFile);
				InputStream is = null;
				// Stays false until the whole copy has been written and the stream closed, so the
				// finally block can tell a failed copy.
				boolean copied = false;
				try {
					is = context.getAssets().open(file);
					byte[] buffer = new byte[256];
					int readCount = 0;
					// read returns -1 at the end of the asset, which ends the loop; data moves in
					// chunks of up to 256 bytes.
					while ((readCount = is.read(buffer)) > 0) {
						fos.write(buffer, 0, readCount);
					}
					fos.flush();
					fos.close();
					copied = true;
				} finally {
					// On a failed copy the partial file is deleted, so the next launch does not
					// take it for a finished database and skip the copy.
					if (!copied) {
						fos.close();
						dbFile.delete();
					}
					if (is != null) {
						is.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
