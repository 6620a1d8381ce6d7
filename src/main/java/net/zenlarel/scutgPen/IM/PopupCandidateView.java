/*
 * View that consumes every touch event, redrawing on press and move and requesting a new layout on
 * release.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PopupCandidateView extends View {

	public PopupCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		int action = me.getAction();
		switch (action) {

        case MotionEvent.ACTION_DOWN:
        	invalidate();
        	break;
        case MotionEvent.ACTION_MOVE:
        	invalidate();
        	break;
        case MotionEvent.ACTION_UP:
        	requestLayout();
        	break;
		}		
		// Returning true for all actions, including unlisted ones such as cancel, keeps the rest
		// of the gesture coming to this view.
		return true;
	}

}
