/*
 * A ViewPager whose touch handling is switched by one flag, so a caller can limit page changes to
 * code.
 */
package cn.garlania.kichikumoji.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager: while scrollAble is false, swipes are ignored and only
 * setCurrentItem changes the page.
 */
public class NoScrollViewPager extends ViewPager {
    private boolean scrollAble = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, the pager neither scrolls nor consumes the touch, and the event goes back
        // to its parent.
        return scrollAble && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here means the pager takes no touch from its pages, so their own clicks
        // and scrolling keep working.
        return scrollAble && super.onInterceptTouchEvent(ev);
    }
}
