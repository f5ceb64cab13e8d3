package com.mitenia.parentclient.widget;

/**
 * <pre>
 *     desc   : 自定义回调接口
 * </pre>
 */

public interface ItemClick {

    public void itemClick(String content);
}
