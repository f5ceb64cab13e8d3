/*
 * Shows full-width header and footer rows around the caller's adapter items in a grid. It does
 * this by wrapping the caller's ListAdapter in an inner adapter that lays out the cells in order:
 * header rows, then the items, then filler cells that pad out the last item row, then footer rows.
 * Each header or footer row spans numColumns cells. Column 0 holds the view inside a
 * FullWidthLayout stretched to the grid's content width, and the other columns get invisible
 * FillerViews as tall as that view. The wrapper caches the column count from its last refresh.
 * Adding headers or footers, changes in the wrapped adapter, and a column-count change seen in
 * onMeasure all call notifyDataSetChanged, which reloads that cache before the grid asks for
 * positions again.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with full-width header and footer rows. Each header or footer takes a whole row: the view
 * sits in the first cell (stretched to the grid's width) and the other cells of the row are empty.
 * Item positions passed to listeners count these cells, as in a list with headers.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Header views in display order; header i takes cells i*columns through i*columns+columns-1.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<>();
    private final ArrayList<View> mFooterViews = new ArrayList<>();
    /**
     * The caller's adapter; item cells are delegated to it, and its changes are observed through
     * the wrapper.
     */
    private ListAdapter mOriginalAdapter;
    /**
     * Null while no adapter is set; addHeaderView and addFooterView then only record the view, and
     * it appears once setAdapter builds a wrapper.
     */
    private HeaderFooterAdapter mWrapper;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        mHeaderViews.add(v);
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        mFooterViews.add(v);
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the previous wrapper's observer so that changes in the old adapter stop
        // refreshing this grid.
        if (mWrapper != null && mOriginalAdapter != null) {
            mOriginalAdapter.unregisterDataSetObserver(mWrapper.mObserver);
        }
        mOriginalAdapter = adapter;
        if (adapter == null) {
            mWrapper = null;
            super.setAdapter(null);
            return;
        }
        // A new wrapper starts with one cached column; the first onMeasure that sees a different
        // column count refreshes it.
        mWrapper = new HeaderFooterAdapter();
        adapter.registerDataSetObserver(mWrapper.mObserver);
        super.setAdapter(mWrapper);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every position mapping uses the cached column count, so a change after measuring (new
        // width, auto-fit) must trigger a recount; e.g. 2 headers with a cached 1 column become 6
        // header cells once 3 columns are seen.
        if (mWrapper != null && mWrapper.mNumColumns != columns()) {
            mWrapper.notifyDataSetChanged();
        }
    }

    /** Number of grid cells before the first adapter item. */
    protected int getHeaderCellCount() {
        // Uses the live column count rather than the wrapper's cache; 2 headers in 3 columns give
        // 6, so grid position 6 is adapter item 0.
        return mHeaderViews.size() * columns();
    }

    private int columns() {
        int n = getNumColumns();
        // Non-positive counts are treated as one column, which also keeps the divisions and
        // remainders in the adapter away from zero.
        return n > 0 ? n : 1;
    }

    /** Holds a header/footer and takes the whole width of the grid. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        GridViewWithHeaderAndFooter grid() {
            return GridViewWithHeaderAndFooter.this;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's content width; while the grid is not yet measured this is zero or less,
            // and the spec passed in is kept.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                // EXACTLY forces the whole row width even though the grid hands each cell only a
                // column-wide spec.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Empty cell of a header/footer row (as high as its view) or after the last item. */
    private static class FillerView extends View {
        /**
         * The header or footer view whose measured height this filler copies so the row's cells
         * line up; null for padding cells after the last item, which measure zero high.
         */
        private final View mSizeOf;

        FillerView(Context context, View sizeOf) {
            super(context);
            mSizeOf = sizeOf;
            // INVISIBLE still takes up layout space but draws nothing.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int h = mSizeOf != null ? mSizeOf.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        /**
         * Column count frozen at the last notifyDataSetChanged; getCount and every position
         * mapping read it, so they agree with each other between refreshes.
         */
        int mNumColumns = 1;

        /**
         * Registered on the caller's adapter by setAdapter and forwards its changes, so the grid
         * recounts header, item and footer cells.
         */
        final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        @Override
        public void notifyDataSetChanged() {
            // Reloads the cache before notifying, so the grid's follow-up calls to getCount and
            // getView see the current column count.
            mNumColumns = columns();
            super.notifyDataSetChanged();
        }

        private int itemCount() {
            return mOriginalAdapter.getCount();
        }

        /** Item cells rounded up to whole rows. */
        private int itemCells() {
            int n = itemCount();
            // Padding is only needed when footers follow, so that each footer row starts at column
            // 0; e.g. 7 items in 3 columns with a footer give 7 + 3 - 1 = 9 cells, and cells 7 and
            // 8 are fillers.
            if (mFooterViews.isEmpty() || n % mNumColumns == 0) {
                return n;
            }
            return n + mNumColumns - n % mNumColumns;
        }

        @Override
        public int getCount() {
            // Example: 1 header, 7 items, 1 footer, 3 columns gives 3 + 9 + 3 = 15 cells.
            return mHeaderViews.size() * mNumColumns + itemCells() + mFooterViews.size() * mNumColumns;
        }

        @Override
        public boolean isEmpty() {
            return mOriginalAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and filler cells are not clickable, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Subtracting the header cells gives the caller's index; negative indexes and those
            // past the last item (fillers and footers) are disabled.
            int item = position - mHeaderViews.size() * mNumColumns;
            return item >= 0 && item < itemCount() && mOriginalAdapter.isEnabled(item);
        }

        @Override
        public Object getItem(int position) {
            int item = position - mHeaderViews.size() * mNumColumns;
            return item >= 0 && item < itemCount() ? mOriginalAdapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = position - mHeaderViews.size() * mNumColumns;
            // -1 for every header, footer and filler cell.
            return item >= 0 && item < itemCount() ? mOriginalAdapter.getItemId(item) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mOriginalAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mOriginalAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int item = position - mHeaderViews.size() * mNumColumns;
            if (item >= 0 && item < itemCount()) {
                return mOriginalAdapter.getItemViewType(item);
            }
            // Non-item cells get the framework's header/footer type, which is negative, so those
            // views are not recycled into item cells.
            return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = mHeaderViews.size() * mNumColumns;
            if (position < headerCells) {
                // Dividing by the column count picks the header and the remainder picks the
                // column; with 3 columns, position 4 is header 1, column 1, which is a filler.
                return rowCell(mHeaderViews.get(position / mNumColumns), position % mNumColumns, parent);
            }
            int item = position - headerCells;
            if (item < itemCount()) {
                // Only item cells receive convertView, so the caller's adapter sees its own view
                // types for recycling.
                return mOriginalAdapter.getView(item, convertView, parent);
            }
            int cells = itemCells();
            if (item < cells) {
                // Padding cell after the last item; with no height source it measures zero high.
                return new FillerView(parent.getContext(), null);
            }
            int footerCell = item - cells;
            // Footer cells are counted from the end of the padded item rows, so footerCell 0 is
            // always column 0 of the first footer.
            return rowCell(mFooterViews.get(footerCell / mNumColumns), footerCell % mNumColumns, parent);
        }

        private View rowCell(View view, int column, ViewGroup parent) {
            if (column != 0) {
                return new FillerView(parent.getContext(), view);
            }
            // If the view already sits in this grid's container, that container is reused instead
            // of being rebuilt on every rebind.
            if (view.getParent() instanceof FullWidthLayout
                    && ((FullWidthLayout) view.getParent()).grid() == GridViewWithHeaderAndFooter.this) {
                return (View) view.getParent();
            }
            // A view can have only one parent, so it is detached from any other parent before
            // being wrapped.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FullWidthLayout container = new FullWidthLayout(parent.getContext());
            container.addView(view);
            return container;
        }
    }
}
