package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcelable;

/**
 * Base class for route segments. It never writes itself to a parcel, so each subclass writes these
 * five fields first, in this order.
 */
public abstract class RouteSegment implements Parcelable {
	protected int code;
	public int lineNumber;
	public int sequence;
	protected Place startStation;
	protected Place endStation;
	
	protected RouteSegment(
			int code,
			int lineNumber,
			int sequence,
			Place startStation,
			Place endStation) {
		this.code = code;
		this.lineNumber = lineNumber;
		this.sequence = sequence;
		this.startStation = startStation;
		this.endStation = endStation;
	}

    public Place getEndStation() {
        return endStation;
    }

    public Place getStartStation() {
        return startStation;
    }

    public int getSequence() {
        return sequence;
    }
}
