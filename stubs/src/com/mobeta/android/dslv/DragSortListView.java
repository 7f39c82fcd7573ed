// Stand-in for the DragSortListView library (not served by any registry): a ListView whose rows can be moved.
// A long press on a row picks it up, the row follows the finger, and letting go over another row calls
// DropListener.drop(from, to) with both positions counted in the adapter (headers left out).
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = -1;
    private View dragRow;
    private float downY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int item = position - getHeaderViewsCount();
                if (dropListener == null || item < 0 || item >= getDataCount())
                    return false;
                dragFrom = item;
                dragRow = view;
                dragRow.setAlpha(0.6f);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    private int getDataCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragFrom >= 0 || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            downY = event.getY();
        if (dragFrom < 0)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            // Only the picked row follows the finger. The rows around it do not shift aside, and
            // the list does not scroll near an edge, as they do in the library.
            case MotionEvent.ACTION_MOVE:
                dragRow.setTranslationY(event.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int to = pointToPosition((int) event.getX(), (int) event.getY());
                if (to == INVALID_POSITION)
                    to = event.getY() < 0 ? 0 : getCount() - 1;
                to = Math.max(0, Math.min(getDataCount() - 1, to - getHeaderViewsCount()));
                int from = dragFrom;
                dragFrom = -1;
                dragRow.setTranslationY(0);
                dragRow.setAlpha(1f);
                dragRow = null;
                if (event.getAction() == MotionEvent.ACTION_UP && from != to)
                    dropListener.drop(from, to);
                break;
        }
        return true;
    }
}
