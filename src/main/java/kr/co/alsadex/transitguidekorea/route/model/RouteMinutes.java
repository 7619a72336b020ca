/*
 * Route segment that adds an integer payment to the fields kept by RouteSegment, moved between
 * components as a Parcelable. The parcel layout is the three shared ints, the start and end
 * Places, then payment; createFromParcel reads that order and calls the constructor. Apart from
 * the class name, its code matches RouteMeters.
 */
package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A segment annotated with a fare.
 */
public final class RouteMinutes extends RouteSegment implements Parcelable {

	private int payment;
	
	public RouteMinutes(int trafficType, int distance, int sectionTime, Place start, Place end, int payment) {
		super(trafficType, distance, sectionTime, start, end);
		// Payment is stored as given, with no range check.
		this.payment = payment;
	}
	
	public int getPayment(){
		return this.payment;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<RouteMinutes> CREATOR	= new Parcelable.Creator<RouteMinutes>() {
		public RouteMinutes createFromParcel(final Parcel source) {
			int trafficType = source.readInt();
			int distance = source.readInt();
			int sectionTime = source.readInt();
			// readParcelable needs a class loader that can see Place so that Place.CREATOR can
			// rebuild both stations.
			ClassLoader cl = Place.class.getClassLoader();
			Place s = source.readParcelable(cl);
			Place e = source.readParcelable(cl);
			int payment = source.readInt();
			return new RouteMinutes(trafficType, distance, sectionTime, s, e, payment);
		}
		
		public RouteMinutes[] newArray(final int num) {
			return new RouteMinutes[num];
		}
	};
	
	/**
	 * The shared segment fields come first and payment is written last. createFromParcel reads in
	 * exactly this order.
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(trafficType);
		dest.writeInt(distance);
		dest.writeInt(sectionTime);
		dest.writeParcelable(startStation, 0);
		dest.writeParcelable(endStation, 0);
		dest.writeInt(payment);
	}

}
