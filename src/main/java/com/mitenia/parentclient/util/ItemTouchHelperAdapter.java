/*
 * Callbacks for moving and deleting list items, given as adapter positions.
 */
package com.mitenia.parentclient.util;

public interface ItemTouchHelperAdapter {

    //交换位置
    void onItemMove(int fromPosition, int toPosition);

    //删除
    void onItemDelete(int position);

}
