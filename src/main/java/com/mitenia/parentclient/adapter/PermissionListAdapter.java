/*
 * Lists permission hints; tapping a row opens that row's stored Intent. When there is no intent,
 * or launching it throws, the tap falls back to a toast followed by a presenter tips call. setData
 * copies the input into the adapter's own list and redraws, while notifyDataSetChanged(List)
 * adopts the caller's list directly.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.presenter.PermissionActivityPresenter;
import com.mitenia.parentclient.entry.PermissionIntentInfo;
import com.mitenia.parentclient.util.CToast;

import java.util.ArrayList;
import java.util.List;

public class PermissionListAdapter extends BaseAdapter {
	private Context context;
	private List<PermissionIntentInfo> datas;
	private LayoutInflater inflater;

	public PermissionListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<PermissionIntentInfo> datas) {
		// Null or empty input is ignored, so the previous rows stay on screen instead of being
		// cleared.
		if (datas == null || datas.size() <= 0) {
			return;
		}
		// The backing list is created on first use and reused afterwards. The caller's list is
		// copied into it, not kept.
		if (this.datas == null) {
			this.datas = new ArrayList<>();
		}else {
			this.datas.clear();
		}
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged(List<PermissionIntentInfo> datas) {
		// Unlike setData, this keeps the caller's list itself and accepts null, in which case
		// getCount returns 0.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public PermissionIntentInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_permission, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PermissionIntentInfo itemInfo = datas.get(position);
		// A null entry leaves the recycled view's earlier text and click listener in place.
		if (itemInfo != null) {
			holder.mTvContent.setText(itemInfo.getContent());
			holder.mImgLaunch.setVisibility(View.INVISIBLE);
			holder.mRelLaunch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemInfo.getIntent() != null) {
						// startActivity throws when no activity can handle the intent. Both that
						// path and the null-intent path end in the same toast and tips call.
						try {
							context.startActivity(itemInfo.getIntent());
						} catch (Exception e) {
							// A presenter device check picks the toast: a custom toast when it
							// returns true, a standard long toast otherwise.
							if (PermissionActivityPresenter.isXiaoMiPhone()) {
								CToast.showCustomToast(context, "您的手机版本过低,请手动去设置里操作");
							} else {
								Toast.makeText(context, "暂不支持该功能", Toast.LENGTH_LONG).show();
							}
							PermissionActivityPresenter.sumsangTipsShow(context);
						}
					} else {
						if (PermissionActivityPresenter.isXiaoMiPhone()) {
							CToast.showCustomToast(context, "您的手机版本过低,请手动去设置里操作");
						} else {
							Toast.makeText(context, "暂不支持该功能", Toast.LENGTH_LONG).show();
						}
						PermissionActivityPresenter.sumsangTipsShow(context);
					}
				}
			});
		}

		return convertView;
	}

	public class ViewHolder {

		public final TextView mTvContent;
		public final ImageView mImgLaunch;
		public final RelativeLayout mRelLaunch;
		public final View root;

		public ViewHolder(View root) {
			this.mRelLaunch = (RelativeLayout) root.findViewById(R.id.rel_launch);
			this.mTvContent = (TextView) root.findViewById(R.id.tv_content);
			this.mImgLaunch = (ImageView) root.findViewById(R.id.img_launch);
			this.root = root;
		}
	}
}
