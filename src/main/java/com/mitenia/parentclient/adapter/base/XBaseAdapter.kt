/*
 * Keeps a list of beans for a RecyclerView and draws each row through the subclass's
 * getItemLayoutId and onBindView, with an optional loading row after the last item. The footer
 * depends on needFooter and the list size together: getItemCount adds the extra row,
 * getItemViewType marks it with ITEM_LOAD_TYPE, and onBindViewHolder starts its animation instead
 * of binding data. Click listeners must be set before holders are created, because
 * onCreateViewHolder wires them only at that point. setLastPage turns the footer off and removes
 * its row if it was showing.
 */
package com.mitenia.parentclient.adapter.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mitenia.parentclient.R
import com.mitenia.parentclient.entry.XBaseBean
import com.mitenia.parentclient.util.CToast

/**
 *
 * 功能：简单适配器的封装
 */
abstract class XBaseAdapter<T:XBaseBean>:RecyclerView.Adapter<XViewHolder>{

    private var itemClickListener: ItemClickListener? = null
    private var itemLongClickListener: ItemLongClickListener? = null
    private val mData:ArrayList<T> = ArrayList()
    private var needFooter = true
    private var isLastPage = false
    var context: Context
    private var footer:XViewHolder? = null

    constructor(context: Context, data:List<T>):super(){
        this.context = context
        initData(data)
    }

    fun isLastPage():Boolean{
        return isLastPage
    }

    /**
     * Shows the toast and turns off the footer on every call, whatever lastPage is; footerShown
     * must be read before needFooter changes, since itemCount depends on it.
     */
    fun setLastPage(lastPage:Boolean){
        this.isLastPage = lastPage
        //最后一页不再显示Footer
        CToast.showCustomToast(context, "已经全部加载完毕！")
        val footerShown = itemCount > mData.size
        needFooter = false
        // The footer row sat at mData.size, which itemCount now returns; it is removed if shown.
        if (footerShown) notifyItemRemoved(itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): XViewHolder {
        if (viewType == ITEM_LOAD_TYPE){//加载更多
            val mContentView = LayoutInflater.from(context).inflate(R.layout.recycleview_load_more, parent, false)
            return XViewHolder(mContentView)
        }
        val mContentView = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false)
        val holder = XViewHolder(mContentView)
        //设置点击监听
        if (itemClickListener != null) {
            // The holder is passed rather than a position, so the listener can look up the row it
            // is bound to at click time.
            mContentView.setOnClickListener { itemClickListener!!.onItemClick(mContentView, holder) }
        }
        //是否要要设置长按监听
        if (itemLongClickListener != null) {
            mContentView.setOnLongClickListener(View.OnLongClickListener {
                if (itemLongClickListener != null) {
                    itemLongClickListener!!.onItemLongClick(mContentView, holder)
                }
                // Returning true consumes the long press, so no normal click follows it.
                true
            })
        }
        return holder
    }

    override fun onBindViewHolder(holder: XViewHolder, position: Int) {
        if (ITEM_LOAD_TYPE == holder.itemViewType){//如果是加载项，就开始加载动画
            footer = holder
            footer!!.loadMoreAnimStart(R.id.loading)
        }else{//如果不是加载项，就设置数据
            // Here position is a data index, because the only extra row, the footer at mData.size,
            // is handled above.
            val bean = mData[position]
            onBindView(holder,bean,position)
        }
    }

    /**
     * 根据不同的位置，返回不同的Holder类型
     * @param position
     * @return
     */
    override fun getItemViewType(position: Int): Int {
        //需要Footer时，最后一个是加载更多Holder
        if (needFooter && position == mData.size) {
            return ITEM_LOAD_TYPE
        }
        // All data rows share the default type 0, so only the footer inflates a different layout.
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        // The footer shows only while the list holds 20 items or more, so a list that grows to 20
        // later gets it too. With the footer the count is one more than the data, e.g. 20 items
        // give 21 rows and row 20 is the loading row.
        return if (needFooter && mData.size >= 20) mData.size + 1 else mData.size
    }

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    fun setItemLongClickListener(listener: ItemLongClickListener) {
        itemLongClickListener = listener
    }

    fun setData(data:List<T>){
        mData.clear()
        mData.addAll(data)
        this.notifyDataSetChanged()
    }

    /**
     * No notify call here, so a change only shows after the next refresh.
     */
    fun setNeedFooter(isNeed:Boolean){
        needFooter = isNeed
    }

    fun getData(position:Int):T{
        return mData[position]
    }

    fun clear(){
        // Does not notify, so the view keeps its old rows until a later notify call.
        mData.clear()
    }

    fun getmData():List<T>{
        // Returns the backing list itself, so later changes made through this adapter show up in
        // it.
        return mData
    }

    fun addData(data:List<T>){
        this.mData.addAll(data)
        notifyDataSetChanged()
    }

    fun removeData(data:T){
        // Removes only the first equal element; if none matches, the list is unchanged but a full
        // refresh still runs.
        mData.remove(data)
        notifyDataSetChanged()
    }

    fun removeData(pos:Int){
        mData.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * 初始化数据
     * @param data 源数据
     */
    private fun initData(data:List<T>){
        mData.clear()
        // No notify is needed, since the constructor runs before any RecyclerView can observe the
        // adapter.
        mData.addAll(data)
    }

    /**
     * 获得设置对应布局
     * @return 布局id
     */
   protected abstract fun getItemLayoutId():Int

    /**
     * 设置子项View的数据
     * @param holder 子项Holder
     * @param bean 子项数据对象
     */
    protected abstract fun onBindView(holder:XViewHolder, bean:T, position:Int)

    //自定义点击监听
    interface ItemClickListener {
        fun onItemClick(v: View, holder: XViewHolder)
    }

    //自定义长按监听
    interface ItemLongClickListener {
        fun onItemLongClick(v: View, holder: XViewHolder)
    }

    /**
     * 101 stays apart from the default type 0 used by data rows.
     */
    companion object {
        //是不是footer
        private val ITEM_LOAD_TYPE:Int = 101
    }

}
