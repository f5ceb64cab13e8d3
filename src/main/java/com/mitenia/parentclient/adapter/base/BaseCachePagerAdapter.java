/*
 * Keeps pager pages cheap by reusing views. instantiateItem takes a view from a small pool or
 * inflates a new one, and then lets the subclass fill it through setData. destroyItem removes the
 * page and returns it to the pool while the pool holds fewer than two views. The holder and the
 * click listeners are created only when a view is first inflated, and reused views carry them
 * along.
 */
package com.mitenia.parentclient.adapter.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseCachePagerAdapter extends PagerAdapter {
    protected Context mContext;
    private LinkedList<View> cacheView;

    public BaseCachePagerAdapter(Context mContext) {
        this.mContext = mContext;
        cacheView = new LinkedList<>();
    }

    /**
     * 显示Item
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView();//获取View

        // The tag is the holder that getView attached at inflation, so a reused view still carries
        // the old page's values and setData must overwrite every field it shows.
        BaseHolder holder =  (BaseHolder)view.getTag();

        setData(holder,position);

        view.setId(position);
        container.addView(view);
        return view;
    }

    /**
     * 销毁Item
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if(cacheView.size()<2) {//只缓存两个View，其他的直接销毁
            // getView takes views from the front of this list, so pooled views are reused first
            // in, first out.
            cacheView.add((View) object);
        }
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so an identity check is enough.
        return view==object;
    }



    private View getView(){
        View view = null;
        if (cacheView.size() <= 0) {//缓存的View 不存在 则创建
            // With a null parent, the root element's layout_ attributes are not applied, and the
            // container sizes the page when addView runs.
            view = LayoutInflater.from(mContext).inflate(getViewLayoutId(),null,false);

            BaseHolder holder = createHolder(view);
            view.setTag(holder);

            // This runs only for newly inflated views, so listeners bound here stay on the view
            // for every later page it shows.
            setOnclick(holder);
        }
        else{//缓存的View 存在，则取第一个
            view = cacheView.removeFirst();
        }
        return view;
    }

    public abstract void setData(BaseHolder holder, int position);

    public abstract int getViewLayoutId();

    public abstract BaseHolder createHolder(View view);

    public abstract void setOnclick(BaseHolder holder);

    public abstract void resetUi(List<View> listV,View selectV,int currentPosition,boolean isOffset);
}
