// Stand-in for QuickScroll's QuickScroll view: a touch or drag on it moves the list to the row under the finger.
package com.andraskindler.quickscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class QuickScroll extends View {

    private ListView list;
    private Scrollable scrollable;

    public QuickScroll(Context context) {
        super(context);
    }

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The type and style choose the library's indicator look, which this stand-in does not draw. */
    public void init(int type, ListView list, Scrollable scrollable, int style) {
        this.list = list;
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list == null) {
            return false;
        }
        int action = event.getActionMasked();
        int count = list.getCount();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && count > 0) {
            int row = (int) (event.getY() / getHeight() * count);
            row = Math.max(0, Math.min(count - 1, row));
            list.setSelection(scrollable.getScrollPosition(row, 0));
        }
        return true;
    }
}
