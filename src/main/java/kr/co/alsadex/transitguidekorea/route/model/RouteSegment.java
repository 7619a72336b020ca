/*
 * Base for one leg of a route: a traffic type, a distance, a section time and start and end
 * places. It has no Parcel code of its own, so each subclass writes and reads these five fields
 * itself.
 */
package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcelable;

public abstract class RouteSegment implements Parcelable {
	protected int trafficType;
	/**
	 * distance and sectionTime are public and can be changed directly; getSectionTime reads the
	 * same field.
	 */
	public int distance;
	public int sectionTime;
	protected Place startStation;
	protected Place endStation;
	
	protected RouteSegment(
			int trafficType,
			int distance,
			int sectionTime,
			Place startStation,
			Place endStation) {
		this.trafficType = trafficType;
		this.distance = distance;
		this.sectionTime = sectionTime;
		this.startStation = startStation;
		this.endStation = endStation;
	}

    public Place getEndStation() {
        return endStation;
    }

    public Place getStartStation() {
        return startStation;
    }

    public int getSectionTime() {
        return sectionTime;
    }
}
