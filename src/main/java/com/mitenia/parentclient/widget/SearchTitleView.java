/*
 * A compound header that switches between a title bar and a search bar, with two dropdown popups:
 * one for choosing a search category and one for a media filter. initView inflates the layout,
 * wires the click and keyboard handlers, and starts in the title state. setState then switches
 * visibility among the title bar, the search bar and a placeholder view that must be tapped to
 * reveal the search input. A search can be started from the keyboard search action, the Enter key
 * or the search icon, but it reaches onSearchListener only when both the category text and the
 * trimmed query are non-empty. Each popup is built the first time it is shown and reused
 * afterwards, and its adapter keeps the highlighted row.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.Utils;

/**
 * 搜索框和标题，可切换状态
 *
 */

public class SearchTitleView extends LinearLayout implements View.OnClickListener {

    /**
     * Values accepted by setState; any other value matches no case and leaves the view unchanged.
     */
    public static final int STATE_SEARCH = 0;
    public static final int STATE_TITLE = 1;
    public static final int STATE_SIMPLE_TITLE = 2;

    /**
     * Labels listed in the category popup; the chosen label is copied into searchTypeText and
     * later passed to onSearch as queryType.
     */
    public static final String[] SEARCH_CATEGORY_ARRAY = { "全部", "儿歌", "音乐", "故事","国学","知识" };
    public static final String[] FILTER_CATEGORY_ARRAY = { "全部", "视频", "音频" };
    /**
     * Parallel to FILTER_CATEGORY_ARRAY: entry i is the icon for row i while it is unselected, and
     * the next array holds the icon for the selected row, so all three arrays must keep the same
     * length and order.
     */
    public static final int[] FILTER_ICON_DEFAULT_ARRAY = {R.drawable.search_pop_total_icon_d, R.drawable.search_pop_video_icon_d, R.drawable.search_pop_audio_icon_d};
    public static final int[] FILTER_ICON_SELECTED_ARRAY = {R.drawable.search_pop_total_icon_p, R.drawable.search_pop_video_icon_p, R.drawable.search_pop_audio_icon_p};

    Context mContext;
    /** title组件 **/
    View mRoot;
    View titleView;
    ImageView titleFilterIcon;
    TextView simpleTitle;
    ImageView titleSearchIcon;
    View titleIconField;
    View searchIconField;
    View searchTypeTextField;
    /** 搜索组件 **/
    View  searchView;
    ImageView closeIcon;
    ImageView searchIcon;
    EditText searchEdit;
    private TextView cancel;
    /**
     * Placeholder shown in the search state instead of searchView; tapping it swaps the two and
     * opens the keyboard, and the cancel text swaps them back.
     */
    private LinearLayout defaultView;
    TextView searchTypeText;
    ImageView searchTypeArrow;

    /** PopWindow **/
    private PopupWindow searchPopWindow;
    ListView searchPopListView;
    /**
     * Kept as a field, unlike the category adapter, so that refreshFilterPop can reset its
     * highlight; it is null until the filter popup is first shown.
     */
    SearchPopAdapter filterPopAdapter;
    ListView filterPopListView;
    private PopupWindow filterPopWindow;

    /** 输入法 **/
    private InputMethodManager imm;

    /** 用户操作监听 **/
    private onSearchListener mOnSearchListener;
    private onCloseListener mOnCloseListener;
    private onFilterListener mOnFilterListener;


    public SearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    public SearchTitleView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private View initView(){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Used to show and hide the keyboard against searchEdit's window token; hidenInputMethod
        // fetches its own instance instead.
        imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflated with this as the root, so the layout's views are attached directly and mRoot is
        // this view itself.
        mRoot = inflater.inflate(R.layout.search_title_view, this);
        //** title 部分 **//
        titleView = mRoot.findViewById(R.id.title_view);
        titleFilterIcon = (ImageView) mRoot.findViewById(R.id.title_view_filter_icon);
        titleFilterIcon.setOnClickListener(this);
        simpleTitle = (TextView)mRoot.findViewById(R.id.simple_title_text);
        titleSearchIcon = (ImageView)mRoot.findViewById(R.id.title_view_search_icon);
        titleIconField = mRoot.findViewById(R.id.title_search_icon_field);
        titleIconField.setOnClickListener(this);
        searchIconField = mRoot.findViewById(R.id.search_icon_field);
        searchIconField.setOnClickListener(this);
        searchTypeTextField = mRoot.findViewById(R.id.search_type_text_field);
        searchTypeTextField.setOnClickListener(this);

        //** search 部分 **//
        searchView = mRoot.findViewById(R.id.search_view);
        closeIcon = (ImageView) mRoot.findViewById(R.id.search_view_close_icon);
        closeIcon.setOnClickListener(this);
        searchIcon = (ImageView)mRoot.findViewById(R.id.search_view_search_icon);
        searchEdit = (EditText)mRoot.findViewById(R.id.search_view_edittext);
        cancel = (TextView) mRoot.findViewById(R.id.editText_cancel);
        cancel.setOnClickListener(this);
        defaultView = (LinearLayout) mRoot.findViewById(R.id.default_View);
        defaultView.setOnClickListener(this);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        // The keyboard's search action runs the search, keeps focus in the field and then toggles
        // the keyboard through hidenInputMethod; returning true consumes the action.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    searchEdit.requestFocus();
                    hidenInputMethod();
                    return true;
                }
                return false;
            }
        });

        // A hardware Enter on key down follows the same path as the keyboard search action; key up
        // and all other keys return false and are handled normally.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((KeyEvent.KEYCODE_ENTER == keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    startSearch();
                    searchEdit.requestFocus();
                    hidenInputMethod();
                    return true;
                }
                return false;
            }
        });
        searchTypeText = (TextView)mRoot.findViewById(R.id.search_view_text);
        searchTypeArrow = (ImageView) mRoot.findViewById(R.id.search_view_text_arrow);

        // The view starts as the full title with its search icon shown and the keyboard hidden.
        setState(STATE_TITLE);
        return mRoot;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Entering search from the title shows the placeholder state and then toggles the
            // keyboard; searchEdit itself stays hidden until defaultView is tapped.
            case R.id.title_search_icon_field:
                setState(STATE_SEARCH);
                searchEdit.performClick();
                hidenInputMethod();
                break;
            // With whitespace-only text the bar does not collapse, because this emptiness test is
            // not trimmed, and startSearch then drops the blank query.
            case R.id.search_icon_field:
                //点击图标一:关闭键盘，此刻若有内容则搜索，否则折叠搜索框
                if(TextUtils.isEmpty(searchEdit.getText().toString())){
                    //无内容则折叠
                    setState(STATE_TITLE);
                    if (mOnCloseListener!= null){
                        mOnCloseListener.onClose();
                    }
                }else {
                    startSearch();
                }
                // Focus is requested again and the keyboard toggled whether the bar collapsed or a
                // search ran.
                searchEdit.requestFocus();
                hidenInputMethod();
                break;

            case R.id.search_view_close_icon:
                // Only clears the text; the bar and the keyboard are left as they are.
                searchEdit.getText().clear();
                break;

            case R.id.title_view_filter_icon:
                showFilterPopWindow();
                break;

            case R.id.search_type_text_field:
                // The arrow turns up here and is turned back down by the popup's dismiss listener,
                // whichever way the popup closes.
                showSearchPopWindow();
                searchTypeArrow.setImageResource(R.drawable.ondemand_title_arrow_up);
                break;

            case R.id.default_View:
                searchView.setVisibility(VISIBLE);
                defaultView.setVisibility(GONE);
                searchEdit.requestFocus();
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the
                // cancel case does with hideSoftInputFromWindow.
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
                break;

            case R.id.editText_cancel:
                // Cancel clears the query and returns to the placeholder but stays in the search
                // state; the title bar is not restored here.
                searchEdit.getText().clear();
                searchView.setVisibility(GONE);
                defaultView.setVisibility(VISIBLE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                break;

        }
    }

    /**
     * Callers switch modes here; the search state does not hide the keyboard, while both title
     * states hide it through searchEdit's window token.
     */
    public void setState(int state) {
        switch (state){
            case STATE_SEARCH:
                //隐藏title布局
                titleView.setVisibility(GONE);
                // The real input stays hidden; the user reaches it by tapping defaultView.
                searchView.setVisibility(GONE);
                defaultView.setVisibility(VISIBLE);
                searchEdit.requestFocus();
                break;
            case STATE_TITLE:
                searchView.setVisibility(GONE);
                titleIconField.setVisibility(View.VISIBLE);
                titleSearchIcon.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // Dismissed only if it was ever created, since the popup is built on first show.
                if (searchPopWindow != null){
                    searchPopWindow.dismiss();
                }
                defaultView.setVisibility(GONE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                break;
            // Same as the title state but without the search entry icon, so search cannot be
            // opened from the header; the category popup is not dismissed here.
            case STATE_SIMPLE_TITLE:
                searchView.setVisibility(GONE);
                titleIconField.setVisibility(View.GONE);
                titleSearchIcon.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                defaultView.setVisibility(GONE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                break;
        }
    }

    /**
     * Shows or hides the filter entry in the title bar; the filter popup itself is not affected.
     */
    public void setFilterVisible(boolean visiblity){
        titleFilterIcon.setVisibility(visiblity ? View.VISIBLE : View.GONE);
    }


    //*-------------------------- PopWindow ----------------------------**//
    private void initSearchPopWindow(){
        // Built on first show only; tapping a row moves the highlight, writes the label into
        // searchTypeText and closes the popup, without starting a search.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ondemand_search_pop_layout, null);
        searchPopListView = (ListView)view.findViewById(R.id.ondemand_search_pop_list);
        SearchPopAdapter adapter = new SearchPopAdapter(false, SEARCH_CATEGORY_ARRAY);
        searchPopListView.setAdapter(adapter);
        searchPopWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                adapter.selectedPositon = position;
                adapter.notifyDataSetChanged();
                searchTypeText.setText(SEARCH_CATEGORY_ARRAY[position]);
                searchPopWindow.dismiss();

            }
        });
        // Restores the down arrow set by the click handler however the popup closes, including a
        // tap outside it.
        searchPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                searchTypeArrow.setImageResource(R.drawable.ondemand_title_arrow_down);
            }
        });

        //设置Popup的背景
        searchPopWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置Popup能够被点击
        searchPopWindow.setTouchable(true);

        //设置Popup能够获取到焦点,然后就可以设置按键点击事件
        searchPopWindow.setFocusable(true);

        //设置Popup外部可点击,在外部点击之后可以响应点击事件
        searchPopWindow.setOutsideTouchable(true);

        searchPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initFilterPopWindow(){
        // Mirrors the category popup but shows icons, and tapping a row reports its label to
        // onFilterListener before the highlight moves.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ondemand_search_pop_layout, null);
        filterPopListView = (ListView)view.findViewById(R.id.ondemand_search_pop_list);
        filterPopAdapter = new SearchPopAdapter(true, FILTER_CATEGORY_ARRAY);
        filterPopListView.setAdapter(filterPopAdapter);
        filterPopWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        filterPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mOnFilterListener != null){
                    // Fires even when the row already selected is chosen again.
                    mOnFilterListener.onFilter(FILTER_CATEGORY_ARRAY[position]);
                }
                filterPopAdapter.selectedPositon = position;
                filterPopAdapter.notifyDataSetChanged();
                filterPopWindow.dismiss();
            }
        });
        //设置Popup的背景
        filterPopWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置Popup能够被点击
        filterPopWindow.setTouchable(true);

        //设置Popup能够获取到焦点,然后就可以设置按键点击事件
        filterPopWindow.setFocusable(true);

        //设置Popup外部可点击,在外部点击之后可以响应点击事件
        filterPopWindow.setOutsideTouchable(true);

        filterPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    public void showSearchPopWindow(){
        // After the first call the same window and list are reused, so the selected row stays the
        // same between showings.
        if (searchPopListView == null || searchPopWindow == null){
            initSearchPopWindow();
        }
        // Sizes the list to fit every row, 120dp wide and rows times POP_LIST_ITEM_HEIGHT high,
        // e.g. 6 × 40 = 240dp for categories; Utils.dip2px converts both to pixels.
        searchPopListView.setLayoutParams(new LayoutParams(Utils.dip2px(getContext(), 120), Utils.dip2px(getContext(), SEARCH_CATEGORY_ARRAY.length * SearchPopAdapter.POP_LIST_ITEM_HEIGHT)));
        // Anchored below this whole view and shifted 30 pixels to the right.
        searchPopWindow.showAsDropDown(this, 30,0);
    }
    public void showFilterPopWindow(){
        if (filterPopListView == null || filterPopWindow == null){
            initFilterPopWindow();
        }
        filterPopListView.setLayoutParams(new LayoutParams(Utils.dip2px(getContext(), 120), Utils.dip2px(getContext(), FILTER_CATEGORY_ARRAY.length * SearchPopAdapter.POP_LIST_ITEM_HEIGHT)));
        // Same sizing as the category popup: 3 × 40 = 120dp high for the three filter rows.
        filterPopWindow.showAsDropDown(this, 30,0);
    }

    /**
     * Moves the filter highlight back to the first row without calling onFilterListener; does
     * nothing if the filter popup has never been shown.
     */
    public void refreshFilterPop(){
        if (filterPopAdapter != null){
            filterPopAdapter.selectedPositon = 0;
            filterPopAdapter.notifyDataSetChanged();
        }
    }



    public void setTitle(String title){
        simpleTitle.setText(title);
    }
    public void setTypeText(String text){
        searchTypeText.setText(text);
    }

    /**
     * The trimmed category label, which startSearch passes on as queryType.
     */
    public String getTypeText(){
        return searchTypeText.getText().toString().trim();
    }
    public String getSearchContentText(){
        return  searchEdit.getText().toString().trim();
    }

    /**
     * Does nothing when either the category or the trimmed query is empty; for example, a query of
     * only spaces trims to empty and is not sent.
     */
    private void startSearch(){
        String typeTxt = getTypeText();
        String searchContentText = getSearchContentText();
        if (TextUtils.isEmpty(typeTxt) || TextUtils.isEmpty(searchContentText)){
            return;
        }
        if (mOnSearchListener != null){
            mOnSearchListener.onSearch(typeTxt, searchContentText);
        }
    }

    /**
     * Checks the raw text without trimming, so whitespace-only input counts as non-empty here,
     * unlike in startSearch.
     */
    public boolean isEditTextEmpty(){
        return TextUtils.isEmpty(searchEdit.getText().toString());
    }

    public void clearSearchContent(){
        searchEdit.getText().clear();
    }


    public void setOnSearchListener(onSearchListener l){
        mOnSearchListener = l;
    }
    public void setOnCloseListener(onCloseListener l){
        mOnCloseListener = l;
    }

    public void setOnFilterListener(onFilterListener l){ mOnFilterListener = l;}

    /**
     * HIDE_NOT_ALWAYS makes the hide half of the toggle skip a keyboard that was forced open, such
     * as by the SHOW_FORCED call in onClick.
     */
    public void hidenInputMethod(){
        //切换软键盘，有就隐藏,无就显示
        InputMethodManager imm =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Receives the trimmed category label and the trimmed query, and is called only when both are
     * non-empty.
     */
    public interface onSearchListener{
        void onSearch(String queryType, String queryWord);
    }

    /**
     * Called when the search icon is tapped with an empty field, after the view has already
     * returned to the title state.
     */
    public interface onCloseListener{
        void onClose();
    }

    /**
     * Receives the chosen FILTER_CATEGORY_ARRAY label each time a filter row is tapped.
     */
    public interface onFilterListener{
        void onFilter(String queryType);
    }


    /**
     * Shared by both popups: in filter mode each row shows an icon indexed by position, so it must
     * not be given an array longer than the icon arrays; in the other mode the icon is hidden.
     */
    public class SearchPopAdapter extends BaseAdapter {
        /**
         * Row height in dp, which the show methods use to size each list.
         */
        public static final int POP_LIST_ITEM_HEIGHT = 40;

        boolean isFilterMode;
        String[] itemArray;
        /**
         * Index of the highlighted row, written directly by the click listeners and by
         * refreshFilterPop; it starts at 0, so the first row is highlighted before any choice.
         */
        int selectedPositon;

        public SearchPopAdapter(boolean isFilterMode, String[] titleArray){
            this.isFilterMode = isFilterMode;
            this.itemArray = titleArray;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled through a ViewHolder stored as the view's tag, so each bind must
            // reset both the icon visibility and the text color.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ondemand_search_pop_item, null);
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.ondemand_search_pop_item_icon);
                viewHolder.text = (TextView)convertView.findViewById(R.id.ondemand_search_pop_item_text);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            if (!isFilterMode){
                viewHolder.icon.setVisibility(GONE);
            }else {
                viewHolder.icon.setVisibility(VISIBLE);
                if (position == selectedPositon){
                    viewHolder.icon.setImageResource(FILTER_ICON_SELECTED_ARRAY[position]);
                }else {
                    viewHolder.icon.setImageResource(FILTER_ICON_DEFAULT_ARRAY[position]);
                }
            }
            viewHolder.text.setText(itemArray[position]);

            // The selected row's text is white and the other rows are gray, in both modes.
            if (position == selectedPositon){
                viewHolder.text.setTextColor(Color.parseColor("#ffffff"));
            }else {
                viewHolder.text.setTextColor(Color.parseColor("#9599a4"));
            }


            return convertView;
        }

        @Override
        public int getCount() {
            return itemArray.length;
        }

        @Override
        public Object getItem(int i) {
            return itemArray[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the listeners use position instead.
            return 0;
        }

        private class ViewHolder{
            public ImageView icon;
            public TextView text;
        }

    }

}
