/*
 * Shows the newest recorded media for each snapshot type of the current toy in a grid, with a
 * header card for the newest item overall. From the header, the user can play, download, share,
 * rename or delete that item, or delete its cloud backup. refreshMomentVideoList rebuilds the
 * shared list from the local database, picks the newest entry into mMedia and puts a copied
 * summary entry at index 0. It runs on resume and on the "recv_moment" and "switch_toy"
 * broadcasts. The adapter is built in onAttach, before onCreateView attaches it to the grid, and
 * the header callbacks read mMedia when they fire.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.MediaPlayerDemo_Video;
import com.mitenia.parentclient.activity.MomentPage;
import com.mitenia.parentclient.adapter.InterMediaAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.InterMedia;
import com.mitenia.parentclient.util.BitmapCache;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Downloader;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.SimplePlayer;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.CancelDialog;
import com.mitenia.parentclient.widget.GridViewWithHeaderAndFooter;
import com.mitenia.parentclient.widget.ViewClick;
import com.mitenia.parentclient.wxapi.WXEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubFragInterAmazingMoment extends Fragment
		implements AdapterView.OnItemClickListener {
	private static final String TAG = "SubFragInterAmazingMoment";
	private GridViewWithHeaderAndFooter mListView;
	/**
	 * Same instance handed to the adapter in onAttach; it is cleared and refilled in place so the
	 * adapter always sees current contents, with the summary copy at index 0 after a non-empty
	 * refresh.
	 */
	private List<InterMedia> list = new ArrayList<InterMedia>();
	private InterMediaAdapter adapter;
	private ImageView emptyListLabel;
	private View root;
	private LinearLayout noNet;
	private AlertDialog delDialog;
	private View headView;
	private TextView tv_head_left, tv_head_time, tv_down_name, tv_down_left,
			tv_head_down;
	private ImageView iv_head_new, iv_head, iv_head_more, iv_head_share;
	private RelativeLayout rl_head;
	private TextView headSize;
	PopupWindow switchToyPop;

	/**
	 * Both actions lead to the same full rebuild from the database.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DLog.p(TAG, "onReceive, " + action);
			if (action.equals("recv_moment")) {
				refreshMomentVideoList();
			} else if (action.equals("switch_toy")) {
				refreshMomentVideoList();
			}
		}
	};
	/**
	 * Registered on the host activity in onCreate and unregistered from it in onDestroy, so the
	 * receiver lives for the fragment's whole lifetime, not just while it is visible.
	 */
	private void registerReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("recv_moment");
		iFilter.addAction("switch_toy");
		getActivity().registerReceiver(mBroadcastReceiver, iFilter);
	}

	public SubFragInterAmazingMoment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds on every resume so the header and grid reflect database changes made while
		// another screen was in front.
		refreshMomentVideoList();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The adapter must exist before onCreateView calls setAdapter and before any refresh calls
		// notifyDataSetChanged; onAttach runs ahead of both.
		adapter = new InterMediaAdapter(getActivity(), list);
		adapter.isMomentIntab = true;
		adapter.setMediaMode(InterMediaAdapter.MEDIA_MODE_MOMENT);
	}

	/**
	 * Newest entry chosen by refreshMomentVideoList; the header play, share and more buttons all
	 * act on it, and it stays null until a refresh finds at least one item.
	 */
	private InterMedia mMedia = null;

	/**
	 * Media types 0 and 2 are opened as video, while type 1 is toggled through the SimplePlayer
	 * singleton; any other type only hides the new badge.
	 */
	public void playMedia(InterMedia media) {
		String filePath = media.filePath;
		iv_head_new.setVisibility(View.GONE);
		if (media.mediaType == 0 || media.mediaType == 2) {
			Uri uri = Uri.fromFile(new File(filePath));
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/3gp");
			// If no installed app accepts the view intent, startActivity throws and the in-app
			// video player is launched with the file path instead.
			try {
				getActivity().startActivity(intent);
			} catch (Exception d) {
				Intent video_intent = new Intent(getActivity(),
						MediaPlayerDemo_Video.class);
				video_intent.putExtra("video_file_path",
						filePath);
				getActivity().startActivity(video_intent);
			}
		} else if (media.mediaType == 1) {
			// Clearing isPlaying on every entry first leaves at most one entry flagged; tapping
			// the file already playing stops it and leaves none flagged.
			for (InterMedia m : list)
				m.isPlaying = false;
			if (SimplePlayer.getInstance().isFileCurrentPlaying(media.filePath)) {
				SimplePlayer.getInstance().stop();
			} else {
				SimplePlayer.getInstance().startPlay(media.filePath);
				media.isPlaying = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DLog.p(TAG, "onCreateView");
		root = inflater.inflate(R.layout.subfrag_interaction_moment, container,
				false);
		initView();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.requestFocus();
		mListView.setFocusable(true);
		mListView.setFocusableInTouchMode(true);
		// Offline shows only the no-network panel; online defers to checkISListEmpty to choose
		// between the empty label and the header.
		if (!Utils.isNetworkAvaible(getActivity())) {
			noNet.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			emptyListLabel.setVisibility(View.GONE);
		} else {
			checkISListEmpty();
		}
		return root;
	}

	@SuppressLint("NewApi")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stops audio when the fragment stops being the visible page, so playback does not
		// continue behind another tab.
		if (!getUserVisibleHint()) {
			if (SimplePlayer.getInstance().isPlaying()) {
				SimplePlayer.getInstance().stop();
			}
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View view,
			int position, long rowId) {
		Log.d("mmm", "position--" + position);
		// Position 0 is the header and does nothing; any other position p opens list entry p - 2,
		// so position 2 opens entry 0, the summary copy.
		if (position != 0) {
			InterMedia mInterMedia = list.get(position - 2);
			Log.e(TAG, "positon: " + position);
			String classType = mInterMedia.classType;
			Intent intent = new Intent(getActivity(), MomentPage.class);
			intent.putExtra("class_type", classType);
			startActivity(intent);
		}
	}

	public void initView() {
		noNet = (LinearLayout) root.findViewById(R.id.no_net_bg);
		mListView = (GridViewWithHeaderAndFooter) root
				.findViewById(R.id.inter_video_list);
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.inter_video_header, null);
		rl_head = (RelativeLayout) headView.findViewById(R.id.rl_head);
		iv_head = (ImageView) headView.findViewById(R.id.iv_head);
		tv_head_time = (TextView) headView.findViewById(R.id.tv_head_time);
		tv_down_name = (TextView) headView.findViewById(R.id.tv_down_name);
		headSize = (TextView) headView.findViewById(R.id.inter_media_size);
		// imageViewPlay is declared further down the class, next to showDialog.
		imageViewPlay = (ImageView) headView.findViewById(R.id.imageViewPlay);
		iv_head_new = (ImageView) headView.findViewById(R.id.iv_head_new);
		// initView runs before setAdapter in onCreateView, so the header is in place when the
		// adapter is attached.
		mListView.addHeaderView(headView);

		// Flow on tap: require network, clear and persist the new flag, refuse while a download is
		// running, download when there is no local path, otherwise play the file, or drop its
		// database row if the file is gone.
		imageViewPlay.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (mMedia != null) {
					if (!Utils.isNetworkAvaible(getActivity())) {
						Utils.showToast(getContext(), getString(R.string.http_network_disconnect));
						return;
					}
					// Clearing the flag in memory and in the database keeps the badge from coming
					// back on the next refresh.
					if (mMedia.newNotifier) {
						mMedia.newNotifier = false;
						OpenSqliteHelper.Media.updatePlayedStatus(mMedia._id);
						adapter.notifyDataSetChanged();
					}
					// STATUS_RUNNING means a download for this media is already under way;
					// tapping again only shows a wait message instead of starting a second
					// download.
					if (DownloadManager.STATUS_RUNNING == (Downloader.instance().getDownloadStateById(mMedia.downloadId))) {
						Utils.showToast(getActivity(), "正在下载请稍候");
						return;
					}
					// An empty path means the media has not been downloaded yet.
					if (TextUtils.isEmpty(mMedia.filePath)) {
						// With the Wi-Fi-only preference on and no Wi-Fi connection, the download
						// waits for an explicit confirmation in a prompt dialog.
						if (Pref.getOnlyWifiDownload(getActivity(), MyApp.s_pid)
								&& !(Utils.isNetworkWifi(getActivity()))) {
							final Dialog dialog = new Dialog(getActivity(),
									R.style.dialog);
							LayoutInflater layoutInflater = LayoutInflater
									.from(getActivity());
							View rootView = layoutInflater
									.inflate(R.layout.dialog_prompt_layout,
											null);
							dialog.setContentView(rootView);
							rootView.findViewById(R.id.PromptDaialog_tv_confirm)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Shifting right by 20 divides by 1,048,576; a result
											// of 9,437,184 becomes 9, which is below 10, so the
											// download is refused.
											if ((Utils
													.getAvailableExternalMemorySize() >> 20) < 10) {
												Utils.showToast(getActivity(),
														"存储空间不足，请清理后再下载！");
												return;
											}
											if (Utils.downloadEnable(getActivity())) {
												// The returned id is stored on mMedia so a later tap
												// finds the download through getDownloadStateById
												// and shows the wait message.
												int downloadId = Downloader
														.instance()
														.downloadFile(mMedia,
																3);
												mMedia.downloadId = downloadId;
												Utils.showToast(getActivity(), "开始下载");
											} else {
												// When downloads are not enabled, the user is sent
												// to enable the download manager and no download
												// starts.
												Utils.enableDownloadManager(getActivity());
											}
											dialog.dismiss();
										}
									});
							rootView.findViewById(R.id.PromptDaialog_tv_cancel)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Utils.showToast(getActivity(), "取消下载");
											dialog.dismiss();
										}
									});
							dialog.show();
						} else {
							// Same storage check and download as the confirmed path above, but
							// without the extra argument to downloadFile.
							if ((Utils.getAvailableExternalMemorySize() >> 20) < 10) {
								Utils.showToast(getActivity(), "存储空间不足，请清理后再下载！");
								return;
							}
							if (Utils.downloadEnable(getActivity())) {
								Utils.showToast(getActivity(), "开始下载");
								int downloadId = Downloader.instance()
										.downloadFile(mMedia);
								mMedia.downloadId = downloadId;
							} else {
								Utils.enableDownloadManager(getActivity());
							}
						}

					} else {
						File file = new File(mMedia.filePath);
						if (file.exists()) {
							playMedia(mMedia);
						} else {
							// The row is removed from the database, but the in-memory list keeps
							// the entry until the next refresh.
							Utils.showToast(getActivity(), "该文件不存在！");
							OpenSqliteHelper.Media.deleteItem(mMedia._id);
						}
					}
				}
			}
		});
		tv_head_left = (TextView) headView.findViewById(R.id.tv_head_left);
		iv_head_more = (ImageView) headView.findViewById(R.id.iv_head_more);
		iv_head_share = (ImageView) headView.findViewById(R.id.iv_head_share);
		emptyListLabel = (ImageView) root
				.findViewById(R.id.inter_media_list_empty_label);
		emptyListLabel.setImageResource(R.drawable.inter_media_no_video_label);

		// Sharing does nothing until a refresh has set mMedia.
		iv_head_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMedia != null) {
					shareMedia(mMedia);
				}
			}
		});
		iv_head_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(mMedia);
			}
		});

	}
	/**
	 * Passes the share URL, a title built as classType_name (classType "a" and name "b" give
	 * "a_b") and the local path to the share activity.
	 */
	public void shareMedia(InterMedia media) {
		Intent shareIntent = new Intent(getActivity(), WXEntryActivity.class);
		shareIntent.putExtra("share_url", media.shareUrl);
		shareIntent.putExtra("share_title", media.classType + "_" + media.name);
		shareIntent.putExtra("media_file_path", media.filePath);
		startActivity(shareIntent);
	}
	/*当list长度为0时显示空列表的提示，否则显示header页*/
	public void checkISListEmpty() {
		// Called only when the network is available, from onCreateView and refreshMomentVideoList,
		// so it never reveals views over the offline panel.
		emptyListLabel
				.setVisibility((list.size() == 0) ? View.VISIBLE : View.GONE);
		rl_head.setVisibility((list.size() != 0) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Queries one latest moment per type in Constants.SNAP_VIDEO_TYPES for the current parent and
	 * toy; types with no media are skipped, so the list holds at most one entry per type before
	 * the summary is added.
	 */
	@SuppressLint("NewApi")
	public void refreshMomentVideoList() {
		list.clear();
		for (String typeString : Constants.SNAP_VIDEO_TYPES) {
			InterMedia inter = OpenSqliteHelper.Media.getLastMomentMedia(
					MyApp.s_pid,
					Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid),
					typeString);
			if (inter != null)
				list.add(inter);
		}
		if (list.size() >= 1) {
			// With strict greater-than, the first of several entries with equal datetime wins;
			// with entries at 100 and 250, mMedia becomes the 250 one.
			long max = 0;
			for (InterMedia media : list) {
				if (media.datetime > max) {
					max = media.datetime;
					mMedia = media;
				}
			}
			// The summary copies selected fields from mMedia; _id, shareUrl, sid and downloadId
			// are not copied, so it keeps whatever a new InterMedia holds for them.
			InterMedia media2 = new InterMedia();
			media2.classType = "全部";
			media2.name = mMedia.name;
			media2.mediaType = mMedia.mediaType;
			media2.sizeInKb = mMedia.sizeInKb;
			media2.period = mMedia.period;
			media2.toyid = mMedia.toyid;
			media2.pid = mMedia.pid;
			media2.url = mMedia.url;
			media2.filePath = mMedia.filePath;
			media2.datetime = mMedia.datetime;
			media2.iconPath = mMedia.iconPath;
			media2.newNotifier = mMedia.newNotifier;
			if (media2.newNotifier) {// check media new
				iv_head_new.setVisibility(View.VISIBLE);
			} else {
				iv_head_new.setVisibility(View.GONE);
			}
			// The cache key comes from the file path; a hit is shown at once, a miss without a
			// path gets the placeholder banner, and a miss with a path starts a background
			// thumbnail load.
			Bitmap b = BitmapCache.getInstance(getActivity()).getBitmap(BitmapCache.getUrlInCache(media2.filePath));
			Log.d("ppp", "bmp:" + b);
			if (b != null) {
				BitmapDrawable bd = new BitmapDrawable(b);
				iv_head.setBackground(bd);
			} else {
				if (TextUtils.isEmpty(media2.filePath)) {
					iv_head.setBackgroundResource(R.drawable.test_inter_video_banner02);
				} else {
					// The tag binds the view to this request; the loader compares it before
					// applying its bitmap, so a slower, older load cannot overwrite a newer
					// header.
					iv_head.setTag("" + media2._id);
					new VideoThumbnailLoader(iv_head, media2).execute();
				}
			}
			// datetime is multiplied by 1000 before formatting, so a stored 1,700 becomes
			// 1,700,000.
			tv_head_time.setText(Utils.dateStringFromLong(media2.datetime * 1000));
			tv_down_name.setText(media2.name);
			headSize.setText(media2.period+"s");
			// Inserting at index 0 makes the summary the first grid item after the header.
			list.add(0, media2);
		}
		adapter.notifyDataSetChanged();
		if (Utils.isNetworkAvaible(getActivity())) {
			checkISListEmpty();
		}
	}
	private ImageView imageViewPlay;

	public void showDialog(final InterMedia media) {
		// Kept in a field so each option's click handler can close this menu after opening its own
		// dialog.
		delDialog = new AlertDialog.Builder(getActivity()).create();

		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_layout, null);
		RelativeLayout rl_delete = (RelativeLayout) rootView
				.findViewById(R.id.rl_delete);
		RelativeLayout rl_backups = (RelativeLayout) rootView
				.findViewById(R.id.rl_backups);
		RelativeLayout rl_share = (RelativeLayout) rootView
				.findViewById(R.id.rl_share);
		RelativeLayout rl_rename = (RelativeLayout) rootView
				.findViewById(R.id.rl_rename);

		// Captured when the menu opens, to prefill the rename field.
		final String name = media.name;
		// 删除
		rl_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView view = new TextView(getActivity());
				view.setText("是否删除所选精彩视频?");
				view.setGravity(Gravity.CENTER);
				view.setTextSize(18);
				view.setPadding(15, 30, 15, 0);
				new AlertDialog.Builder(getActivity())
						.setView(view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// Cancels any download and deletes the database row before
										// refreshing, so the rebuilt list no longer contains the
										// item; the file is deleted last using the captured path.
										Downloader.instance()
												.removeDownload(media);
										OpenSqliteHelper.Media
												.deleteItem(media._id);
										refreshMomentVideoList();
										Utils.deleteFile(media.filePath);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).create().show();

				delDialog.dismiss();
			}
		});

		// 删除云端备份
		rl_backups.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TextView view = new TextView(getActivity());
				view.setText("是否删除该精彩视频的云端备份?");
				view.setGravity(Gravity.CENTER);
				view.setTextSize(18);
				view.setPadding(15, 30, 15, 0);

				new AlertDialog.Builder(getActivity())
						.setView(view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// Acts on mMedia as it is when the user confirms. The
										// refresh runs at once, without waiting for the server's
										// reply.
										removeRemoteInterMedia(mMedia);
										refreshMomentVideoList();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).create().show();
				delDialog.dismiss();
			}
		});

		// 分享
		rl_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the same extras as shareMedia, after closing the menu.
				delDialog.dismiss();
				Intent shareIntent = new Intent(getActivity(), WXEntryActivity.class);
				shareIntent.putExtra("share_url", media.shareUrl);
				shareIntent.putExtra("share_title", media.classType + "_" + media.name);
				shareIntent.putExtra("media_file_path", media.filePath);
				startActivity(shareIntent);
			}
		});

		// 重命名
		rl_rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CancelDialog dialog = new CancelDialog(
						R.layout.dialog_rename_layout);
				// The listener receives the inflated rename layout so its buttons and field can be
				// wired.
				dialog.setListener(new ViewClick() {

					@Override
					public void setclick(View v) {
						v.findViewById(R.id.PromptDaialog_tv_cancel)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();

									}
								});
						final EditText et_rename = (EditText) v
								.findViewById(R.id.et_rename);
						et_rename.setText(name);
						et_rename.setSelection(name.length());
						v.findViewById(R.id.PromptDaialog_tv_confirm)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										String content = et_rename.getText()
												.toString();
										// An empty name is rejected, and so is anything longer
										// than 8 characters: a 9-character name is refused and the
										// dialog stays open.
										if (content.equals("")) {
											Utils.showToast(getActivity(),
													"内容不能为空");
											return;
										}
										if (content.length() > 8) {
											Utils.showToast(getActivity(),
													"输入的字数不能大于8");
											return;
										}
										// The in-memory name changes even if the database update
										// fails; the refresh that follows rebuilds the list from
										// the database either way.
										media.name = content;
										boolean mediaNamr = OpenSqliteHelper.Media
												.updateMediaName(media._id,
														media.name);
										if (mediaNamr == true) {
											Utils.showToast(getActivity(),
													"修改成功");
										} else {
											Utils.showToast(getActivity(),
													"修改失败");
										}
										refreshMomentVideoList();
										dialog.dismiss();
									}
								});

					}
				});
				dialog.show(getActivity().getFragmentManager(), "Reservation");
				delDialog.dismiss();
			}
		});

		delDialog.getWindow().setGravity(Gravity.CENTER);
		delDialog.setCanceledOnTouchOutside(true);
		delDialog.setCancelable(true);
		delDialog.show();
		// The custom view is set after show() because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		delDialog.getWindow().setContentView(rootView);
	}
	/**
	 * Requires network, then resolves the server-side id: media.sid, or, when that is 0, an id
	 * parsed from the media URL; a result of 0 or below aborts before any request.
	 */
	public void removeRemoteInterMedia(final InterMedia media) {
		if (!Utils.isNetworkAvaible(getActivity())) {
			Utils.showToast(getActivity(), getString(R.string.http_network_disconnect));
			return;
		}
		long sid = media.sid;
		if (sid == 0) {
			sid = Utils.getSidFromUrl(media.url);
		}
		if (sid <= 0) {
			Utils.showToast(getActivity(), "信息错误，删除云备份失败");
			return;
		}

		// The session key, id, toy and parent identify the backup to delete in a single GET.
		String params = "skey=" + MyApp.getSkey() + "&sid=" + sid + "&toyid="
				+ media.toyid + "&pid=" + media.pid;
		String fileName = "http://server.example:8030/robot/file/?"
				+ params;
		MyApp app = ((MyApp) getActivity().getApplication());

		app.httpGetString(fileName, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jobj = new JSONObject(response);
					// optInt returns 0 when eid is absent, so a JSON reply without eid is reported
					// as success.
					int eid = jobj.optInt("eid");
					if (eid == 0) {
						Utils.showToast(getActivity(), "成功删除云备份！");
						if (list.size() == 0) {
							return;
						}
					} else {
						// 删除云备份失败，请重试！
						Utils.showToast(getActivity(), "删除云备份失败，请重试！");
						if (list.size() == 0) {
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(getActivity(), "删除云备份失败，请重试！");
				}
			}
		}, 3, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// An error with no message but with a server response is reported as the backup
				// already being deleted, and any other error as a failure.
				if (error.getMessage() != null || error.networkResponse == null) {
					Utils.showToast(getActivity(), "删除云备份失败");
				} else {
					Utils.showToast(getActivity(), "云备份已经被删除");
				}
				if (list.size() == 0) {
					return;
				}
			}
		});
	}

	/**
	 * Builds a mini-kind thumbnail from the video file off the main thread and caches it under the
	 * key refreshMomentVideoList looks up, so later refreshes hit the cache.
	 */
	public class VideoThumbnailLoader extends
			AsyncTask<String, String, String> {
		public InterMedia mediaInfo;
		public ImageView mIconView;
		Bitmap bitmap;

		public VideoThumbnailLoader(ImageView iconView, InterMedia media) {
			mediaInfo = media;
			mIconView = iconView;
		}

		@Override
		protected String doInBackground(final String... arg0) {
			bitmap = ThumbnailUtils
					.createVideoThumbnail(mediaInfo.filePath,
							MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				BitmapCache.getInstance(getActivity()).putBitmap(
						BitmapCache.getUrlInCache(mediaInfo.filePath), bitmap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String url) {
			super.onPostExecute(url);
			// The cast relies on the tag being the String set before execute; the bitmap is
			// applied only if the view is still tagged with this media's _id.
			if (bitmap != null && ((String) mIconView.getTag()).equals("" + mediaInfo._id)) {
				mIconView.setImageBitmap(bitmap);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
