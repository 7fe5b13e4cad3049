/*
 * Lets an expandable list stop claiming touch gestures at run time: while scrollEnabled is false,
 * onInterceptTouchEvent always returns false, so touches on rows go on to those rows.
 */
package ch.torsatec.mdc.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An expandable list view that stops intercepting touch events when disabled
 */
public class CustomExpandableListView extends ExpandableListView
{

    /**
     * Starts true, so the list acts like a plain ExpandableListView until enableScroll(false) is
     * called.
     */
    boolean scrollEnabled = true;

    public CustomExpandableListView(Context context)
    {
        super(context);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false leaves events with the touched child view instead of letting the list
        // take them for a scroll.
        return false;
    }

    public void enableScroll(boolean enable)
    {
        this.scrollEnabled = enable;
    }
}
