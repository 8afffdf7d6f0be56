// Stand-in for QuickScroll's Scrollable: what a list adapter tells the QuickScroll view about its rows.
package com.andraskindler.quickscroll;

public interface Scrollable {
    String getIndicatorForPosition(int childPosition, int groupPosition);

    int getScrollPosition(int childPosition, int groupPosition);
}
