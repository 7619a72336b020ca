package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A segment annotated with a minute count.
 */
public final class RouteMinutes extends RouteSegment implements Parcelable {

	private int minutes;
	
	public RouteMinutes(int routeId, int routeType, int pathType, Place start, Place end, int minutes) {
		super(routeId, routeType, pathType, start, end);
		this.minutes = minutes;
	}
	
	public int getMinutes(){
		return this.minutes;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<RouteMinutes> CREATOR	= new Parcelable.Creator<RouteMinutes>() {
		public RouteMinutes createFromParcel(final Parcel source) {
			int rid = source.readInt();
			int rt = source.readInt();
			int pt = source.readInt();
			ClassLoader cl = Place.class.getClassLoader();
			Place s = source.readParcelable(cl);
			Place e = source.readParcelable(cl);
			int minutes = source.readInt();
			return new RouteMinutes(rid, rt, pt, s, e, minutes);
		}
		
		public RouteMinutes[] newArray(final int num) {
			return new RouteMinutes[num];
		}
	};
	
	/**
	 * The shared segment fields come first and minutes is written last. createFromParcel reads in
	 * exactly this order.
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(code);
		dest.writeInt(lineNumber);
		dest.writeInt(sequence);
		dest.writeParcelable(startStation, 0);
		dest.writeParcelable(endStation, 0);
		dest.writeInt(minutes);
	}

}
