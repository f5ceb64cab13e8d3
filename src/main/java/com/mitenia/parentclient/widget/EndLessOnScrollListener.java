/*
 * Asks for the next page of a RecyclerView list when scrolling comes to rest on its last item. All
 * the logic runs in onScrollStateChanged: the loading flag clears once the item count grows past
 * the last recorded total. Only then may an idle stop at the end raise currentPage and call
 * onLoadMore.
 */
package com.mitenia.parentclient.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {

    private int currentPage = 1;//当前page（默认=第一页）
    private int previousTotal = 0;//上次记录的总项数
    private boolean loading = true;//是否在加载中
    private boolean needFooter;

    private int totalItemCount;
    private int visibleItemCount;//屏幕显示的项目数
    private int lastVisiablePosition;
    private int firstVisibleItem;//屏幕可见的第一项在总项中的位置

    private LinearLayoutManager mLinearLayoutManager;

    public EndLessOnScrollListener(LinearLayoutManager mLinearLayoutManager) {
        this.mLinearLayoutManager = mLinearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);


    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        totalItemCount = mLinearLayoutManager.getItemCount();

        if (loading){
            if (totalItemCount > previousTotal) {
                //说明数据已经加载结束
                loading = false;
                // If a page adds no items, the count never grows, so loading stays true and no
                // more pages are requested.
                previousTotal = totalItemCount;

            }
        }
        lastVisiablePosition = mLinearLayoutManager.findLastVisibleItemPosition();
        // With 20 items, position 19 must be visible after scrolling stops.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiablePosition == totalItemCount - 1) {
            if (!loading) {
                currentPage++;
                onLoadMore(currentPage);
                loading = true;
            }
        }

    }

    public abstract void onLoadMore(int currentPage);

}
