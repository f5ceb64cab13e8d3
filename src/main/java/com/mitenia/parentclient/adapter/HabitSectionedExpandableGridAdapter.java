/*
 * A RecyclerView grid adapter for habit reminders. It binds a flat list of sections, each followed
 * by its four reminder items, and turns taps into device settings and one-off commands. Section
 * headers span a whole grid row, and binding an expanded header stamps its own index into the four
 * items that follow it. Item binding then uses that index to find the owning section. Taps mutate
 * the shared Section fields (label, labelinterval, time, title) and then serialize them through
 * sendHabitTime and sendHabitMsg to the TCP service. Tell and praise buttons instead send single
 * commands through sendCmd.
 */
package com.mitenia.parentclient.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriro.wheel.CustomTimePicker;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.HabitRemindInfo;
import com.mitenia.parentclient.entry.Section;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.TcpServiceBridge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no copy of the data. It reads and mutates the caller's list in place, so the caller must
 * call the notify methods itself after structural changes.
 */
public class HabitSectionedExpandableGridAdapter extends RecyclerView.Adapter<HabitSectionedExpandableGridAdapter.ViewHolder> {

	/**
	 * View types are layout resource IDs, so onCreateViewHolder can pass the view type straight to
	 * inflate.
	 */
	private static final int VIEW_TYPE_ITEM = R.layout.habit_remind_item;
	private static final int VIEW_TYPE_SECTION = R.layout.habit_remind_section_item;
	/**
	 * Each of these five name constants is compared with Section.getName() to pick drawables,
	 * command labels, default times, titles and the protocol key. A name that matches none of them
	 * takes the meal branch for labels and drawables, but sendHabitTime then finds no key and
	 * sends nothing.
	 */
	private static final String BREAKFAST = "早饭习惯培养";
	private static final String LUNCH = "中饭习惯培养";
	private static final String DINNER = "晚饭习惯培养";
	private static final String GETUP = "起床习惯培养";
	private static final String SLEEP = "睡觉习惯培养";
	private final ItemClickListener mItemClickListener;
	private final SectionStateChangeListener mSectionStateChangeListener;
	private final Context mContext;
	private ArrayList<Object> mDataArrayList;
	/**
	 * Meal-section item backgrounds, indexed by HabitRemindInfo.bgid, so bgid must be in 0..3.
	 */
	private int[] onId = new int[] {R.drawable.habit_remind_anshichifan_on,
			R.drawable.habit_remind_fanqianxishou_on,
			R.drawable.habit_remind_butiaoshi_on,
			R.drawable.habit_remind_tuotuolala_on };;
	/**
	 * Getup-section item backgrounds, indexed by bgid in the same 0..3 range.
	 */
	private int[] getUPonId = new int[] {R.drawable.habit_remind_anshiqichuang_on,
			R.drawable.habit_remind_zijichuanyi_on,
			R.drawable.habit_remind_shuayaxilian_on,
			R.drawable.habit_remind_kongfuheshui_on };;
	/**
	 * Sleep-section item backgrounds, indexed by bgid in the same 0..3 range.
	 */
	private int[] getSleepOnId = new int[] {R.drawable.habit_remind_sqtx,
			R.drawable.habit_remind_sytx,
			R.drawable.habit_remind_tytx,
			R.drawable.habit_remind_watx, };;
	/**
	 * One flag for the whole adapter. While it is true, every item's tell and praise buttons are
	 * drawn grey and ignore taps. It is set on a tap and cleared by the handler below about ten
	 * seconds later.
	 */
	private boolean isTXBG;
	/**
	 * Set only by the time dialog's confirm button, so the dismiss listener can tell a confirmed
	 * dialog from a cancelled one.
	 */
	private boolean isSendTime;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// handleMessage ignores msg.what, so any message ends the grey-out and rebinds every
			// row with normal button backgrounds.
			isTXBG = false;
			notifyDataSetChanged();
		}
	};
	
	public HabitSectionedExpandableGridAdapter(Context aContext, ArrayList<Object> mDataArrayList,final GridLayoutManager gridLayoutManager, 
			ItemClickListener mItemClickListener, SectionStateChangeListener mSectionStateChangeListener) {
		this.mContext = aContext;
		this.mItemClickListener = mItemClickListener;
		this.mSectionStateChangeListener = mSectionStateChangeListener;
		this.mDataArrayList = mDataArrayList;
		// The span lookup reads the list on every layout pass, so it always reflects the list's
		// current contents.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A section takes the full span count, so each header gets a row of its own. With
                // a span count of 4, for example, one header row is followed by its four items on
                // the next row.
                return (isSection(position) ? gridLayoutManager.getSpanCount() : 1);
            }
			
        });
	}
	
	private boolean isSection(int position) {
        // The view type is decided only by the element's runtime class. Anything that is not a
        // Section is bound as a HabitRemindInfo and cast as one.
        return mDataArrayList.get(position) instanceof Section ? true : false;
    }
	
	@Override
	public int getItemViewType(int position) {
		if(isSection(position)){
			return VIEW_TYPE_SECTION;
		}
		return VIEW_TYPE_ITEM;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout ID itself, and the holder keeps it so onBindViewHolder can branch
        // without asking the adapter again.
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new ViewHolder(view, viewType);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		switch (holder.viewType) {
        case VIEW_TYPE_ITEM: {
        	final HabitRemindInfo item = (HabitRemindInfo) mDataArrayList.get(position);
        	// item.position is the index of the owning section header, written when that header
        	// was bound. position - item.position then gives the item's slot from 1 to 4.
        	final Section section = (Section) mDataArrayList.get(item.position);
        	onViewbg(holder, item.position, item,section);
        	// The check mark is shown only while the section is enabled. Otherwise the item is
        	// drawn without any selection state.
        	if(section.enable){
        		holder.remindisCheck.setVisibility(View.VISIBLE);
            	
            	if(item.isChecked){
            		holder.remindisCheck.setBackgroundResource(R.drawable.habit_remind_check);
            	}else{
            		holder.remindisCheck.setBackgroundResource(R.drawable.habit_remind_discheck);
            		
            	}
        	}else{
        		holder.remindisCheck.setVisibility(View.GONE);
        	}
        	
        	holder.view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Taps on an item in a disabled section are ignored without a message. The
					// network and online checks come before any state is changed.
					if(!section.enable) return;
					if (!Utils.isNetworkAvaible(mContext)) {
						Utils.showToast(mContext,
								mContext.getString(R.string.http_network_disconnect));
						return;
					}
					
					if (!MyApp.s_isCurrentToyOnline) {
						CToast.showCustomToast(mContext,"机器人不在线，请稍后再试");
						return;
					}
					
					// Slot 1 is the base reminder of the section and cannot be unchecked.
					// sendHabitTime would add its label back even if it were missing.
					if(position == (item.position + 1)) {
						CToast.showCustomToast(mContext,"该提醒不能取消");
						return ;
					}
					if(!item.isChecked){
						item.isChecked = true;
	            	}else{
	            		item.isChecked = false;
	            		
	            	}
					// The title has to be filled in before sending, because sendHabitMsg puts
					// section.title into the JSON. The whole section is then re-sent with enable =
					// true, built from the checked items.
					getSectionTitle(section);
					sendSectionMsg(item.position,section,true);
					TempCache.isType = 2;
				}
			});
        	 // Greyed backgrounds follow the adapter-wide flag, so pressing tell or praise on one
        	 // item greys out the buttons on every item.
        	 if(isTXBG){
             	holder.remindTX.setBackgroundResource(R.drawable.habit_remind_tixing_hui);
             	holder.remindBY.setBackgroundResource(R.drawable.habit_remind_biaoyang_hui);
             }else{
             	holder.remindTX.setBackgroundResource(R.drawable.habit_remind_tixing);
             	holder.remindBY.setBackgroundResource(R.drawable.habit_remind_biaoyang);
             }
        	// Tell sends the tag for this item's slot, for example "<xg-cy-tx>" for slot 2 of the
        	// getup section. It then greys all buttons and posts a message after 10000 ms to
        	// re-enable them.
        	holder.remindTX.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (!Utils.isNetworkAvaible(mContext)) {
						Utils.showToast(mContext,
								mContext.getString(R.string.http_network_disconnect));
						return;
					}
					
					if (!MyApp.s_isCurrentToyOnline) {
						CToast.showCustomToast(mContext,"机器人不在线，请稍后再试");
						return;
					}
					
					// A second tap before the ten-second message arrives is dropped, so at most
					// one command goes out per window.
					if(isTXBG) return;
					sendOrder(item, holder, "tx", position, section);
					isTXBG = true;
					notifyDataSetChanged();
					handler.sendEmptyMessageDelayed(100, 10000);
				}
			});
            // Praise works like tell, but sends the "by" tag, for example "<xg-cf-by>" for slot 1
            // of a meal section, and shares the same grey-out window.
            holder.remindBY.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (!Utils.isNetworkAvaible(mContext)) {
						Utils.showToast(mContext,
								mContext.getString(R.string.http_network_disconnect));
						return;
					}
					
					if (!MyApp.s_isCurrentToyOnline) {
						CToast.showCustomToast(mContext,"机器人不在线，请稍后再试");
						return;
					}
					
					if(isTXBG) return;
					sendOrder(item, holder, "by", position, section);
					isTXBG = true;
					notifyDataSetChanged();
					handler.sendEmptyMessageDelayed(100, 10000);
				}
			});
            break;
        }
        case VIEW_TYPE_SECTION: {
			final Section section = (Section)mDataArrayList.get(position);
			// Relinks the next four list entries to this header by writing the header's index into
			// their position field. The loop assumes an expanded section is always followed by at
			// least four entries and checks the type before casting.
			if(section.isExpanded){
				for(int i = position + 1; i < position + 5 ; i++) {
					if(mDataArrayList.get(i) instanceof HabitRemindInfo)
					{
						HabitRemindInfo item = (HabitRemindInfo)mDataArrayList.get(i);
						if(item != null)
							item.position = position;
					}
				}
			}
        	holder.sectionTextView.setText(section.getName());
			holder.sectionTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mItemClickListener.itemClicked(position);
				}
			});
			
			// A non-empty title is treated as meaning the section has settings. The display time
			// cuts off the seconds, so "17:30:00" becomes "17:30" because lastIndexOf(":") is 5.
			if(section.title != null && !section.title.isEmpty()){
				String time = section.time.substring(0, section.time.lastIndexOf(":"));
				holder.sectionToggleCb.setChecked(section.enable);
				updateSectionTimeBg(holder,section,time,position);
			}else{
				// With no title, the toggle is drawn off and the overload below shows the closed
				// background with empty text.
				holder.sectionToggleCb.setChecked(false);
				updateSectionTimeBg(holder,section,position);
			}
			// By the time onClick runs, the CheckBox has already toggled itself. Each failed
			// precondition therefore resets it from section.enable to undo the visual change.
			holder.sectionToggleCb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
                    if (!Utils.isNetworkAvaible(mContext)) {
                        Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                        holder.sectionToggleCb.setChecked(section.enable);

                        return;
                    }

                    if (!MyApp.s_isAdmin) {
                    	holder.sectionToggleCb.setChecked(section.enable);
                        Utils.showToast(mContext, "您还不是管理员不能设置提醒");
                        return;
                    }

                    if (!MyApp.s_isCurrentToyOnline) {
                    	holder.sectionToggleCb.setChecked(section.enable);
                        Utils.showToast(mContext, "机器人不在线，请稍后再试");
                        return;
                    }

                    // Turning the toggle on or off marks slot 1 as checked whenever the items are
                    // visible.
                    if(section.isExpanded){
						HabitRemindInfo item = (HabitRemindInfo)mDataArrayList.get(position + 1);
						item.isChecked = true;
					}
                    getSectionTitle(section);
                    // Checked opens the time dialog, and the settings are sent only when that
                    // dialog is confirmed. Unchecked sends at once with enable = false.
                    if(holder.sectionToggleCb.isChecked()){
                    	ShowTimeDialog(holder, position, section);
                    }
                    if(!holder.sectionToggleCb.isChecked()){
                    	sendHabitTime(position, section, false);
                    }
				}
			});
			
			// This replaces the listener set a few lines above, since a View keeps a single click
			// listener. A tap on the header text both reports the position and asks the listener
			// to flip the expanded state.
			holder.sectionTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mItemClickListener.itemClicked(position);
					mSectionStateChangeListener.onSectionStateChanged(section,!section.isExpanded);
				}
			});
			
			// The time button opens the same dialog as the toggle, but only for an enabled
			// section.
			holder.remindSectionTime.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (!Utils.isNetworkAvaible(mContext)) {
						Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
						return;
					}
					
					if(!section.enable){
						Utils.showToast(mContext, "没有开启提醒不能设置时间");
						return ;
					}
					
					if (!MyApp.s_isCurrentToyOnline) {
						Utils.showToast(mContext, "机器人不在线，请稍后再试");
						return;
					}
					getSectionTitle(section);
					ShowTimeDialog(holder, position, section);
				}

			});
            break;
        }
        default:
            break;
        }
		
	}
	
    /**
     * Sets section.title from the section name. A name that matches none of the constants leaves
     * the previous title unchanged.
     */
    private void getSectionTitle(Section section) {
    	if(BREAKFAST.equals(section.getName())){
    		section.title = "早饭";
    	}else if(LUNCH.equals(section.getName())){
    		section.title = "午饭";
    	}else if(DINNER.equals(section.getName())){
    		section.title = "晚饭";
    	}else if(GETUP.equals(section.getName())){
    		section.title = "起床";
    	}else if(SLEEP.equals(section.getName())){
    		section.title = "晚睡";
    	}
    	
	}

	/**
	 * Opens a wheel picker that starts at the section's current hour and minute. Confirming writes
	 * the new time back into section.time and sends the settings.
	 */
	protected void ShowTimeDialog(ViewHolder holder,final int position,final Section section) {
    	final Dialog dia = new Dialog(mContext, R.style.dialog);
    	View view = LayoutInflater.from(mContext).inflate(R.layout.habit_remind_time_dialog, null);
    	final CustomTimePicker timePick = (CustomTimePicker) view.findViewById(R.id.habit_timePicker);
    	Button button = (Button) view.findViewById(R.id.time_commit);
    	
    	// A missing time, or one shorter than "HH:mm:ss", is replaced by the section's default so
    	// the split below yields an hour and a minute to parse.
    	if(section.time == null || section.time.length() < 8 ){
    		switch (section.getName()) {
			case BREAKFAST:
				section.time = "07:30:00";
				break;
			case LUNCH:
				section.time = "11:30:00";
				break;
			case DINNER:
				section.time = "17:30:00";
				break;
			case GETUP:
				section.time = "07:15:00";
				break;
			case SLEEP:
				section.time = "20:30:00";
				break;
			}
    	}
    	
    	// Splitting "07:30:00", for example, gives ["07","30","00"], so the wheels start at hour 7
    	// and minute 30.
    	String[] times = section.time.split(":");
    	timePick.initScroll2();
    	timePick.setLeftCurrentItem(Integer.parseInt(times[0]));
    	timePick.setRightCurrentItem(Integer.parseInt(times[1]));
    	timePick.mLeftPicker.addChangingListener(timePick.wheelListener);
    	timePick.mRightPicker.addChangingListener(timePick.wheelListener);
    	button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Marks this dismissal as a confirmation, so the dismiss listener skips its
				// rebind.
				isSendTime = true;
				int hour = timePick.getLeftCurrentItem();
		        int minte = timePick.getRightCurrentItem();
		        // Only hour and minute are taken from the picker. An hour of 7 and a minute of 5
		        // format as "07:05", which is stored as "07:05:00".
		        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		        Date date = new Date();
		        date.setHours(hour);
		        date.setMinutes(minte);
		        String time = format.format(date);
		        section.time = time + ":00";
		        sendHabitTime(position, section, true);
		        dia.dismiss();
		        TempCache.isType = 1;
		        // A confirmed time expands a collapsed section so that its items become visible.
		        if(!section.isExpanded){
		        	mSectionStateChangeListener.onSectionStateChanged(section,true);
		        }
			}
		});
    	dia.setContentView(view);
    	dia.show();
    	dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				// A cancelled dialog rebinds all rows, so a toggle the user just checked is
				// redrawn from section.enable. The flag is cleared after a confirmation so the
				// next dialog starts from false.
				if(isSendTime){
					isSendTime = false;
				}else{
					notifyDataSetChanged();
				}
			}
		});
    }

	/**
	 * Chooses the item's background array by section type and indexes it with item.bgid, so any
	 * bgid outside 0..3 throws.
	 */
	private void onViewbg(ViewHolder holder,int position,HabitRemindInfo item,Section section){
    	if(GETUP.equals(section.getName())){
    		holder.remindBG.setBackgroundResource(getUPonId[item.bgid]);
    	}else if(SLEEP.equals(section.getName())){
    		holder.remindBG.setBackgroundResource(getSleepOnId[item.bgid]);
    	}else{
    		holder.remindBG.setBackgroundResource(onId[item.bgid]);
    	}
    }



	/**
	 * Rebuilds section.label and labelinterval from scratch, then sends them. The position
	 * argument is the header index, so the items sit at position+1 through position+4.
	 */
	protected void sendSectionMsg(int position,Section  section,boolean enable) {
		section.label.clear();
   		section.labelinterval.clear();
   		
		// Items are read only when they are visible and the section is enabled. Otherwise the
		// section is reduced to its single base label with interval 0.
		if(section.isExpanded && section.enable){
			for(int i = position + 1; i < position + 5 ; i++) {
				HabitRemindInfo item = (HabitRemindInfo)mDataArrayList.get(i);
				if(item.isChecked){
					if(GETUP.equals(section.getName())){
						// i - position is the item slot. Slot 1 gets interval 0, and every later
						// slot gets 300, except slot 2 of a meal section, which gets 30.
						switch (i - position) {
						case 1:
							section.label.add("<xg-qc-tx>");
							section.labelinterval.add(0);
							break;
						case 2:
							section.label.add("<xg-cy-tx>");
							section.labelinterval.add(300);
							break;
						case 3:
							section.label.add("<xg-xl-tx>");
							section.labelinterval.add(300);
							break;
						case 4:
							section.label.add("<xg-hs-tx>");
							section.labelinterval.add(300);
							break;
						}
					}else if(SLEEP.equals(section.getName())){
						switch (i - position) {
						case 1:
							section.label.add("<xg-sq-tx>");
							section.labelinterval.add(0);
							break;
						case 2:
							section.label.add("<xg-sy-tx>");
							section.labelinterval.add(300);
							break;
						case 3:
							section.label.add("<xg-ty-tx>");
							section.labelinterval.add(300);
							break;
						case 4:
							section.label.add("<xg-wy-tx>");
							section.labelinterval.add(300);
							break;
						}
					}else{
						switch (i - position) {
						case 1:
							section.label.add("<xg-cf-tx>");
							section.labelinterval.add(0);
							break;
						case 2:
							section.label.add("<xg-xs-tx>");
							section.labelinterval.add(30);
							break;
						case 3:
							section.label.add("<xg-ts-tx>");
							section.labelinterval.add(300);
							break;
						case 4:
							section.label.add("<xg-tl-tx>");
							section.labelinterval.add(300);
							break;
						}
					}
				}
			}
		}else{
			if(GETUP.equals(section.getName())){
				section.label.add("<xg-qc-tx>");
				section.labelinterval.add(0);
			}else if(SLEEP.equals(section.getName())){
				section.label.add("<xg-sq-tx>");
				section.labelinterval.add(0);
			}else{
				section.label.add("<xg-cf-tx>");
				section.labelinterval.add(0);
			}
		}
		sendHabitTime(position, section, enable);
	}
	
	/**
	 * Makes sure a base label is present, fills in a default time, and sends the settings under
	 * the key that matches the section's name.
	 */
	private void sendHabitTime (int position,Section  section,boolean enable){
		// The check looks only for the three base labels. If the list has none, for example when
		// only slots 2 to 4 were checked, it is reset to the base label of this section's type
		// alone.
		if(!section.label.contains("<xg-cf-tx>") && !section.label.contains("<xg-qc-tx>") && !section.label.contains("<xg-sq-tx>")){
   			section.labelinterval.clear();
   			section.label.clear();
   			if(GETUP.equals(section.getName())){
   				section.label.add("<xg-qc-tx>");
   				section.labelinterval.add(0);
			}else if(SLEEP.equals(section.getName())){
				section.label.add("<xg-sq-tx>");
				section.labelinterval.add(0);
			}else{
				section.label.add("<xg-cf-tx>");
				section.labelinterval.add(0);
			}
   		}
		// Stays -1 for an unknown name, so the switch below matches no case and nothing is sent.
		int sectionPostion = -1;
		switch (section.getName()) {
		case BREAKFAST:
			sectionPostion = 0;
			break;
		case LUNCH:
			sectionPostion = 1;
			break;
		case DINNER:
			
			sectionPostion = 2;
			break;
		case GETUP:
			sectionPostion = 3;
			break;
		case SLEEP:
			sectionPostion = 4;
			break;
		}
		
		// Each case repeats the default-time fallback, so a section that was never shown in the
		// dialog still sends a full "HH:mm:ss" time.
		switch (sectionPostion) {
		case 0:
			if(section.time == null || section.time.length() < 8){
        		section.time = "07:30:00";
        	}
			sendHabitMsg("xg.breakfast", section,enable);
			break;
		case 1:
			if(section.time == null || section.time.length() < 8){
        		section.time = "11:30:00";
        	}
			sendHabitMsg("xg.lunch", section,enable);
			break;
		case 2:
			if(section.time == null || section.time.length() < 8){
        		section.time = "17:30:00";
        	}
			sendHabitMsg("xg.dinner", section,enable);
			break;
		case 3:
			if(section.time == null || section.time.length() < 8){
        		section.time = "07:15:00";
        	}
			sendHabitMsg("xg.getup", section,enable);
			break;
		case 4:
			if(section.time == null || section.time.length() < 8){
        		// The sleep fallback matches the "20:30:00" default used by ShowTimeDialog.
        		section.time = "20:30:00";
        	}
			sendHabitMsg("xg.sleep", section,enable);
			break;
		}
	}
	
	/**
	 * Serializes the section into JSON with the fields enable, label, labelinterval, time, title
	 * and a fixed type of 1, then hands it to the TCP service for the current toy.
	 */
	private void sendHabitMsg(String key ,Section  section,boolean enable){
        JSONObject object = new JSONObject();
        try {
			object.put("enable", enable);
			object.put("label", new JSONArray(section.label));
			object.put("labelinterval",new JSONArray(section.labelinterval));
			object.put("time", section.time);
			object.put("title", section.title);
			object.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // The destination comes from the stored toy id for MyApp.s_pid, and the key selects which
        // of the five reminders is being set.
        MyApp.getTcpService().setHabitRemindMsg(Pref.getCurrentToyidWithPid(MyApp.s_pid), key, object);
	}
	
	/**
	 * Used when the section has no title. An enabled section shows its fixed default time, and a
	 * disabled one shows the closed background with empty text.
	 */
	private void updateSectionTimeBg(ViewHolder holder,Section section,int position){
		  if(holder.sectionToggleCb.isChecked()){
			   if(section.isExpanded){
				   // Clears all four items, then restores their checks from section.label, so the
				   // check marks always match the labels that were last built.
				   for(int i = position + 1; i < position + 5 ; i++) {
						HabitRemindInfo item = (HabitRemindInfo)mDataArrayList.get(i);
						item.isChecked = false;
					}
				   setDateOnBg(section, position);
			   }
			   
			   if(BREAKFAST.equals(section.getName())){
	               	holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_morning);
	               	holder.remindSectionTime.setText("07:30");
	            }else if(LUNCH.equals(section.getName())){
	            	holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_nooning);
	               	holder.remindSectionTime.setText("11:30");
	            }else if(DINNER.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_evening);
	               	holder.remindSectionTime.setText("17:30");
	            }else if(GETUP.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_up);
	               	holder.remindSectionTime.setText("07:15");
	            } else if(SLEEP.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_sleep);
	               	holder.remindSectionTime.setText("08:30");
	            }
	      }else{
	    	 if(BREAKFAST.equals(section.getName())){
				holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_morning_close);
	                holder.remindSectionTime.setText("");
	            }else if(LUNCH.equals(section.getName())){
	            	holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_nooning_close);
	                holder.remindSectionTime.setText("");
	            }else if(DINNER.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_evening_close);
	                holder.remindSectionTime.setText("");
	            }else if(GETUP.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_getup_close);
	                holder.remindSectionTime.setText("");
	            }else if(SLEEP.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_sleep_close);
	                holder.remindSectionTime.setText("");
	            }
	      }
	}
	
	/**
	 * Does the reverse of the mapping in sendSectionMsg. Each label marks the item at its slot
	 * offset from the header, for example "<xg-ts-tx>" marks position + 3. Labels that are not
	 * listed are ignored.
	 */
	private void setDateOnBg(Section section,int position){
		for (String label : section.label) {
			switch (label) {
			case "<xg-cf-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 1)).isChecked = true;
				break;
			case "<xg-xs-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 2)).isChecked = true;
				break;
			case "<xg-ts-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 3)).isChecked = true;
				break;
			case "<xg-tl-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 4)).isChecked = true;
				break;
			case "<xg-qc-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 1)).isChecked = true;
				break;
			case "<xg-cy-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 2)).isChecked = true;
				break;
			case "<xg-xl-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 3)).isChecked = true;
				break;
			case "<xg-hs-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 4)).isChecked = true;
				break;
			case "<xg-sq-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 1)).isChecked = true;
				break;
			case "<xg-sy-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 2)).isChecked = true;
				break;
			case "<xg-ty-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 3)).isChecked = true;
				break;
			case "<xg-wy-tx>":
				((HabitRemindInfo)mDataArrayList.get(position + 4)).isChecked = true;
				break;
			}
		}
	}
	
	/**
	 * Same as the overload above, except the enabled state shows the section's stored time,
	 * already cut to "HH:mm" by the caller.
	 */
	private void updateSectionTimeBg(ViewHolder holder,Section section,String time,int position){
		 // Logs the section name and enabled flag on every bind of a section that has a title.
		 Log.e("test", "updateSectionTimeBg -- >"+section.getName() + "section.enable -- >"+section.enable);
		  if(holder.sectionToggleCb.isChecked()){
			   if(section.isExpanded){
				   for(int i = position + 1; i < position + 5 ; i++) {
						HabitRemindInfo item = (HabitRemindInfo)mDataArrayList.get(i);
						item.isChecked = false;
					}
				   setDateOnBg(section, position);
			   }
			   
			   if(BREAKFAST.equals(section.getName())){
	                holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_morning);
	                holder.remindSectionTime.setText(time);
	            }else if(LUNCH.equals(section.getName())){
	            	holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_nooning);
	                holder.remindSectionTime.setText(time);
	            }else if(DINNER.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_evening);
	                holder.remindSectionTime.setText(time);
	            }else if(GETUP.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_up);
	                holder.remindSectionTime.setText(time);
	            }else if(SLEEP.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_sleep);
	                holder.remindSectionTime.setText(time);
	            }
	      }else{
	    	 if(BREAKFAST.equals(section.getName())){
				holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_morning_close);
	                holder.remindSectionTime.setText("");
	            }else if(LUNCH.equals(section.getName())){
	            	holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_nooning_close);
	                holder.remindSectionTime.setText("");
	            }else if(DINNER.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_evening_close);
	                holder.remindSectionTime.setText("");
	            }else if(GETUP.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_getup_close);
	                holder.remindSectionTime.setText("");
	            }else if(SLEEP.equals(section.getName())){
					holder.remindSectionTime.setBackgroundResource(R.drawable.habit_remind_sleep_close);
	                holder.remindSectionTime.setText("");
	            }
	      }
	}
	
	/**
	 * Builds the command tag from the section type and slot, "<xg-" + code + "-" + key + ">". A
	 * slot outside 1 to 4 sends nothing.
	 */
	private void sendOrder(HabitRemindInfo item,ViewHolder holder,String key,int position,Section section) {
		if(GETUP.equals(section.getName())){
			switch (position - item.position) {
			case 1:
				sendCmd("<xg-qc-"+key+">",key);
				break;
			case 2:
				sendCmd("<xg-cy-"+key+">",key);
				break;
			case 3:
				sendCmd("<xg-xl-"+key+">",key);
				break;
			case 4:
				sendCmd("<xg-hs-"+key+">",key);
				break;
			}
		}else if(SLEEP.equals(section.getName())){
			switch (position - item.position) {
			case 1:
				sendCmd("<xg-sq-"+key+">",key);
				break;
			case 2:
				sendCmd("<xg-sy-"+key+">",key);
				break;
			case 3:
				sendCmd("<xg-ty-"+key+">",key);
				break;
			case 4:
				sendCmd("<xg-wy-"+key+">",key);
				break;
			}
		}else{
			switch (position - item.position) {
			case 1:
				sendCmd("<xg-cf-"+key+">",key);
				break;
			case 2:
				sendCmd("<xg-xs-"+key+">",key);
				break;
			case 3:
				sendCmd("<xg-ts-"+key+">",key);
				break;
			case 4:
				sendCmd("<xg-tl-"+key+">",key);
				break;
			}
		}
	}
	
	/**
	 * Sends a "habit_reminding" control command carrying the tag and the key to the current toy
	 * through the shared bridge instance.
	 */
	private void sendCmd(String cmd,String key) {
        TcpServiceBridge.instance().sendControlCmdTag(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid),
        		"habit_reminding", cmd, key);
    }
	@Override
	public int getItemCount() {
		return mDataArrayList.size();
	}
	
	/**
	 * One holder class serves both layouts. Only the views of its own type are looked up, so the
	 * others stay null and must not be used on that kind of row.
	 */
	protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemTextView,sectionTextView;
        CheckBox sectionToggleCb;
        Button remindTX,remindBY,remindSectionTime;
        ImageView remindisCheck;
        RelativeLayout remindBG;
        int viewType;
        View view;
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            view = itemView ;
            if(viewType == VIEW_TYPE_ITEM){
            	remindBG = (RelativeLayout) itemView.findViewById(R.id.remind_bg);
            	remindTX = (Button) itemView.findViewById(R.id.habit_remind_tx_btn);
            	remindBY = (Button) itemView.findViewById(R.id.habit_remind_by_btn);
            	remindisCheck = (ImageView) itemView.findViewById(R.id.habit_remind_ischeck);
            }else{
            	sectionTextView = (TextView) itemView.findViewById(R.id.text_section);
                sectionToggleCb = (CheckBox) itemView.findViewById(R.id.section_cb);
                remindSectionTime = (Button) itemView.findViewById(R.id.section_time);
            }
         }
    }
}
