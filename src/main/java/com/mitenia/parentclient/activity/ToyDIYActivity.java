/*
 * Shows a robot customization screen made of a grid of icons supplied by the presenter, a name
 * label, and a dialog for choosing the robot's gender. On create it asks the robot for its current
 * gender over the TCP bridge. The feedback event fills currentRobotGender and, when the dialog
 * view exists, checks the matching radio button. Confirming the dialog sends a set command with
 * the choice held in pendingGender. Only a successful reply copies it into currentRobotGender and
 * then syncs it through modifyMachineGender, which is retried once on failure.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.presenter.ToyDIYActivityPresenter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ModifyMachineName;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.TcpServiceBridge;

public class ToyDIYActivity extends SubscriberActivity{
	
	private String TAG = ToyDIYActivity.class.getName();
	private ToyDIYActivityPresenter presenter;
	/**
	 * 机器人图标数据
	 */
	private int[] icon;

	private TextView diyName;
	private GridView gridView;
	
	private FrameLayout viewstub;
	private MyAdapter adapter;

	//设置对话框
    private Dialog mDialog;

    private View mDialogView;
    
    //当前性别
    private int currentRobotGender = -1;

    /**
     * Gender picked in the dialog: 1 for boy, 0 for girl, -1 for none; check() refuses to submit
     * while it is -1.
     */
    private int selectedGender = -1;

    //已发送、等待机器人确认的性别
    private int pendingGender = -1;
    
    /**
     * Counts consecutive failed ModifyMachineName replies and is reset to 0 by any success.
     */
    private short modifyNameErrorCount = 0;//同步性别失败的次数，失败超过1次就提示同步失败
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toy_diy_activity);
        StatusBarUtil.darkMode(this, false,getResources().getColor(R.color.tran_white), 0);

		presenter=new ToyDIYActivityPresenter(getCurrentActivity());
		// The length of this array sets the grid's item count, so the positions handled in the
		// click switch below come from it.
		icon=presenter.getGenderDrawable();
		// Kept in TempCache so that onStart reads the name on every start; it is null when the
		// intent has no such extra.
		TempCache.mToyName = this.getIntent().getStringExtra("toyName");

        diyName = (TextView) findViewById(R.id.toy_diy_name);
        gridView = (GridView) findViewById(R.id.gridview);
        viewstub = (FrameLayout) findViewById(R.id.statusBarTintView);
        viewstub.addView(StatusBarUtil.initStatusbarTintView(this));
        // 设置GridView的适配器
        adapter = new MyAdapter();
        gridView.setAdapter(adapter);
        registerQuitActivityReceiver();
		// 为GridView设置监听器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// On the J3 model, position 0 opens name editing, 1 opens the gender dialog and 2
				// only shows a placeholder toast; other models have no gender entry, so their
				// position 1 is the placeholder.
				if (presenter.isJ3model()) {
					switch (position) {
						case 0://会说话的名字
							startActivity(new Intent(ToyDIYActivity.this, ToyDIYNameActivity.class));
							break;
						case 1://机器人的性别
							showGenderDialog();
							break;
						case 2:
							Utils.showToast(ToyDIYActivity.this, "稍后推出，敬请期待...");

							break;
					}
				}else {
					switch (position) {
						case 0://会说话的名字
							startActivity(new Intent(ToyDIYActivity.this, ToyDIYNameActivity.class));
							break;
						case 1:
							Utils.showToast(ToyDIYActivity.this, "稍后推出，敬请期待...");

							break;
					}
				}
			}
		});

        // Requested at creation so the gender is usually known before the dialog opens; the reply
        // is handled in onEventMainThread.
        sendCmdToyGender("get_robot_gender", "", "get_robot_gender");
   
	}
	
	private void sendCmdToyGender(String cmd, String value1, String value2)
	{
		// The target toy id is looked up from preferences for the current pid; both callers pass
		// the command name again as value2.
		TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid, 
				Pref.getCurrentToyidWithPid(getCurrentActivity(), MyApp.s_pid), cmd, value1, value2);
	}
	
	/**
	 * Event bus callback on the main thread; mEid 0 means the robot accepted the command.
	 */
	public void onEventMainThread(ParentRecvControlcmdFeedbackEvent event)
	{
		if (event.mCmd.equals("get_robot_gender"))
		{
			if (event.mEid == 0 && !TextUtils.isEmpty(event.mEmsg))
			{
				// mEmsg carries the gender as decimal text, e.g. "1" becomes 1, which is boy.
				currentRobotGender = Integer.parseInt(event.mEmsg);
				setCurrentGenderByCmd();				
			}
		}
		else if (event.mCmd.equals("set_robot_gender"))
		{
			if (event.mEid == 0)
			{
				CToast.showCustomToast(getCurrentActivity(), "设置成功");
				// pendingGender stays -1 until a set command is sent from this screen, so a stray
				// confirmation keeps the previous value.
				if (pendingGender != -1) {
					currentRobotGender = pendingGender;
				}
				// After the robot confirms, the gender is also pushed to the server record, and
				// that result arrives as a ModifyMachineName event.
				TcpServiceBridge.instance().modifyMachineGender(Pref.getCurrentToyidWithPid(MyApp.s_pid), currentRobotGender);
			}
			else
			{
				CToast.showCustomToast(getCurrentActivity(), getString(R.string.toydiy_error));
			}
		}
	}
	
    public void onEventMainThread(ModifyMachineName event) {
    	// Trace: the first failure makes the count 1 and retries once. A second failure in a row
    	// makes it 2, resets it to 0 and shows the sync error. A success at any point resets the
    	// count.
    	if(event.mEid == 0) {
    		modifyNameErrorCount = 0;
    	} else {
    		modifyNameErrorCount ++;
    		if (modifyNameErrorCount <= 1) {
    			TcpServiceBridge.instance().modifyMachineGender(Pref.getCurrentToyidWithPid(MyApp.s_pid), currentRobotGender);
    		} else {
    			modifyNameErrorCount = 0;
                CToast.showCustomToast(getCurrentActivity(),getString(R.string.toydiy_sex_sync_error));
    		}
    	}
    }	
	
	private void setCurrentGenderByCmd() {
		// If the reply arrives before the dialog was ever opened, there is nothing to update;
		// showGenderDialog calls this itself after inflating.
		if (mDialogView == null) {
			return;
		}
		
		RadioButton rdBtnBoy = (RadioButton)mDialogView.findViewById(R.id.rdBtn_gender_boy);
		RadioButton rdBtnGirl = (RadioButton)mDialogView.findViewById(R.id.rdBtn_gender_girl);
		
		// Gender 0 checks girl and 1 checks boy, and anything else clears both. selectedGender
		// mirrors it, so pressing OK on an unchanged choice sends nothing.
		if (currentRobotGender == 0) {
			selectedGender = 0;
			rdBtnBoy.setChecked(false);
			rdBtnGirl.setChecked(true);
		}
		else if (currentRobotGender == 1) {
			selectedGender = 1;
			rdBtnBoy.setChecked(true);
			rdBtnGirl.setChecked(false);
		}
		else {
			selectedGender = -1;
			rdBtnBoy.setChecked(false);
			rdBtnGirl.setChecked(false);
		}
	}

    private void showGenderDialog() {
        // The view is inflated again on each open, so its radio state is always rebuilt from
        // currentRobotGender.
        if (mDialog != null && mDialog.isShowing())
            return;

        mDialogView = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.view_dialog_diy_gender, null);
         
        RadioGroup rdGoup =(RadioGroup) mDialogView.findViewById(R.id.rdGoup_gender);
        // Runs before the change listener is attached, so these initial checks set selectedGender
        // directly instead of through the listener.
        setCurrentGenderByCmd();
        
        rdGoup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Other ids, such as -1 when the group is cleared, leave selectedGender unchanged.
				switch (checkedId) {
				case R.id.rdBtn_gender_boy:
					selectedGender = 1;
					break;
				case R.id.rdBtn_gender_girl:
					selectedGender = 0;
					break;
				default:
					break;
				}
			}        	
        });
         
        Button ok = (Button) mDialogView.findViewById(R.id.btn_ok);

        mDialog = new Dialog(getCurrentActivity(), R.style.dialog);
        mDialog.setContentView(mDialogView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {          
                if (check()) {
                	// A command is sent only when the choice differs from the robot's known
                	// gender; currentRobotGender is updated only after the robot confirms the set.
                	if (currentRobotGender != selectedGender) {
                		pendingGender = selectedGender; 
                		sendCmdToyGender("set_robot_gender", String.valueOf(pendingGender), "set_robot_gender");
                	}
                }
                // The dialog closes whether or not check() passed; a failed check only leaves its
                // toast behind.
                mDialog.dismiss();
            }
        }); 
    }
   

	/**
	 * 检测用户是否输入合法
	 *
	 * @return true 可以提交
	 *         false 不可以提交
	 */
	private boolean check() {
		// Checks run in a fixed order: selection, network, robot online, admin. Only the first
		// failing one is reported, e.g. a user with a selection but no network sees the network
		// message even if not an admin.
		if (selectedGender == -1) {
			Utils.showToast(getCurrentActivity(), "请先选择性别");
			return false;
		} else if (!Utils.isNetworkAvaible(getCurrentActivity())) {
			Utils.showToast(getApplicationContext(),getString(R.string.http_network_disconnect));
			return false;
		} else if(!MyApp.s_isCurrentToyOnline) {
			Utils.showToast(getApplicationContext(), "机器人不在线,请稍后再试！");
			return false;
		} else if (!MyApp.s_isAdmin) {
			Utils.showToast(getCurrentActivity(), "您还不是管理员");
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Only the part before the first underscore is shown, e.g. "Lucky_01" displays "Lucky".
		String str = TempCache.mToyName;
		if(str != null && str.length() > 0) {
			String[] strings = str.split("_");
			diyName.setText(strings[0]);		
		} else {
			// Without a stored name, the default label depends on the robot model of the current
			// toy.
			if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(this, MyApp.s_pid)) == RobotModel.M8) {
				diyName.setText("小8");	
			}
			else {
				diyName.setText("小白");	
			}
		}
	}
	
	/**
	 * 注册退出Activity广播接收者
	 */
    private void registerQuitActivityReceiver() {
    	IntentFilter mIntentFilter = new IntentFilter();      	        		
        mIntentFilter.addAction("quit_activity_main");  
        mIntentFilter.addAction("quit_activity_notlogin");  // 未登录      		
        // Priority only affects ordering when the broadcast is sent as an ordered broadcast.
        mIntentFilter.setPriority(1);  
        registerReceiver(mBroadcastReceiverQuitActivity, mIntentFilter);                        
    }   
    
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {                    
        	DLog.p(TAG, "onReceive notifyRefresh");
        	// Either registered action closes this screen.
        	finish();    	
        }
    };

	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
		// never registered would throw.
		unregisterReceiver(mBroadcastReceiverQuitActivity);
		
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}				
		}
	}
	
	
	/**
	 * 自定义适配器
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One grid cell per drawable id from the presenter.
			return icon.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call and convertView is ignored; icon[position]
			// picks the drawable.
			View view = LayoutInflater.from(ToyDIYActivity.this).inflate(R.layout.toy_diy_gridview_item, null);
			// 找view
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

			// 对view进行赋值
			imageView.setImageResource(icon[position]);
			return view;
		}
	}

}
