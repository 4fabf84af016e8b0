/*
 * Gives a touched view focus on press or release if it lacks focus, and returns false so the view
 * still handles the touch itself.
 */
package app.network.billing;

import android.view.MotionEvent;
import android.view.View;

final class FocusOnTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    switch(event.getAction())
	    {
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_DOWN:
	            if (v.hasFocus() == false)
	            {
	            	v.requestFocus();
	            }
	            break;

	    }
	    return false;
	}
}
