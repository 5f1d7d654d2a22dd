/*
 * GridView that keeps its own scroll gestures when it sits inside another scrolling container.
 * Each touch it handles tells its parents not to intercept the gesture, then hands normal
 * processing to GridView.
 */
package com.velnelin.mk3starter.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Scrollable GridView
 */
public class _GridViewScrollable extends GridView {

    public _GridViewScrollable( Context context ) {
        super( context );
    }

    public _GridViewScrollable( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public _GridViewScrollable( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev ) {
        // Asked again on every event because the parent clears the request when a new gesture
        // starts; without it an enclosing scroll view could take over vertical drags and the grid
        // would not scroll.
        requestDisallowInterceptTouchEvent(true);    
        return super.onTouchEvent(ev);
    }
}
