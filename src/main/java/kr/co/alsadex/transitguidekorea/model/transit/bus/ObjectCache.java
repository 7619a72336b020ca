/*
 * Keeps two static collections, a map keyed by Integer and a list, which clearAll empties
 * together.
 */
package kr.co.alsadex.transitguidekorea.model.transit.bus;

import java.util.ArrayList;
import java.util.HashMap;

public final class ObjectCache {
	
	private static HashMap<Integer, Object> cacheMap = new HashMap<Integer, Object>();
	
	private static ArrayList<Object> cacheList = new ArrayList<Object>();
	
	public static void clearAll() {
		cacheMap.clear();
		cacheList.clear();
	}

}
