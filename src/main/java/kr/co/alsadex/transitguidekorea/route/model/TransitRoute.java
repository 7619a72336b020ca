package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only the shared segment fields, with no extra state.
 */
public final class TransitRoute extends RouteSegment implements Parcelable {
	
	public TransitRoute(int trafficType, int distance, int sectionTime, Place start, Place end) {
		super(trafficType, distance, sectionTime, start, end);
	}
	
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<TransitRoute> CREATOR = new Creator<TransitRoute>() {
		public TransitRoute[] newArray(final int size) {
			return new TransitRoute[size];
		}

		@Override
		public TransitRoute createFromParcel(final Parcel source) {
			int trafficType = source.readInt();
			int distance = source.readInt();
			int sectionTime = source.readInt();
			// Place's class loader lets the nested Parcelable be resolved.
			ClassLoader cl = Place.class.getClassLoader();
			Place s = source.readParcelable(cl);
			Place e = source.readParcelable(cl);
			return new TransitRoute(trafficType, distance, sectionTime, s, e);
		}
	};
	
	/**
	 * Parcel order is trafficType, distance, sectionTime, start, end. createFromParcel reads the
	 * same sequence and passes the values back into the constructor in that order, so both must change
	 * together.
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(trafficType);
		dest.writeInt(distance);
		dest.writeInt(sectionTime);
		dest.writeParcelable(startStation, 0);
		dest.writeParcelable(endStation, 0);
	}

}
