package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A walking leg that carries only the base fields: traffic type, distance, section time and the two
 * end places.
 */
public final class WalkSegment extends RouteSegment implements Parcelable {

	public WalkSegment(
			int trafficType,
			int distance,
			int sectionTime,
			Place startStation,
			Place endStation) {
		super(trafficType, distance, sectionTime, startStation, endStation);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is trafficType, distance, sectionTime, start, end. createFromParcel must read the
	 * values back in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(trafficType);
		dest.writeInt(distance);
		dest.writeInt(sectionTime);
		dest.writeParcelable(startStation, 0);
		dest.writeParcelable(endStation, 0); 
	}
	
	public static final Parcelable.Creator<WalkSegment> CREATOR = new Parcelable.Creator<WalkSegment>() {
		@Override
		public WalkSegment createFromParcel(Parcel source) {
			int trafficType = source.readInt();
			int distance = source.readInt();
			int sectionTime = source.readInt();
			// Both stations use the same Place loader. Each one comes back null if it was written
			// as null.
			ClassLoader classLoader = Place.class.getClassLoader();
			Place startStation = source.readParcelable(classLoader);
			Place endStation = source.readParcelable(classLoader);
			return new WalkSegment(trafficType, distance, sectionTime, startStation, endStation);
		}

		@Override
		public WalkSegment[] newArray(int size) {
			return new WalkSegment[size];
		}
	};
}
