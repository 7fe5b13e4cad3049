/*
 * Lets a ViewPager stop intercepting page swipes at run time through enableSwipe; while off,
 * touches go on to the page's child views.
 */
package ch.torsatec.mdc.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager that stops intercepting touch events when disabled
 */
public class CustomViewPager extends ViewPager
{

    /**
     * Defaults to true, matching an ordinary ViewPager.
     */
    boolean swipeEnabled = true;

    public CustomViewPager(Context context)
    {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void enableSwipe(boolean enable)
    {
        this.swipeEnabled = enable;
    }
}
