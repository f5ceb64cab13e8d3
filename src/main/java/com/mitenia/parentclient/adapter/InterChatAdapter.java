/*
 * Turns a list of TalkMsg chat records into ListView rows, with one layout for each pairing of
 * message type and sender side, and binds text, voice, image/video and video-call rows. getView
 * reuses a recycled row only when its ViewHolder was built for the same type and side; otherwise
 * it inflates a new one through getItemViewType and dynamicCreateView. It then sets the send
 * state, timestamp visibility, type-specific content, idle spacer and avatar. Media thumbnails go
 * through a shared BitmapCache, filled by a background task for local files or by the Volley
 * ImageLoader for remote ones, and late results are dropped unless the image view's tag still
 * holds the message id. Voice playback uses the SimplePlayer singleton; shared fields track the
 * animating speaker and the row position used to auto-play the next unread voice message.
 */
package com.mitenia.parentclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tencent.avsdk.activity.ParentStartContextActivity;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.MediaPlayerDemo_Video;
import com.mitenia.parentclient.activity.PhotoViewActivity;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.fragments.SubFragInterChat;
import com.mitenia.parentclient.util.BitmapCache;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DateHelper;
import com.mitenia.parentclient.util.Downloader;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.OkhttpController;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.SimplePlayer;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.RoundCornerProgressBar;
import com.mitenia.parentclient.widget.RoundRectImageView;

import java.io.File;
import java.util.Date;
import java.util.List;

public class InterChatAdapter extends BaseAdapter {
	public static final String TAG = "InterChatAdapter";
	/**
	 * The fragment's Activity, captured once at construction; it is used for dialogs, popups,
	 * window metrics, system services and starting activities.
	 */
	private Activity context;
	/**
	 * The list object handed in by the caller. The delete popups remove entries from it directly,
	 * and notifyDataSetChanged(List) swaps in a new one.
	 */
	private List<TalkMsg> list;
	private LayoutInflater inflater;
	ImageLoader imageLoader;
	/**
	 * Kept so a delete that empties the list can call back into the fragment.
	 */
	private SubFragInterChat interChat; 
	/*列表项的视图类型*/
	public final static int TYPE_TEXT_SEND = 0;
	public final static int TYPE_TEXT_RECV = 1;
	public final static int TYPE_IMAGE_SEND = 2;
	public final static int TYPE_IMAGE_RECV = 3;
	public final static int TYPE_FILE_SEND = 4;
	public final static int TYPE_FILE_RECV = 5;
	public final static int TYPE_VIDEO_SEND = 8;
	public final static int TYPE_VIDEO_RECV = 9;
	public final static int TYPE_CHAT_SEND = 10;
	public final static int TYPE_CHAT_RECV = 11;
	public final static int TYPE_CHATSTATE_SEND = 12;
	public final static int TYPE_CHATSTATE_RECV = 13;
	
	/**
	 * Sound types take 6 and 7, between file and video, so the constants cover 0 to 13.
	 * getItemViewType returns -1 for an unknown message type, and dynamicCreateView inflates the
	 * sent-text layout for it.
	 */
	public final static int TYPE_SOUND_SEND = 6;
	public final static int TYPE_SOUND_RECV = 7;
	
	/**
	 * Caps voice bubble growth: any message of 10 seconds or longer gets the same width as a
	 * 10-second one.
	 */
	private static int MSG_SECOND_THRESHOLD_UPPER = 10;
	
	/**
	 * Decoded on first need in showMsgThumb and then reused. It is the placeholder that also sizes
	 * the bubble while a remote thumbnail loads.
	 */
	Bitmap mDefaultIconBitmap;
	
	/**
	 * The video-call reminder popup, kept so showRemindPop can do nothing while one is already
	 * showing.
	 */
	private PopupWindow mPop;
	
	/**
	 * The fragment must be attached, because getActivity supplies the context, the image loader
	 * and the inflater.
	 */
	public InterChatAdapter(SubFragInterChat interChat, List<TalkMsg> list){
		this.context = interChat.getActivity();
		this.interChat = interChat;
		this.list = list;
		imageLoader = ImgLoadSingleton.getInstance(this.interChat.getActivity()).getImageLoader();
		inflater = LayoutInflater.from(this.interChat.getActivity());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids don't tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// get current talkmsg
		final TalkMsg msg = this.list.get(position);
		boolean needNewView = true;
		// check convertView is create for current talkmsg,
		// if yes,no necessary to create a new convertView
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			// Each type/side pairing has its own layout and its own set of holder fields. Reusing
			// a row built for a different pairing would leave fields null or pointing at the wrong
			// views, so only an exact match skips inflation.
			if (holder.getMsgType() == msg.type && holder.getIsSelf() == msg.getIsSelf()) {
				needNewView = false;
			}
		} else {
			holder = null;
		}
		// create the convertView which is match with current talkmsg
		if (needNewView) {
			convertView = dynamicCreateView(position);
			holder = new ViewHolder();
			holder.setMsgType(msg.type);
			holder.setIsSelf(msg.getIsSelf());
			// These shared lookups run for every layout. An id missing from the inflated layout
			// gives null, and the type branches below can replace tvSendTime and avatar with ids
			// specific to their layout.
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_status);
			if (msg.getIsSelf()) {
				// Only sent rows carry a status icon.
				holder.ivMsgStatus = (ImageView) convertView.findViewById(R.id.iv_msg_status);
			}
			// Type 0 is text; its holder needs the content view, spacer, failure icon and spinner.
			if (msg.getType() == 0) {
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.idleView = convertView.findViewById(R.id.idle_view);
				holder.imageSendMsgFail = (ImageView) convertView.findViewById(R.id.char_send_msg_fail);
				holder.sendState = (ProgressBar) convertView.findViewById(R.id.pb_status);
				// 图片,视频
			} else if (msg.getType() == 2 || msg.getType() == 4) {
				holder.tvSendTime = (TextView) convertView.findViewById(R.id.inter_chat_msg_time);
				holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
				holder.ivContent = (RoundRectImageView) convertView.findViewById(R.id.iv_chat_item_content_round);
				holder.rlPttContentRela = (RelativeLayout) convertView.findViewById(R.id.inter_chat_msg_pop_view);
				holder.rl_pic_new_content = (RelativeLayout) convertView.findViewById(R.id.rl_pic_new_content);
				holder.idleView = convertView.findViewById(R.id.idle_view);
				holder.videoReload = (ImageView) convertView.findViewById(R.id.inter_chat_video_reload);
				holder.videoStopload = (ImageView) convertView.findViewById(R.id.inter_chat_video_stopload);
				holder.videoProgress = (RoundCornerProgressBar) convertView.findViewById(R.id.inter_chat_video_progress);
				holder.tvFileSize = (TextView) convertView.findViewById(R.id.inter_chat_videosize);
				holder.imageSendMsgFail = (ImageView) convertView.findViewById(R.id.char_send_msg_fail);
				holder.videoDuration = (TextView) convertView.findViewById(R.id.inter_chat_videoduration);
				holder.sendState = (ProgressBar) convertView.findViewById(R.id.pb_status);
			} else if (msg.getType() == 3) {
				// File rows (type 3) reuse tvContent for the file name; the save-state label
				// exists only in the received layout.
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_file_name);
				holder.tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
				holder.rl_file_content = (RelativeLayout) convertView.findViewById(R.id.rl_chat_item_content);
				holder.idleView = convertView.findViewById(R.id.idle_view);
				if (!msg.getIsSelf()) {
					holder.tvSaveState = (TextView) convertView.findViewById(R.id.tv_state);
				}
				holder.rlPttContent = (LinearLayout) convertView.findViewById(R.id.inter_chat_msg_pop_view);
				holder.imageSendMsgFail = (ImageView) convertView.findViewById(R.id.char_send_msg_fail);
				holder.sendState = (ProgressBar) convertView.findViewById(R.id.pb_status);
				// 语音
			} else if (msg.getType() == 1) {
				// Voice rows (type 1) use their own time and portrait ids in place of the shared
				// ones looked up above.
				holder.tvSendTime = (TextView) convertView.findViewById(R.id.inter_chat_msg_time);
				holder.avatar = (ImageView) convertView.findViewById(R.id.inter_chat_msg_portrait);
				holder.idleView = convertView.findViewById(R.id.idle_view);
				holder.tvContent = (TextView) convertView.findViewById(R.id.inter_chat_msg_period);
				holder.ivContent = (ImageView) convertView.findViewById(R.id.inter_chat_msg_pop_speaker);
				holder.rlPttContent = (LinearLayout) convertView.findViewById(R.id.inter_chat_msg_pop_view);
				holder.notifier = (ImageView) convertView.findViewById(R.id.inter_chat_msg_child_notifier);
				holder.imageSendMsgFail = (ImageView) convertView.findViewById(R.id.char_send_msg_fail);
				holder.sendState = (ProgressBar) convertView.findViewById(R.id.pb_status);
			} else if (msg.getType() == 5 || msg.getType() == 6) {
				// Call-duration (5) and call-message (6) rows share the video-chat layout.
				holder.tvSendTime = (TextView) convertView.findViewById(R.id.inter_chat_msg_time);
				holder.avatar = (ImageView) convertView.findViewById(R.id.inter_chat_msg_portrait);
				holder.idleView = convertView.findViewById(R.id.idle_view);
				holder.chatVideoTv = (TextView) convertView.findViewById(R.id.inter_chat_chat_tv);
				holder.notifier = (ImageView) convertView.findViewById(R.id.inter_chat_msg_child_notifier);
				holder.rlPttContent = (LinearLayout) convertView.findViewById(R.id.inter_chat_msg_pop_view);
				holder.imageSendMsgFail = (ImageView) convertView.findViewById(R.id.char_send_msg_fail);
				holder.sendState = (ProgressBar) convertView.findViewById(R.id.pb_status);			
			}
			// Stored so a later getView can recover the holder from the recycled view.
			convertView.setTag(holder);
		}
		// Sent-message status is read from the database on every bind: state 0 shows the failure
		// icon, 4 shows the spinner, and any other state hides both. Every sent layout must
		// provide both views.
		if(msg.getIsSelf()){
			int msgState = OpenSqliteHelper.Message.getMsgState(msg._id);
			if(msgState == 0){
				holder.imageSendMsgFail.setVisibility(View.VISIBLE);
				holder.sendState.setVisibility(View.GONE);
			}else if(msgState==4){
				holder.imageSendMsgFail.setVisibility(View.GONE);
				holder.sendState.setVisibility(View.VISIBLE);
				
			}else{
				holder.imageSendMsgFail.setVisibility(View.GONE);
				holder.sendState.setVisibility(View.GONE);
			}
			
		}
		
		// 如果是第一条聊天数据，必须显示聊天的时间
		if (position == 0) {
			// getTime() holds seconds; the 1000L literal keeps the product in long arithmetic, so
			// a value near 1.5e9 seconds becomes milliseconds without overflowing int.
			holder.tvSendTime.setText(Utils.getInfoTimeByDate(new Date(msg.getTime() * 1000L)));
			holder.tvSendTime.setVisibility(View.VISIBLE);
		} else {
			// 判断当前时间与上一条数据时间的间隔是否足够长，若是则显示时间
			if (DateHelper.LongInterval(msg.getTime(), this.list.get(position - 1).getTime())) {
				holder.tvSendTime.setText(Utils.getInfoTimeByDate(new Date(msg.getTime() * 1000L)));
				holder.tvSendTime.setVisibility(View.VISIBLE);
			} else {
				holder.tvSendTime.setVisibility(View.GONE);
			}
		}

		// Dispatch to per-type binders: image and video share DisplayMediaMsg, voice goes to
		// DisplayPttMsg, 5 shows call duration and 6 shows a call message.
		if (msg.getType() != 0) {
			if (msg.getType() == 2) {
				DisplayMediaMsg(msg, holder, position);
			} else if (msg.getType() == 4) {
				DisplayMediaMsg(msg, holder, position);
			} else if (msg.getType() == 3) {

			} else if (msg.getType() == 1) {
				DisplayPttMsg(msg, msg.getIsSelf(), holder, position);
			} else if (msg.getType() == 5) {
				DisplayChatVideo(msg, holder, position);
			} else if (msg.getType() == 6) {
				DisplayChatMsg(msg, holder, position);
			}
		}
		// The idle view shows only under the last row. Every layout that reaches this point needs
		// an idle view.
		if (position == this.list.size() - 1) {
			holder.idleView.setVisibility(View.VISIBLE);
		} else {
			holder.idleView.setVisibility(View.GONE);
		}
		
		// Sent rows take a default portrait picked from MyApp.relation (four known values,
		// otherwise the generic one). It is set at once so a recycled row never shows an older
		// image, then the parent icon URL is loaded with that default for both loading and error.
		if (msg.getIsSelf()) {
			int def = R.drawable.slide_menu_portrait_defult;
			if ("爸爸".equals(MyApp.relation)) {
				def = R.drawable.parentzone_father;
			} else if ("妈妈".equals(MyApp.relation)) {
				def = R.drawable.parentzone_mother;
			} else if ("爷爷".equals(MyApp.relation)) {
				def = R.drawable.parentzone_grandfa;
			} else if ("奶奶".equals(MyApp.relation)) {
				def = R.drawable.parentzone_grandma;
			}
			holder.avatar.setImageResource(def);
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					holder.avatar, def,
					def);
			if(!TextUtils.isEmpty(MyApp.currentParentIconurl)){
				imageLoader.get(MyApp.currentParentIconurl,
						imageListener, 2000, 2000);
			}
		} else {
			// Received rows use the current toy's sex field: 0 picks friend_nv and any other value
			// friend_nan. When curToyinfo() is null the avatar keeps whatever the recycled row
			// last showed.
			if(MyApp.curToyinfo() != null){
				int defaultIcon = R.drawable.friend_nv;
				if(MyApp.curToyinfo().sex == 0){
					defaultIcon = R.drawable.friend_nv;
				}else{
					defaultIcon = R.drawable.friend_nan;
				}
				holder.avatar.setImageResource(defaultIcon);
				if(!TextUtils.isEmpty(MyApp.curToyinfo().picurl)){
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
							holder.avatar, defaultIcon,
							defaultIcon);
					
					imageLoader.get(MyApp.curToyinfo().picurl,
							imageListener, 2000, 2000);
				}
			}
		}
		// Tags the time view with type and id joined by an underscore; type 1 with id 42 gives
		// "1_42".
		holder.tvSendTime.setTag(msg.type + "_" + msg._id);
		return convertView;
	}

	/**
	 * Builds a thumbnail off the UI thread for a sent media message from its local file. A video
	 * (type 4) gets a MINI_KIND frame, an image (type 2) is decoded whole, and other types leave
	 * bitmap null. The scaled result goes into BitmapCache under "file" plus the path, so the next
	 * bind finds it directly.
	 */
	public class MediaThumbnailLoader extends AsyncTask<String, String, String>{
		public TalkMsg msg;
		public ViewHolder holder;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask orders the two, so the UI
		 * thread sees the background writes.
		 */
		Bitmap bitmap,conBm;
		public MediaThumbnailLoader(ViewHolder holder, TalkMsg msg){
			this.msg = msg;
			this.holder = holder;
		}
		@Override
		protected String doInBackground(String... params) {

			if(msg.type == 4){
				bitmap = ThumbnailUtils.createVideoThumbnail(this.msg.filePath,MediaStore.Video.Thumbnails.MINI_KIND);
			}else if(msg.type == 2){
				bitmap = BitmapFactory.decodeFile(this.msg.filePath);
			}
			// If decoding fails nothing is cached and onPostExecute does nothing, leaving the
			// default icon in place.
			if(bitmap != null){
				conBm = getConstraintBitmap(bitmap);
				BitmapCache.getInstance(context).putBitmap("file" + msg.filePath, conBm);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(conBm != null){
				// The holder may have been rebound to another message while the task ran.
				// DisplayMediaMsg tags ivContent with the message id, so the bitmap is applied
				// only on a match. The refresh that follows rebinds rows, and they now hit the
				// cache.
				if(((String)holder.ivContent.getTag()).equals(msg._id + "")){
					
					resizeItemView(holder, conBm);
					InterChatAdapter.this.notifyDataSetChanged();
				}
			}
		}		
	}
	/**
	 * The id tag is set first so every async result can check whether this row still shows the
	 * same message. A received message with no url returns before any label or listener is bound.
	 */
	private void DisplayMediaMsg(final TalkMsg msg, final ViewHolder holder, final int position) {
		holder.ivContent.setTag(msg._id + "");
		if(!msg.getIsSelf()){
			if (TextUtils.isEmpty(msg.url)) {
				return;
			}
			holder.tvFileSize.setText(Formatter.formatFileSize(context, msg.fileLength));
			// msg.second is formatted with the "mm:ss" pattern through
			// Utils.formatTimeMillisecond.
			holder.videoDuration.setText(Utils.formatTimeMillisecond(msg.second, "mm:ss"));
			if(msg.type == 4){
				holder.videoIcon.setVisibility(View.VISIBLE);
			}else{
				holder.videoIcon.setVisibility(View.GONE);
			}
			
			// Sets the download controls to match the current download state before the thumbnail
			// is requested.
			refreshMediaView(msg, holder);
			
			showMsgThumb(msg, holder);
		}else{
			// Sent media: a cached thumbnail sizes the bubble at once; on a miss the default icon
			// shows and a loader task fills the cache.
			Bitmap bm = BitmapCache.getInstance(context).getBitmap("file" + msg.filePath);
			if(bm != null){
				resizeItemView(holder, bm);
			}else{
				holder.ivContent.setImageResource(R.drawable.talkmsg_icon_default);
				new MediaThumbnailLoader(holder, msg).execute();
			}
		}
		
		holder.ivContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				View view = LayoutInflater.from(context).inflate(R.layout.chat_memory_pop_item, null);
				TextView delView = (TextView) view.findViewById(R.id.chat_memory_del);
				// Measuring with 0 (UNSPECIFIED) specs gives valid measured sizes before the popup
				// is shown, and the offsets below need them.
				view.measure(0, 0);
				final PopupWindow popWin = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		
				popWin.setFocusable(true);//可获取焦点
				popWin.setOutsideTouchable(true);//设置点击空白处消失
		        popWin.setBackgroundDrawable(new BitmapDrawable());//作用：响应点击外部和BACK键
		        popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	        	
	        	// xoff centres the popup over the anchor; yoff lifts it above. Example: anchor 200
	        	// px tall, popup 80 px, 6 dp = 18 px at 3x density, so yoff = -298. showAsDropDown
	        	// starts from the anchor's bottom, so the popup's top lands 98 px above the anchor
	        	// and its bottom 18 px (6 dp) above it.
	        	final int xoff = v.getMeasuredWidth()/2 - view.getMeasuredWidth()/2;
	        	final int yoff = -(v.getMeasuredHeight() + view.getMeasuredHeight() + Utils.dip2px(context,6));
		        popWin.showAsDropDown(v,xoff,yoff);
		        delView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Removes the database row, then the list entry at the position captured
						// at bind time. The local file and its MediaStore record are then removed,
						// matched on the DATA column by path: the video table for type 4 and the
						// images table otherwise.
						OpenSqliteHelper.Message
								.deleteTalkItem(msg._id);
						list.remove(position);
						notifyDataSetChanged();
						popWin.dismiss();
						if(!TextUtils.isEmpty(msg.filePath)){
							File file = new File(msg.filePath);
							if( file.exists()){
								file.delete();
								if(msg.type == 4){
									context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{msg.filePath});
								}else{
									context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{msg.filePath});
								}
							}
						}
						// Lets the fragment switch to its empty state once the last row is gone.
						if (list.size() == 0) {
							interChat.checkISListEmpty();
						}
					}
				});
				// Returning false marks the long press as unhandled, so the view may still deliver
				// its click on release.
				return false;
			}
		});
		holder.ivContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Re-entry guard; each path out of this handler clears the flag again.
				if (isInItemClick) {
					return;
				}
				isInItemClick = true;
				// A message already tracked in the Downloader's in-progress map only gets a toast.
				if (Downloader.sDownloadingCacheMap.containsKey(msg._id)) {
					Utils.showToast(context, "正在下载中…");
					isInItemClick = false;
					return;
				}
				// Looks up the system download for this url and its DownloadManager status.
				long downloadId = OpenSqliteHelper.Message.getDownloadIdByUrl(msg.url);
				int downloadState = Downloader.instance().getDownloadStateById(downloadId);
				
				// Tapping the last row sends a "download_progress" broadcast.
				if (position == list.size() - 1) {
					Intent intent = new Intent();
					intent.setAction("download_progress");
					context.sendBroadcast(intent);
				}
				if(downloadState == DownloadManager.STATUS_RUNNING){
					//在下载中
					Utils.showToast(context, "正在下载中…");
					isInItemClick = false;
					return;
				}
				// A finished download whose path isn't yet on the in-memory message gets the path
				// re-read from the database.
				if(downloadState == DownloadManager.STATUS_SUCCESSFUL
						&&TextUtils.isEmpty(msg.filePath)){
					msg.filePath = OpenSqliteHelper.Message.getMsgFilePath(msg._id);
				}
				// No path: start a download. Path exists on disk: open it, for received messages
				// only. Path set but file gone: download again over Wi-Fi if downloads are
				// enabled, otherwise show the enable dialog.
				if (TextUtils.isEmpty(msg.filePath)) {
					handleItemDownload(msg, holder);
				} else {
					if (new File(msg.filePath).exists()) {
						if (!msg.getIsSelf()) {
							openMedia(msg);
						}
					} else {
						if (Utils.downloadEnable(context)) {
							Utils.showToast(context, "文件不存在！");
							Downloader.instance().downloadMsgMedia(msg, DownloadManager.Request.NETWORK_WIFI);
							holder.setViewDownloadStatus(DownloadManager.STATUS_PENDING, msg.type);
						}else{
							Utils.showDownloadEnableDialog(context);
						}
					}
				}
				isInItemClick = false;
			}
		});
		// Reload drops the existing download, then starts again through handleItemDownload, which
		// applies the Wi-Fi and storage checks.
		holder.videoReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除下载,重新下载
				Downloader.instance().removeDownload(msg);
				handleItemDownload(msg, holder);
			}
		});
		holder.videoStopload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Downloader.instance().removeDownload(msg);
				// STATUS_PAUSED has no case of its own in setViewDownloadStatus, so the default
				// branch shows the reload button.
				holder.setViewDownloadStatus(DownloadManager.STATUS_PAUSED,msg.type);
			}
		});
	}

	/**
	 * Replaces the adapter's list reference before refreshing; later deletes act on the new list.
	 */
	public void notifyDataSetChanged(List<TalkMsg> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 999 lies outside DownloadManager's status values, so setViewDownloadStatus can tell "never
	 * started" apart from any real status.
	 */
	public final static int NEVER_STARTED = 999;

	private void DisplayChatVideo(final TalkMsg msg, final ViewHolder holder, final int position) {
		holder.chatVideoTv.setText("聊天时长 " + Utils.formatTimeMillisecond(msg.second, "mm:ss"));
		setLongClick(msg, holder, position);
		holder.rlPttContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemindPop();
			}
		});
	}

	/**
	 * Status 2 marks the record unread and shows the notifier. A click marks it read in the
	 * database and in memory (status 3), then offers the call popup.
	 */
	private void DisplayChatMsg(final TalkMsg entity, final ViewHolder viewHolder, final int position) {
		if(entity.status != 2){
			viewHolder.notifier.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.notifier.setVisibility(View.VISIBLE);
		}
		setLongClick(entity, viewHolder, position);
		viewHolder.chatVideoTv.setText(entity.content);
		viewHolder.rlPttContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(entity.status == 2){
					viewHolder.notifier.setVisibility(View.INVISIBLE);
					OpenSqliteHelper.Message.updateReadedState(entity._id);
					entity.status = 3;
				}
				showRemindPop();
			}

		});

	}
	private void showRemindPop() {
		if(mPop!=null && mPop.isShowing()){
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.av_video_remind_pop, null);
		TextView cancleView = (TextView) view.findViewById(R.id.video_cancle);
		TextView chatView = (TextView) view.findViewById(R.id.video_chat);
		final LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
		// A full-screen popup; tapping its cancel view, the back key, or any touch outside the
		// content panel closes it.
		mPop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mPop.setFocusable(true);//可获取焦点
		mPop.setOutsideTouchable(true);//设置点击空白处消失
        mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPop.setBackgroundDrawable(new BitmapDrawable());//作用：响应点击外部和BACK键
       
        mPop.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        
        view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x=(int) event.getX();//获取相对自身左上角的x坐标
				int y=(int)event.getY();//获取相对自身左上角的y坐标
				Rect frame = new Rect();
				content.getGlobalVisibleRect(frame);
				// Compares the touch point with the content panel's on-screen rectangle and
				// dismisses on a miss. Returning false leaves the touch unconsumed.
				if((!frame.contains(x, y))){
					if(mPop.isShowing()){
						mPop.dismiss();
					}
				}
				return false;
			}
		});
        cancleView.setOnClickListener(new View.OnClickListener() {
			/**
	         * 隐藏对话框
	         */
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		chatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendChatVideo();
				mPop.dismiss();
			}
		});
	}
	/**
	 * Checks run in order: toy online, network up, parent authority, video SDK not already
	 * running. On 3G a confirmation dialog starts the call; on Wi-Fi it starts at once. A network
	 * that is neither does nothing.
	 */
	private void sendChatVideo() {
		if (MyApp.s_isCurrentToyOnline) {
			if(!Utils.isNetworkAvaible(context)){
				Utils.showToast(context, context.getString(R.string.http_network_disconnect));
				return;
			}
			if(!TempCache.parentAuthority){
				Utils.showToast(context, "无视频权限");
				return;
			}
			//判断视频是否启用
			if(MyApp.qavsdkIsWorking()){
				Utils.showToast(context, "视频SDK已启用");
				return;
			}
			
			if(Utils.isNetwork3G(context)){
				new AlertDialog.Builder(context)
		    	.setTitle(context.getResources().getString(R.string.not_wifi_network_caution))
		    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

                        // The call activity gets the current toy id stored for the logged-in pid.
                        Intent intent = new Intent(context, ParentStartContextActivity.class);
                        intent.putExtra("chat_toyid", Pref.getCurrentToyidWithPid(context, MyApp.s_pid));
                        context.startActivity(intent);

						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}else if(Utils.isNetworkWifi(context)){
				Intent intent = new Intent(context, ParentStartContextActivity.class);
	            intent.putExtra("chat_toyid", Pref.getCurrentToyidWithPid(context, MyApp.s_pid));
	            context.startActivity(intent);
			}
		} else {
			Utils.showToast(context, "机器人不在线");
		}
	}


	/**
	 * 图片聊天气泡
	 */
	private void DisplayPicMsg(final TalkMsg msg, boolean isSelf, final ViewHolder holder, final int position) {
		holder.ivContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoViewActivity.class);
				if (!msg.getIsSelf()) {
					if (TextUtils.isEmpty(msg.url)) {
						return;
					}
					intent.putExtra("thumb_url", msg.thumburl);
					intent.putExtra("source_type", "file");
					intent.putExtra("filepath", msg.filePath);
				}
				context.overridePendingTransition(0, 0);
				context.startActivity(intent);
			}
		});
	}
	private void DisplayVideoMsg(final TalkMsg msg, boolean isSelf, final ViewHolder holder, final int position) {
	}

	/**
	 * 语音聊天气泡
	 * 
	 * @param msg
	 * @param isSelf
	 * @param holder
	 * @param position
	 */
	private void DisplayPttMsg(final TalkMsg msg, boolean isSelf, final ViewHolder holder, final int position) {
		// The duration label is set only for positive seconds; 7 becomes 7".
		if(msg.second > 0){
			holder.tvContent.setText(msg.second + "\"");
		}
		if(msg.status != 2){
			holder.notifier.setVisibility(View.INVISIBLE);
		}else{
			holder.notifier.setVisibility(View.VISIBLE);
		}
		// 气泡宽度随语音时长增加，超过上限后不再变宽
		int padding = msg.second >= MSG_SECOND_THRESHOLD_UPPER ? MSG_SECOND_THRESHOLD_UPPER : msg.second ;
		// Width in dp is 60 plus 6 per second: 4 s gives 84 dp, 0 s gives 60 dp, and 10 s or more
		// stays at 120 dp.
		padding = padding * 6 + 60;
		int width = Utils.dip2px(context,padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, Utils.dip2px(context, 40));
		holder.rlPttContent.setLayoutParams(params);

		final ImageView speakView = holder.ivContent;
		// The static speaker frame for the sender's side; startAnima replaces it while that file
		// plays.
		if (msg.getIsSelf()) {
			speakView.setBackgroundResource(R.drawable.inter_chat_msg_parent_speaker_3);
		} else {
			speakView.setBackgroundResource(R.drawable.inter_chat_msg_child_speaker_3);
		}
		// When a row is rebound during playback, the animation moves to this row's view so it
		// follows recycling.
		if (SimplePlayer.getInstance().isFileCurrentPlaying(msg.filePath)) {
			startAnima(speakView, msg);
			Log.e("TAG", "draw.start() index: " + position);
		}
		
		setLongClick(msg, holder, position);
		
		/*重新发送语音消息*/
		holder.imageSendMsgFail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resend marks the message state 4 so the row shows the spinner. If the network is
				// down it checks again after one second: still down resets state 0 (failure icon),
				// otherwise it sends through the TCP service with the id as a string.
				OpenSqliteHelper.Message.updateSendedState(msg._id, 4);
				//网络不可用时，延迟一秒再检测一次
				if(!Utils.isNetworkAvaible(context)){
					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(!Utils.isNetworkAvaible(context)){
								OpenSqliteHelper.Message.updateSendedState(msg._id, 0);
								InterChatAdapter.this.notifyDataSetChanged();
							}else{
								MyApp.getTcpService().sendWav(msg, "" + msg._id);
							}
						}
					}, 1000);
				}else{
					MyApp.getTcpService().sendWav(msg, "" + msg._id);
				}
				// Refreshes at once so the spinner appears before the send finishes.
				InterChatAdapter.this.notifyDataSetChanged();
				
			}
		});

		holder.rlPttContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("TAG", "chatPopView onlclick index:" + position);
				currPosition = position;
				// isUnread becomes true only when the tapped message was unread, so the auto-play
				// chain in onMsgPlayComplete continues only from an unread message.
				isUnread = false;
				
				// A missing file is first downloaded to msg.filePath; onSuccess then runs the same
				// play/stop toggle and read marking as the branch for a file already present.
				if (!new File(msg.filePath).exists()) {
					Utils.showToast(context, "正在下载中…");
					OkhttpController.instance().downloadFile(msg.url, msg.filePath, new OkhttpController.Callback() {
						@Override
						public void onSuccess() {
							// 播放音频
							stopCurrentAnima();
							if (SimplePlayer.getInstance().isFileCurrentPlaying(msg.filePath)) {
								SimplePlayer.getInstance().stop();
							} else {
								SimplePlayer.getInstance().startPlay(msg.filePath);
								SimplePlayer.getInstance().setOnCompletionListener(onMsgPlayComplete);
								startAnima(speakView, msg);
							}
							if(msg.status == 2){
								holder.notifier.setVisibility(View.INVISIBLE);
								OpenSqliteHelper.Message.updateReadedState(msg._id);
								msg.status = 3;
								isUnread = true;
							}
							((NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE)).cancel(1);
						}

						@Override
						public void onFailure(int errorCode, String message) {
							CToast.showCustomToast(context, "语音下载失败");
						}
					});
					
				} else {
					// Stops the animation of whatever was playing. The same file playing means
					// stop; otherwise play this file, attach the completion listener and animate
					// this speaker.
					stopCurrentAnima();
					if (SimplePlayer.getInstance().isFileCurrentPlaying(msg.filePath)) {
						SimplePlayer.getInstance().stop();
					} else {
						SimplePlayer.getInstance().startPlay(msg.filePath);
						SimplePlayer.getInstance().setOnCompletionListener(onMsgPlayComplete);
						startAnima(speakView, msg);
					}
					if(msg.status == 2){
						holder.notifier.setVisibility(View.INVISIBLE);
						OpenSqliteHelper.Message.updateReadedState(msg._id);
						msg.status = 3;
						isUnread = true;
					}
					((NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE)).cancel(1);
				}
				
			}
		});

		// onMsgPlayComplete flags the next unread voice message isPlaying and refreshes; when that
		// row binds, it plays here. The flag is cleared first so a later rebind doesn't replay it,
		// and isUnread keeps its value so the chain can go on.
		if(msg.isPlaying && (!msg.getIsSelf())){
			msg.isPlaying = false;
			currPosition = position;
			stopCurrentAnima();
			// 播放音频
			if (SimplePlayer.getInstance().isFileCurrentPlaying(msg.filePath)) {
				SimplePlayer.getInstance().stop();
			} else {
				SimplePlayer.getInstance().startPlay(msg.filePath);
				SimplePlayer.getInstance().setOnCompletionListener(onMsgPlayComplete);
				startAnima(speakView, msg);
			}
			if(msg.status == 2){
				holder.notifier.setVisibility(View.INVISIBLE);
				OpenSqliteHelper.Message.updateReadedState(msg._id);
				msg.status = 3;
			}
		}
	}
	
	/**
	 * The same delete popup as media rows, removing only the database row and the list entry, not
	 * any file.
	 */
	private void setLongClick(final TalkMsg msg, final ViewHolder holder, final int position) {
		holder.rlPttContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			@SuppressLint("NewApi")
			public boolean onLongClick(View v) {
				
				View view = LayoutInflater.from(context).inflate(R.layout.chat_memory_pop_item, null);
				TextView delView = (TextView) view.findViewById(R.id.chat_memory_del);
				view.measure(0, 0);
				final PopupWindow popWin = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		
				popWin.setFocusable(true);//可获取焦点
				popWin.setOutsideTouchable(true);//设置点击空白处消失
		        popWin.setBackgroundDrawable(new BitmapDrawable());//作用：响应点击外部和BACK键
		        popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	        	final int xoff = v.getMeasuredWidth()/2 - view.getMeasuredWidth()/2;
	        	final int yoff = -(v.getMeasuredHeight() + view.getMeasuredHeight() + Utils.dip2px(context,6));
		        popWin.showAsDropDown(v,xoff,yoff);
		        delView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						OpenSqliteHelper.Message
								.deleteTalkItem(msg._id);
						// position is the index captured when the row was bound.
						list.remove(position);
						notifyDataSetChanged();
						popWin.dismiss();
						if (list.size() == 0) {
							interChat.checkISListEmpty();
						}
					}
				});
				return false;
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		// Maps message type and sender side to a view type constant; unknown types give -1.
		final TalkMsg msg = this.list.get(position);
		// 文本
		if (msg.getType() == 0) {
			// 自己发的的消息
			if (msg.getIsSelf()) {
				return TYPE_TEXT_SEND;
				// 接收到的消息
			} else {
				return TYPE_TEXT_RECV;
			}
			// 图片
		} else if (msg.getType() == 2) {
			if (msg.getIsSelf()) {
				return TYPE_IMAGE_SEND;
			} else {
				return TYPE_IMAGE_RECV;
			}
			// 文件
		} else if (msg.getType() == 3) {
			if (msg.getIsSelf()) {
				return TYPE_FILE_SEND;
			} else {
				return TYPE_FILE_RECV;
			}
			// 语音			
		} else if (msg.getType() == 1) {
			if (msg.getIsSelf()) {
				return TYPE_SOUND_SEND;
				// 接收到的消息
			} else {
				return TYPE_SOUND_RECV;
			}
		} else if (msg.getType() == 4) {
			if (msg.getIsSelf()) {
				return TYPE_VIDEO_SEND;
			} else {
				return TYPE_VIDEO_RECV;
			}
		} else if (msg.getType() == 5) {
			if (msg.getIsSelf()) {
				return TYPE_CHAT_SEND;
			} else {
				return TYPE_CHAT_RECV;
			}
		} else if (msg.getType() == 6) {
			if (msg.getIsSelf()) {
				return TYPE_CHATSTATE_SEND;
			} else {
				return TYPE_CHATSTATE_RECV;
			}
		}
		return -1;
	}

	/**
	 * Image/video and call/call-state pairs share layouts. Inflation uses a null parent, so the
	 * list supplies layout params when it adds the view.
	 */
	private View dynamicCreateView(int position) {
		switch (getItemViewType(position)) {
		case TYPE_TEXT_SEND:
			return this.inflater.inflate(R.layout.chat_item_text_right, null);
		case TYPE_TEXT_RECV:
			return this.inflater.inflate(R.layout.chat_item_text_left, null);
		case TYPE_IMAGE_SEND:
		case TYPE_VIDEO_SEND:
			return this.inflater.inflate(R.layout.chat_item_pic_right, null);
		case TYPE_IMAGE_RECV:
		case TYPE_VIDEO_RECV:
			return this.inflater.inflate(R.layout.chat_item_pic_left, null);
		case TYPE_FILE_SEND:
			return this.inflater.inflate(R.layout.chat_item_file_right, null);
		case TYPE_FILE_RECV:
			return this.inflater.inflate(R.layout.chat_item_file_left, null);
		case TYPE_SOUND_SEND:
			return this.inflater.inflate(R.layout.inter_chat_list_parent, null);
		case TYPE_SOUND_RECV:
			return this.inflater.inflate(R.layout.inter_chat_list_child, null);
		case TYPE_CHAT_SEND:
		case TYPE_CHATSTATE_SEND:
			return this.inflater.inflate(R.layout.inter_chat_videochat_parent, null);
		case TYPE_CHAT_RECV:
		case TYPE_CHATSTATE_RECV:
			return this.inflater.inflate(R.layout.inter_chat_videochat_child, null);
		default:
			return this.inflater.inflate(R.layout.chat_item_text_right, null);
		}
	}

	/**
	 * mMsgType and isSelf record what the holder was built for, and getView compares them before
	 * reusing a row.
	 */
	public static class ViewHolder {
		public TextView tvSendTime;
		public ImageView avatar;
		public TextView tvUserName;
		int mMsgType;
		boolean isSelf;
		public ImageView ivMsgStatus;
		public TextView tvContent;
		public TextView chatVideoTv;
		public ImageView ivContent;
		public RoundCornerProgressBar videoProgress;
		public ProgressBar pbSending;
		/*
		 * 视频时长
		 * */
		public TextView videoDuration;
		public TextView tvFileSize;
		public TextView tvSaveState;
		public RelativeLayout rl_pic_new_content;
		public RelativeLayout rl_file_content;
		public ImageView videoIcon;
		public RelativeLayout rlPttContentRela;
		public LinearLayout rlPttContent;
		public ImageView imageSendMsgFail;
		public View idleView;
		public ImageView videoReload;
		public ImageView videoStopload;
		public ImageView notifier;
		public ProgressBar sendState;

		public void setMsgType(int msgType) {
			this.mMsgType = msgType;
		}

		public int getMsgType() {
			return this.mMsgType;
		}

		public void setIsSelf(boolean isSelf) {
			this.isSelf = isSelf;
		}

		public boolean getIsSelf() {
			return this.isSelf;
		}

		/**
		 * Size and duration are shown first, then each status sets the progress, stop and reload
		 * views. Images (type 2) hide the duration at the end.
		 */
		public void setViewDownloadStatus(int status,int msgType) {
			videoDuration.setVisibility(View.VISIBLE);
			tvFileSize.setVisibility(View.VISIBLE);
			switch(status){
			case DownloadManager.STATUS_PENDING:
				videoProgress.setVisibility(View.VISIBLE);
				videoProgress.setProgress(0);
				videoStopload.setVisibility(View.VISIBLE);
				videoReload.setVisibility(View.GONE);
				break;
			case DownloadManager.STATUS_RUNNING:
				videoProgress.setVisibility(View.VISIBLE);
				videoStopload.setVisibility(View.VISIBLE);
				videoReload.setVisibility(View.GONE);
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				tvFileSize.setVisibility(View.GONE);
				videoProgress.setVisibility(View.GONE);
				videoStopload.setVisibility(View.GONE);
				videoReload.setVisibility(View.GONE);
				break;
			case NEVER_STARTED:
				videoProgress.setVisibility(View.GONE);
				videoStopload.setVisibility(View.GONE);
				videoReload.setVisibility(View.GONE);
				break;
			// FAILED, PAUSED and any other status land here, leaving only the reload button.
			default:
				videoProgress.setVisibility(View.GONE);
				videoStopload.setVisibility(View.GONE);
				videoReload.setVisibility(View.VISIBLE);
				break;
			}
			if(msgType == 2){
				videoDuration.setVisibility(View.GONE);
			}else{
				videoDuration.setVisibility(View.VISIBLE);	
			}

		}

	}

	/**
	 * Tracks the one speaker animation currently running across all rows, so stopCurrentAnima can
	 * reset it from any row.
	 */
	AnimationDrawable currentPlayingAnima;
	ImageView currentSpeaker;
	TalkMsg currentMsg;
	protected boolean isInItemClick;
	/**
	 * Sets the side's animation-list drawable as background and remembers it. The start is posted
	 * 300 ms later and reads currentPlayingAnima when it runs, so a newer startAnima within that
	 * window starts the newer drawable.
	 */
	public void startAnima(ImageView view, TalkMsg talkMsg) {
		if(view == null || talkMsg == null){
			return;
		}
		int res = talkMsg.getIsSelf() ? R.drawable.parent_message_speaker : R.drawable.child_message_speaker;
		currentSpeaker = view;
		currentSpeaker.clearAnimation();
		currentSpeaker.setBackgroundResource(res);
		currentPlayingAnima = (AnimationDrawable) currentSpeaker.getBackground();
		currentMsg = talkMsg;
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				currentPlayingAnima.start();
			}
		}, 300);
	}

	Handler mHandler = new Handler();
	/**
	 * Index of the last tapped or auto-played voice row; onMsgPlayComplete searches for unread
	 * messages after it.
	 */
	private int currPosition;
	private boolean isUnread;

	/**
	 * Stops the running animation and puts back the static frame. The frame side comes from
	 * currentMsg, and a null currentMsg gets the child frame.
	 */
	public void stopCurrentAnima() {
		if (currentPlayingAnima != null) {
			currentPlayingAnima.stop();
		}
		if (currentSpeaker != null) {
			if (currentMsg != null && currentMsg.getIsSelf()) {
				currentSpeaker.setBackgroundResource(R.drawable.inter_chat_msg_parent_speaker_3);
			} else {
				currentSpeaker.setBackgroundResource(R.drawable.inter_chat_msg_child_speaker_3);
			}
		}
	}
	/**
	 * Remote thumbnails for received media are cached under "remote" plus the url. On a miss the
	 * default bitmap sizes the bubble while Volley loads the thumbnail.
	 */
	private void showMsgThumb(final TalkMsg msg, final ViewHolder holder) {
		if (TextUtils.isEmpty(msg.thumburl)) {
			return;
		}
		Bitmap bitmap = BitmapCache.getInstance(context).getBitmap("remote" + msg.thumburl);
		if(bitmap != null){
			resizeItemView(holder, bitmap);			
		}else{
			if(mDefaultIconBitmap == null){
				mDefaultIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.talkmsg_icon_default);
			}
			resizeItemView(holder, mDefaultIconBitmap);
			ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
				/**
				 * 请求失败时显示默认图片
				 */
				@Override
				public void onErrorResponse(VolleyError error) {
					// Ignores results for a row since rebound to another message.
					if (!(msg._id + "").equals(holder.ivContent.getTag())) {
						return;
					}
					holder.ivContent.setImageResource(R.drawable.talkmsg_icon_default);
				}

				/**
				 * 请求结果回来后，更新UI
				 */
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (!(msg._id + "").equals(holder.ivContent.getTag())) {
						return;
					}
					if (response.getBitmap() != null) {
						// Scales the result to the half-screen limit before showing and caching
						// it, so cache hits need no further scaling.
						Bitmap conBm = getConstraintBitmap(response.getBitmap());
						resizeItemView(holder, conBm);
						BitmapCache.getInstance(context).putBitmap("remote" + msg.thumburl, conBm);
					} else {
						holder.ivContent.setImageResource(R.drawable.talkmsg_icon_default);
					}
				}
			};
			imageLoader.get(msg.thumburl, imageListener, 2000, 2000);
		}
		
	}

	MediaPlayer.OnCompletionListener onMsgPlayComplete = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Example: currPosition 3, ten rows, isUnread true. Rows 4 to 9 are scanned for the
			// first voice message (type 1) with status 2, and it is flagged isPlaying. The refresh
			// then makes DisplayPttMsg play it.
			stopCurrentAnima();
			// 自动播放下一条未读语音
			if(list.size()-1 > currPosition && isUnread){
				for(int i= currPosition + 1;i < list.size();i++){
					TalkMsg msg = list.get(i);
					if(msg.status == 2 && msg.getType() == 1){
						msg.isPlaying = true;
						break;
					}
				}
				notifyDataSetChanged();
			}
			
		}
	};

	/**
	 * Type 2 opens the photo viewer with the message id and list size. Type 4 asks the system to
	 * view the file as video/mp4, and if no activity can take it, startActivity throws and the
	 * built-in player opens instead. Other types do nothing.
	 */
	private void openMedia(final TalkMsg msg) {
		Intent intent;
		switch (msg.type) {

		case 2:
			intent = new Intent(context, PhotoViewActivity.class);
			intent.putExtra("_id", msg._id);
			intent.putExtra("size", list.size());
			context.startActivity(intent);
			break;
		case 4:
			Uri videoUri = Uri.parse("file://" + msg.filePath);
			Intent it = new Intent(Intent.ACTION_VIEW);
	        it.setDataAndType(videoUri, "video/mp4");		
			try{
	        	context.startActivity(it);
			}catch (Exception e) {
				//启动内置的播放器
				Intent intent2 = new Intent(context,MediaPlayerDemo_Video.class );
				intent2.putExtra("video_file_path", msg.filePath);
				context.startActivity(intent2);
			}
			break;
		}
	}
	
	/**
	 * With the only-Wi-Fi preference on and no Wi-Fi, a confirmation dialog allows a download over
	 * mobile or Wi-Fi. Otherwise it downloads over Wi-Fi only, skipping messages already
	 * downloading. Both paths refuse when free space is under 10 MiB.
	 */
	private void handleItemDownload(final TalkMsg msg, final ViewHolder holder) {
		if (Pref.getOnlyWifiDownload(context, MyApp.s_pid) && !Utils.isNetworkWifi(context)) {
			new AlertDialog.Builder(context)
	    	.setMessage(context.getResources().getString(R.string.not_wifi_network_caution))
	    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Shifting by 20 turns bytes into whole MiB; 9,437,184 bytes gives 9, which is
					// refused.
					if ((Utils.getAvailableExternalMemorySize() >> 20) < 10) {
						Utils.showToast(context, "存储空间不足，请清理后再下载！");
						return;
					}
					if(Utils.downloadEnable(context)){
						Downloader.instance().downloadMsgMedia(msg, DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);	
						if(null != holder){
							holder.setViewDownloadStatus(DownloadManager.STATUS_PENDING,msg.type);
						}
					}else{
						Utils.showDownloadEnableDialog(context);
					}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		} else {
			if ((Utils.getAvailableExternalMemorySize() >> 20) < 10) {
				Utils.showToast(context, "存储空间不足，请清理后再下载！");
				return;
			}
			if (Downloader.sDownloadingCacheMap.containsKey(msg._id)) {
				return;
			}
			if(Utils.downloadEnable(context)){
				Downloader.instance().downloadMsgMedia(msg, DownloadManager.Request.NETWORK_WIFI);	
				if(null != holder){
					holder.setViewDownloadStatus(DownloadManager.STATUS_PENDING,msg.type);
				}
			}else{
				Utils.showDownloadEnableDialog(context);
			}
		}
	}
	/**
	 * Shows the bitmap and sizes the bubble container to the bitmap's pixel size. The container
	 * must have RelativeLayout params.
	 */
	private void resizeItemView(ViewHolder holder, Bitmap bitmap) {
		holder.ivContent.setImageBitmap(bitmap);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rlPttContentRela.getLayoutParams();
		params.width = bitmap.getWidth();
		params.height = bitmap.getHeight();
		holder.rlPttContentRela.setLayoutParams(params);
	}
	/**
	 * Scales the bitmap to fit half the screen in each direction, keeping its aspect ratio. On a
	 * 1080x1920 screen the limit is 540x960: a 4000x3000 image gives f ≈ 7.407 and becomes
	 * 540x405, while a 200x100 image gives f ≈ 0.37 and is enlarged to 540x270.
	 */
	private Bitmap getConstraintBitmap(Bitmap bitmap) {
		Bitmap conBm;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int dw = context.getWindowManager().getDefaultDisplay().getWidth() - Utils.dip2px(context, 0);
		int dh = context.getWindowManager().getDefaultDisplay().getHeight() - Utils.dip2px(context, 0);
		// 缩略图最大为屏幕宽高的一半
		float xf = dw / 2;
		float yf = dh / 2;
		float f = Math.max(w / (xf + 0.01f), h / (yf + 0.01f));
		float width = w / f;
		float height = h / f;
		// extractThumbnail centre-crops to exactly this size; because the ratio is kept,
		// truncation to int trims at most about a pixel.
		conBm = ThumbnailUtils.extractThumbnail(bitmap, (int) width, (int) height);
		Log.e("TAG", "getConstraintBitmap ratio: " + f + "(width / ratio): " + width + "(height / ratio): " + height);
		return conBm;
	}
	/**
	 * An active download (in the Downloader map) shows RUNNING. Its progress comes from the cached
	 * total length and the file's current length, so 3,000,000 of 12,000,000 bytes gives 25.
	 */
	public void refreshMediaView(TalkMsg msg, final ViewHolder holder) {
		int msgId = msg._id;
		if (Downloader.sDownloadingCacheMap.containsKey(msgId)) {
			holder.setViewDownloadStatus(DownloadManager.STATUS_RUNNING,msg.type);
			// 正在下载中，显示下载进度
			long totalLen = 0;
			if(Downloader.sDownloadingLenCacheMap.containsKey(msgId)){
				totalLen = Downloader.sDownloadingLenCacheMap.get(msgId);
			}
			if(totalLen > 0){
				File f= new File(msg.getFilePath());
				long cruLen = f.length();
				// cruLen is a long, so 100 * cruLen is computed in long before the division.
				int progress = (int)(100 * cruLen/totalLen);
				holder.videoProgress.setProgress(progress);
				Log.e("InterChatAdapter", "videoProgress from cache: " + progress + " total : " + totalLen + " progress: " + cruLen );
			}else{
				try{
					// The progress string is split on ';'; field 0 is the percentage and field 2
					// the total length, which is cached for later binds. A parse failure is logged
					// and the bar is left unchanged.
					String str = Downloader.instance().getDownloadProgressStr(msg);	
					String[] allString = str.split(";");
					int progress = Integer.parseInt(allString[0]);
					totalLen  = Long.parseLong(allString[2]);
					if(totalLen > 0){
						Downloader.sDownloadingLenCacheMap.put(msgId, totalLen);
						holder.videoProgress.setProgress(progress);
						Log.e("InterChatAdapter", "videoProgress from sqlite: " + progress + " total : " + totalLen);
					}
				}catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {

			// No active download: a successful system download shows as finished and fills in a
			// missing path, database state 2 shows NEVER_STARTED, and anything else shows as
			// failed with the reload button.
			long downloadId = OpenSqliteHelper.Message.getDownloadIdByUrl(msg.url);
			int downloadState = Downloader.instance().getDownloadStateById(downloadId);
			if(downloadState == DownloadManager.STATUS_SUCCESSFUL){
				//下载成功
				holder.setViewDownloadStatus(DownloadManager.STATUS_SUCCESSFUL,msg.type);
				if(TextUtils.isEmpty(msg.filePath)){
					msg.filePath = OpenSqliteHelper.Message.getMsgFilePath(msg._id);
				}
			}else if(2 == OpenSqliteHelper.Message.getMsgState(msg._id)){
				holder.setViewDownloadStatus(NEVER_STARTED, msg.type);
				
			}else{
				
				holder.setViewDownloadStatus(DownloadManager.STATUS_FAILED, msg.type);
			}

		}
	}
}
