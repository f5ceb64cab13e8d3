/*
 * Shows a parent the paged history of a toy's entertainment records in a grid, filtered by a
 * category picked from a popup list. Pages of 12 come from the server through
 * requestRecentActions, both when the user scrolls to the bottom and when they pick a category.
 * The page, isLastPage, isLoading, requestId and currentCateTwo fields are shared by the scroll
 * listener, the popup and the response callbacks. A category change resets the paging state and
 * clears mList before it requests page 1. Each response switches the layout between loading, grid,
 * empty and no-network views.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyGridViewAdapter;
import com.mitenia.parentclient.adapter.RecreationCategoryTwoAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecActivity extends SubscriberActivity {

    private AnimationDrawable animationDrawableLoading;
    private LinearLayout loading;
    private LinearLayout noNet;
    /**
     * Index into arrays of the selected category; it starts at 0, which the empty-state text and
     * the popup treat as the "全部" (all) entry.
     */
    private int currentCateTwo;
    private ImageView categoryBtn;
    /**
     * Category labels shown in the popup; which string array is used depends on the robot model
     * checked by isM8Robot.
     */
    private String[] arrays;
    private PopupWindow popw;
    private TextView categroyTv;
    /**
     * Set when a category is picked, so the next successful response scrolls the grid back to the
     * top once and then clears it.
     */
    private boolean isPop;
    private GridView gridView;
    private MyGridViewAdapter adapter;
    private List<RecentAction> mList;
    /**
     * Last page number requested; it starts at 1, the scroll listener increments it, and a failed
     * request rolls it back.
     */
    private int page = 1;
    private List<RecentAction> list;//网路请求中得到的图文数据
    private boolean isLastPage;//网路请求中得到的数据是否是最后一页
    /**
     * True while a request is in flight; the scroll listener checks it so the same page is not
     * requested twice.
     */
    private boolean isLoading;
    /**
     * Counter bumped by every request; each callback compares it with its own captured id and
     * drops the result if a newer request has started since.
     */
    private int requestId;
    private TextView closeTv;
    private RelativeLayout top;
    private TextView tv_up;
    private TextView tv_down;
    private Button btn_dian;
    private RelativeLayout emptyView;

    @SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.study_activity);
        TextView titleTv = (TextView) findViewById(R.id.chat_toy_name);
        titleTv.setText("娱乐记录");

        registerQuitActivityReceiver();
        mList = new ArrayList<RecentAction>();
        // 获取控件
        gridView = (GridView) findViewById(R.id.gridview);
        // 创建适配器对象
        adapter = new MyGridViewAdapter(this, 0, mList, gridView, this, "recreation");
        // The first page is requested with the "*" wildcard, which is the same value the "全部"
        // entry maps to in the scroll listener and the popup.
        requestRecentActions(page, "*");
        gridView.setAdapter(adapter);
        if(isM8Robot()){
        	arrays= getResources().getStringArray(R.array.m8_history_rec);
        }else{
        	arrays= getResources().getStringArray(R.array.history_rec);
        }

		top = (RelativeLayout) findViewById(R.id.top_rl);

		//设置滚动到底部监听
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped and the last item of mList is
                // visible; for example, with 12 items loaded and position 11 on screen, page 2 is
                // requested.
                if (scrollState == SCROLL_STATE_IDLE//停止滑动
                        && gridView.getLastVisiblePosition() == mList.size() - 1) {
                    if (!isLastPage && !isLoading) {
                        // The label "全部" is sent as the wildcard "*", and any other label is sent
                        // as the subcategory itself.
                        String type = "全部".equals(arrays[currentCateTwo]) ? "*" : arrays[currentCateTwo];
                        requestRecentActions(++page, type);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        categoryBtn = (ImageView) findViewById(R.id.history_category_fenlei);
        //分类点击监听事件
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showCatePopup(top);
                closeTv.setText("收起");
            }
        });

        categroyTv = (TextView) findViewById(R.id.history_categroy_tv);
        closeTv = (TextView) findViewById(R.id.history_category_shouqi_tv);

        //在数据未返回之前 展示网络请求加载动画
    	loading = (LinearLayout) findViewById(R.id.loading);
    	ImageView load = (ImageView)findViewById(R.id.loading_bg);
    	animationDrawableLoading = (AnimationDrawable) load.getBackground();
    	//无记录时的提示控件
    	tv_up = (TextView) findViewById(R.id.tv_rec_bg_up);
    	tv_down = (TextView) findViewById(R.id.tv_rec_bg_down);
    	btn_dian = (Button) findViewById(R.id.btn_rec_bg_dian);
    	//要填充的没有网络的布局
    	noNet = (LinearLayout) findViewById(R.id.no_net_bg);
    	//空的布局提示图片
    	emptyView = (RelativeLayout) findViewById(R.id.list_emptyview);
    	// The grid stays hidden behind the loading animation until the first response or error
    	// callback changes the views.
    	loading.setVisibility(View.VISIBLE);
		animationDrawableLoading.start();
		gridView.setVisibility(View.GONE);
	}
    private boolean isM8Robot() {
        // The robot model is looked up from the current toy id stored in preferences for
        // MyApp.s_pid.
        return RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(this,MyApp.s_pid)) == RobotModel.M8;
    }

    /**
     * Closes this screen when either of the two quit broadcasts registered below arrives.
     */
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RecActivity.this.finish();
        }
    };

    private void registerQuitActivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quit_activity_main");
        intentFilter.addAction("quit_activity_notlogin");
        // The receiver is registered in onCreate and unregistered in onDestroy, so the two calls
        // have to stay paired.
        intentFilter.setPriority(1);
        registerReceiver(mBroadcastReceiverQuitActivity, intentFilter);
    }

    /**
     * 创建分类弹框
     * @param view
     */
    private void showCatePopup(View view){
    	//如果PopupWindow已经被显示，先关闭
    	if(popw!=null&&popw.isShowing()){
    		popw.dismiss();
    	}
        //创建分类Pop
        View contentView = LayoutInflater.from(getApplicationContext()).inflate (
                R.layout.history_show_pop, null);

        ListView content = (ListView) contentView.findViewById(R.id.cate_lv);
        List<String> tempList = new ArrayList<String>();
        for(int i= 0; i < arrays.length; i++){
			tempList.add(arrays[i]);
		}
		RecreationCategoryTwoAdapter adapter = new RecreationCategoryTwoAdapter(this,tempList,currentCateTwo,true);
        content.setAdapter(adapter);
        //每个item点击监听事件
        content.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    	// Picking a category hides the grid and the no-network view and shows the
                    	// loading animation until the new first page arrives.
                    	loading.setVisibility(View.VISIBLE);
		        		animationDrawableLoading.start();
		        		gridView.setVisibility(View.GONE);
		        		noNet.setVisibility(View.GONE);
                    	
                    	isPop = true;
                    	// Clearing mList and resetting isLastPage and page makes the new category
                    	// start from page 1 with nothing left over from the previous one.
                    	mList.clear();
                    	isLastPage = false;
                    	page = 1;
                    	String type = "全部".equals(arrays[position])?"*":arrays[position];
                        requestRecentActions(page,type);
                    	// The category index is stored before any response is handled, so the
                    	// empty-state text and later scroll loads use the new category.
                    	currentCateTwo = position;
                		popw.dismiss();
                		if (currentCateTwo == 0)
                			categroyTv.setText("全部");
                		else
                			categroyTv.setText(arrays[currentCateTwo]);
                    }
                }
        );

        popw= new PopupWindow(contentView, LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        popw.setFocusable(true);
        popw.setOutsideTouchable(true);
        popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //背景为透明
        popw.setBackgroundDrawable(new BitmapDrawable());
        popw.showAsDropDown(view, 0, 0);
        
        popw.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				closeTv.setText("分类");
			}
		});
        //点击方块外的布局时popupwindow关闭掉
        contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                content.getGlobalVisibleRect(rect);
                if (!rect.contains(x, y)) {
                	if(popw.isShowing()){
                		popw.dismiss();
                	}
                }

				// Returning false leaves the touch unconsumed, so the event is still passed on to
				// the views.
				return false;
			}
		});
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }
    /**
     * Requests one page of 12 entertainment records for the current toy. Each result of the
     * latest request is appended to mList.
     */
    public void requestRecentActions(final int page,final String cate) {
        MyApp myApp = (MyApp) getApplication();
        // Capturing the incremented id lets both callbacks below tell whether they belong to the
        // newest request.
        final int id = ++requestId;
        isLoading = true;
        String url = "http://robot.service.example:8031/action2" +
                "?tid=" + Pref.getCurrentToyidWithPid(this,MyApp.s_pid) +
                "&cate=" + URLEncoder.encode("娱乐") +
                "&subcate=" + URLEncoder.encode(cate)+
                "&page=" + page+"&pagesize=12";
        myApp.httpGetJSON(url,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	// A stale response (say id 2 while requestId is now 3 after a category switch) is
            	// ignored before it can touch mList or isLoading.
            	if (id != requestId) {
            		return;
            	}
            	isLoading = false;

            	// On a null response isLoading is still cleared, but the views are left as they
            	// were.
            	if(response == null){
            		return;
            	}
                noNet.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
		   		animationDrawableLoading.stop();
		   		gridView.setVisibility(View.VISIBLE);
                // The parsed page is stored in the list field, which updateEmptryUI reads to
                // decide whether to show the empty-state prompt.
                list = RecentAction.parseJsonStrForType(response, "video",String.valueOf(cate));
                if (list.size() != 0) {
                    mList.addAll(list);
                } else {
                    // An empty page stops further scroll loads until a category change resets
                    // isLastPage.
                    isLastPage = true;
                }
                // With no records at all the grid is hidden and the category-specific empty prompt
                // is shown instead.
                if(mList.size()==0){
                	emptyView.setVisibility(View.VISIBLE);
                	updateEmptryUI(currentCateTwo);
                	gridView.setVisibility(View.GONE);
                }else{
                	emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                if(isPop){
                	isPop = false;
                	gridView.smoothScrollToPositionFromTop(0, 0,0);
                }
            }
        },new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (id != requestId) {
					return;
				}
				isLoading = false;
				// Rolling page back means the next scroll retries the page that failed; if page 3
				// fails, page becomes 2, and the next ++page asks for 3 again.
				RecActivity.this.page = page - 1;
				// With the network up, the error only ends the loading state; with no network, the
				// no-network layout is shown and the grid is left as it is.
				if(Utils.isNetworkAvaible(RecActivity.this)){
	        		loading.setVisibility(View.GONE);
			   		animationDrawableLoading.stop();
			   		gridView.setVisibility(View.VISIBLE);
	        	}else{
			   		loading.setVisibility(View.GONE);
			   		noNet.setVisibility(View.VISIBLE);
			   		animationDrawableLoading.stop();
	        	}
			}
		});
    }

	private void updateEmptryUI(int index) {
		// The prompt is set up only when the last page parsed was empty or no page has been parsed
		// yet.
		if ((list == null || list.size() == 0)) {
			btn_dian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(RecActivity.this, MainActivityNew.class);       			
					// The button opens the main screen with fragment_index 3.
					intent.putExtra("fragment_index", 3);
					startActivity(intent);
				}
			});
			btn_dian.setBackgroundResource(R.drawable.icon_qudianbokankan);
			btn_dian.setVisibility(View.VISIBLE);
			// The index matches the position in arrays; any index above 8 leaves both texts
			// unchanged but still shows the button.
			switch (index) {
			case 0:
				tv_up.setText("最近没有小主人记录哦，");
				tv_down.setText("快来给小主人点首儿歌吧!");
				break;
			case 1:
				tv_up.setText("最近没有小主人学儿歌记录哦，");
				tv_down.setText("快来给小主人点首儿歌吧!");
				break;
			case 2:
				tv_up.setText("最近没有小主人听故事记录哦，");
				tv_down.setText("快来给小主人点段故事吧!");
				break;
			case 3:
				tv_up.setText("最近没有小主人学国学记录哦，");
				tv_down.setText("快来给小主人点个国学吧!");
				break;
			case 4:
				tv_up.setText("最近没有小主人学知识记录哦，");
				tv_down.setText("快来给小主人点首知识吧!");
				break;
			case 5:
				tv_up.setText("最近没有小主人听音乐记录哦，");
				tv_down.setText("快来给小主人点首歌曲吧!");
				break;
			case 6:
				// For categories 6, 7 and 8 the prompt button is hidden, so only the two lines of
				// text show.
				btn_dian.setVisibility(View.GONE);
				tv_up.setText("最近没有小主人推送记录哦，");
				tv_down.setText("快来给小主人推送文件吧!");
				break;
			case 7:
				btn_dian.setVisibility(View.GONE);
				tv_up.setText("最近没有小主人看动画片记录哦，");
				tv_down.setText("快来给小主人点部动画片吧!");
				break;
			case 8:
				btn_dian.setVisibility(View.GONE);
				tv_up.setText("最近没有小主人听蔬菜妈妈记录哦，");
				tv_down.setText("快来给小主人点首蔬菜妈妈讲的故事吧!");
				break;
			}

		}
	}
}
