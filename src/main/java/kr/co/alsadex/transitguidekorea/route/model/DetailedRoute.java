package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A route segment with headsign, stop count, duration, distance, an ordered list of BusType steps
 * and free text.
 */
public final class DetailedRoute extends RouteSegment implements Parcelable {
	
	private String headsign;
	
	private int stopCount;
	
	private int duration;
	
	private int distance;
	
	private ArrayList<BusType> steps;
	
	private String description;
	
	public int getDuration(){
		return this.duration;
	}
	
	public DetailedRoute(int routeId, int routeType, int pathType, Place start, Place end, String headsign, int stops, int duration, int distance, ArrayList<BusType> routeOrder, String description) {
		super(routeId, routeType, pathType, start, end);
		this.headsign = headsign;
		this.stopCount = stops;
		this.duration = duration;
		this.distance = distance;
		// Keeps the caller's list itself, and getSteps hands out that same instance, so edits made
		// through either are shared.
		this.steps = routeOrder;
		this.description = description;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public ArrayList<BusType> getSteps() {
		return this.steps;
	}
	
	public String getHeadsign() {
		return this.headsign;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public int getStopCount() {
		return this.stopCount;
	}
	
	public static final Parcelable.Creator<DetailedRoute> CREATOR	= new Parcelable.Creator<DetailedRoute>() {
		public DetailedRoute createFromParcel(final Parcel source) {
			int rid = source.readInt();
			int rt = source.readInt();
			int pt = source.readInt();
			ClassLoader cl = Place.class.getClassLoader();
			Place s = source.readParcelable(cl);
			Place e = source.readParcelable(cl);
			String hs = source.readString();
			// The reader always fills a fresh list, so a restored route never shares a list with
			// the sender.
			ArrayList<BusType> steps = new ArrayList<BusType>();
			source.readTypedList(steps, BusType.CREATOR);
			int stops = source.readInt();
			int duration = source.readInt();
			int dist = source.readInt();
			String desc = source.readString();
			return new DetailedRoute(rid, rt, pt, s, e, hs, stops, duration, dist, steps, desc);
		}

		public DetailedRoute[] newArray(final int num) {
			return new DetailedRoute[num];
		}
	};
	
	/**
	 * The layout is the five shared segment fields, then headsign, steps, stopCount, duration,
	 * distance, description. The steps list sits between headsign and stopCount on both sides, so
	 * any reordering must be mirrored in createFromParcel or every later field shifts.
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(code);
		dest.writeInt(lineNumber);
		dest.writeInt(sequence);
		dest.writeParcelable(startStation, 0);
		dest.writeParcelable(endStation, 0);
		dest.writeString(headsign);
		dest.writeTypedList(steps);
		dest.writeInt(stopCount);
		dest.writeInt(duration);
		dest.writeInt(distance);
		dest.writeString(description);
	}

}
