/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false, both touch hooks
 * return false without calling the superclass, so swipes are neither intercepted nor allowed to
 * change pages.
 */
package com.syralio.free.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

  private boolean pagingEnabled = true;

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (pagingEnabled) {
      return super.onInterceptTouchEvent(ev);
    }
    return false;
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    if (pagingEnabled) {
      return super.onTouchEvent(ev);
    }
    return false;
  }

  /**
   * Takes effect from the next touch event and does not change the current page.
   */
  public void setPagingEnabled(boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }
}
