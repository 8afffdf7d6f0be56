/*
 * A ListView that rebinds its on-screen rows in place whenever its adapter reports a change.
 * setAdapter first hands the adapter to ListView, then moves one shared observer from the previous
 * adapter to the new one. Both observer callbacks run refreshVisibleViews, which passes each
 * visible child back to the adapter's getView.
 */
package com.calririx.slooshaj.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ProperListView extends ListView {
    private ListAdapter listAdapter;
    private DataSetObserver dataSetObserver = new AdapterDataSetObserver();

    public ProperListView(Context context) {
        super(context);
    }

    public ProperListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProperListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // Taking the observer off the old adapter stops that adapter from triggering refreshes on
        // this view after the swap.
        if (listAdapter != null) {
            listAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.listAdapter = adapter;
        this.listAdapter.registerDataSetObserver(dataSetObserver);
    }

    /**
     * Re-binds the currently visible rows against the adapter's data.
     */
    public void refreshVisibleViews() {
        if (listAdapter == null) return;
        for (int index = getFirstVisiblePosition(); index <= getLastVisiblePosition(); index++) {
            // List positions count header views first, so with one header and rows 5 to 8 visible,
            // position 5 maps to adapter item 4 and to child 0.
            int adapterIndex = index - getHeaderViewsCount();
            int viewIndex = index - getFirstVisiblePosition();
            if (adapterIndex >= 0 && adapterIndex < listAdapter.getCount() && getChildAt(viewIndex) != null) {
                listAdapter.getView(adapterIndex, getChildAt(viewIndex), ProperListView.this);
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
