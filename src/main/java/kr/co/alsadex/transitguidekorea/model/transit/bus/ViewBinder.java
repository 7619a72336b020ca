package kr.co.alsadex.transitguidekorea.model.transit.bus;

import android.widget.TextView;

public final class ViewBinder {
	
	public ViewBinder(int index, String index2, TextView tv) {
		
	}

}
