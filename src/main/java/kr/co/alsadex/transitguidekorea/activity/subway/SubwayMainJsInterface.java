/*
 * Bridges JavaScript in a WebView to the Realm-backed SubwayHistory store. Each of the three
 * exposed methods posts a task to the activity's UI thread. The task calls
 * SubwayHistory.saveStation with the realm and region code read from SubwayMainActivity's static
 * fields when it runs, plus the current language code.
 */
package kr.co.alsadex.transitguidekorea.activity.subway;

import android.webkit.JavascriptInterface;

import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;

public class SubwayMainJsInterface {

	SubwayMainActivity activity;
	
	SubwayMainJsInterface(SubwayMainActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void setSearchPath(String stationKey, String deparuteStationKey, String destinationStationKey, String seletedStationName, String path){
		// Methods annotated with JavascriptInterface are called on a WebView background thread, so
		// the save is posted to the UI thread instead of running here.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SubwayHistory.saveStation(SubwayMainActivity.realm, destinationStationKey, path, seletedStationName, SubwayMainActivity.regionCode, LocaleUtils.getLangCode());
			}
		});
		
	}
	
	@JavascriptInterface
	public void setStartStation(String stationKey, String stationName, String pathType, String slat, String slng){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SubwayHistory.saveStation(SubwayMainActivity.realm, pathType, slng, slat, SubwayMainActivity.regionCode, LocaleUtils.getLangCode());
			}
		});
		
	}
	
	@JavascriptInterface
	public void setEndStation(String stationKey, String stationName, String pathType, String elat, String elng){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SubwayHistory.saveStation(SubwayMainActivity.realm, pathType, elng, elat, SubwayMainActivity.regionCode, LocaleUtils.getLangCode());
			}
		});
		
	}
}
