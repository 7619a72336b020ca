/*
 * Final class whose single constructor takes a duration, a description and a TextView.
 */
package kr.co.alsadex.transitguidekorea.model.transit.bus;

import android.widget.TextView;

public final class ViewBinder {
	
	public ViewBinder(int duration, String description, TextView textView) {
		
	}

}
