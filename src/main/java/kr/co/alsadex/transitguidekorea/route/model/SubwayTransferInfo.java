/*
 * Holds a payment amount and a train type string next to the base segment fields; payment is the
 * only value this class reads back through a getter. CREATOR rebuilds an instance by reading
 * values in the order writeToParcel writes them and handing them to the constructor.
 */
package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A segment that adds a fare and a train type. It parcels the five base fields first, then these
 * two.
 */
public final class SubwayTransferInfo extends RouteSegment implements Parcelable {

	private int payment;
	private String trainType;
	
	/**
	 * The five base arguments go to RouteSegment, and the last two are stored here.
	 */
	public SubwayTransferInfo(
			int trafficType,
			int distance,
			int sectionTime,
			Place startStation,
			Place endStation,
			int payment,
			String trainType) {
		super(trafficType, distance, sectionTime, startStation, endStation);
		this.payment = payment;
		this.trainType = trainType;
	}
	
	public int getPayment() {
		return payment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same base order as the other segment subclasses: three ints, then the two places.
		dest.writeInt(trafficType);
		dest.writeInt(distance);
		dest.writeInt(sectionTime);
		dest.writeParcelable(startStation, 0);
		dest.writeParcelable(endStation, 0);
		// Written after the places; reading payment before them would misalign every later value.
		dest.writeInt(payment);
		dest.writeString(trainType);
	}
	
	public static final Parcelable.Creator<SubwayTransferInfo> CREATOR = new Parcelable.Creator<SubwayTransferInfo>() {
		@Override
		public SubwayTransferInfo createFromParcel(Parcel source) {
			int trafficType = source.readInt();
			int distance = source.readInt();
			int sectionTime = source.readInt();
			// Place's own class loader lets readParcelable resolve both nested places.
			ClassLoader classLoader = Place.class.getClassLoader();
			Place startStation = source.readParcelable(classLoader);
			Place endStation = source.readParcelable(classLoader);
			// payment and trainType are read last, matching their write position; a null trainType
			// comes back as null.
			int payment = source.readInt();
			String trainType = source.readString();
			return new SubwayTransferInfo(trafficType, distance, sectionTime,
                    startStation, endStation, payment, trainType);
		}

		@Override
		public SubwayTransferInfo[] newArray(int size) {
			return new SubwayTransferInfo[size];
		}
	};
}
