/*
 * A StickyListHeadersListView that rebinds visible station rows in place whenever its adapter
 * reports a change. setAdapter passes the adapter to the superclass, then moves one shared
 * observer from the previous adapter to the new one. onChanged and onInvalidated both call
 * refreshVisibleViews. That method unwraps each visible WrapperView and hands its item view back
 * to the adapter's getView.
 */
package com.calririx.slooshaj.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.calririx.slooshaj.views.viewholders.StationViewHolder;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class ProperStickyListHeadersListView extends StickyListHeadersListView {
    private ListAdapter listAdapter;
    private DataSetObserver dataSetObserver = new AdapterDataSetObserver();

    public ProperStickyListHeadersListView(Context context) {
        super(context);
    }

    public ProperStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProperStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(StickyListHeadersAdapter adapter) {
        super.setAdapter(adapter);

        // Unregistering first keeps a replaced adapter from refreshing this view.
        if (listAdapter != null) {
            listAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.listAdapter = adapter;
        this.listAdapter.registerDataSetObserver(dataSetObserver);
    }

    /**
     * Re-binds the currently visible station rows against the adapter's data.
     */
    public void refreshVisibleViews() {
        if (getAdapter() == null) return;
        for (int index = getFirstVisiblePosition(); index <= getLastVisiblePosition(); index++) {
            int adapterIndex = index - getHeaderViewsCount();
            int viewIndex = index - getFirstVisiblePosition();
            // Each list child is cast to WrapperView and only its item view is considered. Rows
            // are skipped if they fall outside the adapter's range, if the item has no tag, or if
            // its tag is not exactly a StationViewHolder; the class comparison also excludes
            // subclasses.
            if (adapterIndex >= 0 && adapterIndex < getAdapter().getCount() && getListChildAt(viewIndex) != null && ((WrapperView) getListChildAt(viewIndex)).getItem().getTag() != null && ((WrapperView) getListChildAt(viewIndex)).getItem().getTag().getClass() == StationViewHolder.class) {
                // The existing item view goes back as the convertView, so an adapter that reuses
                // convertView updates the visible row itself.
                getAdapter().getView(adapterIndex, ((WrapperView) getListChildAt(viewIndex)).getItem(), ProperStickyListHeadersListView.this);
            }
        }
    }

    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshVisibleViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            refreshVisibleViews();
        }
    }
}
