/*
 * Wraps a black FrameLayout built on Util.activity and forwards view calls to it. A child is shown
 * by moving it to the top of the stacking order while the other children stay in the layout.
 */
package org.fenrito.mysoberlife;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

//
// frame layout that shows one child at a time by bringing it to the front
//
public class Swapper {

	public FrameLayout layout;
	int current_child;
	public Animation in_animation;
	public Animation out_animation;

	public Swapper () {
		current_child = 0;
		layout = new FrameLayout (Util.activity);
		layout.setBackgroundColor (0xFF000000);
	}

	public void addView (View view) {
		layout.addView (view);
	}

	public void addView (View view,int index) {
		layout.addView (view,index);
	}

	/**
	 * A relayout and redraw are requested after the reorder.
	 */
	public void bringChildToFront (View child) {
		layout.bringChildToFront (child);
		layout.requestLayout ();
		layout.invalidate ();
	}

	/**
	 * Out-of-range indexes wrap: with three children, 3 becomes 0 and -1 becomes 2. Any index at
	 * or past the count goes to 0, and any negative one goes to the last child.
	 */
	public void setDisplayedChild (int child) {
		current_child = child;
		if  (current_child >= layout.getChildCount ()) current_child = 0;
		else if (current_child < 0) current_child = layout.getChildCount () -1;

		View current   = layout.getChildAt (current_child);
		bringChildToFront (current);
	}

	public void setInAnimation (Animation animation) {
		in_animation = animation;
	}

	public void setOutAnimation (Animation animation) {
		out_animation = animation;
	}

	public int indexOfChild (View child) {
		return layout.indexOfChild (child);
	}

	public void removeView (View child) {
		layout.removeView (child);
	}

	public void removeViewAt (int child) {
		layout.removeViewAt(child);
	}
}
