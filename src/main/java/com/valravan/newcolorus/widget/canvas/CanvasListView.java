/*
 * Passes a touch to the list's own handling only when it lands on an item past the first row or a
 * drag is already in progress; otherwise it reports the touch as not handled.
 */
package com.valravan.newcolorus.widget.canvas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valravan.newcolorus.common.widget.DirectTrackingListView;

public class CanvasListView extends DirectTrackingListView {

    public CanvasListView(Context context) {
        this(context, null);
    }

    public CanvasListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // pointToPosition gives -1 for empty space and 0 for the first row, so both are excluded
        // unless the inherited isDragging flag is set.
        if (pointToPosition((int) event.getX(), (int) event.getY()) > 0 || isDragging) {
            return super.onTouchEvent(event);
        }

        return false;
    }
}
