package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A bus segment with the bus number, bus type, bus id, station count, the list of buses that serve
 * it (BusType lanes) and the id of its start station.
 */
public final class DetailedRoute extends RouteSegment implements Parcelable {
	
	private String busNo;
	
	private int busType;
	
	private int busId;
	
	private int stationCount;
	
	private ArrayList<BusType> lanes;
	
	private String startStationId;
	
	public int getBusId(){
		return this.busId;
	}
	
	public DetailedRoute(int trafficType, int distance, int sectionTime, Place start, Place end, String busNo, int busType, int busId, int stationCount, ArrayList<BusType> lanes, String startStationId) {
		super(trafficType, distance, sectionTime, start, end);
		this.busNo = busNo;
		this.busType = busType;
		this.busId = busId;
		this.stationCount = stationCount;
		// Keeps the caller's list itself, and getLanes hands out that same instance, so edits made
		// through either are shared.
		this.lanes = lanes;
		this.startStationId = startStationId;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public ArrayList<BusType> getLanes() {
		return this.lanes;
	}
	
	public String getBusNo() {
		return this.busNo;
	}
	
	public String getStartStationId() {
		return this.startStationId;
	}
	
	public int getBusType() {
		return this.busType;
	}
	
	public static final Parcelable.Creator<DetailedRoute> CREATOR	= new Parcelable.Creator<DetailedRoute>() {
		public DetailedRoute createFromParcel(final Parcel source) {
			int trafficType = source.readInt();
			int distance = source.readInt();
			int sectionTime = source.readInt();
			ClassLoader cl = Place.class.getClassLoader();
			Place s = source.readParcelable(cl);
			Place e = source.readParcelable(cl);
			String busNo = source.readString();
			// The reader always fills a fresh list, so a restored route never shares a list with
			// the sender.
			ArrayList<BusType> lanes = new ArrayList<BusType>();
			source.readTypedList(lanes, BusType.CREATOR);
			int busType = source.readInt();
			int busId = source.readInt();
			int stationCount = source.readInt();
			String startStationId = source.readString();
			return new DetailedRoute(trafficType, distance, sectionTime, s, e, busNo, busType, busId, stationCount, lanes, startStationId);
		}

		public DetailedRoute[] newArray(final int num) {
			return new DetailedRoute[num];
		}
	};
	
	/**
	 * The layout is the five shared segment fields, then busNo, lanes, busType, busId,
	 * stationCount, startStationId. The lanes list sits between busNo and busType on both sides,
	 * so any reordering must be mirrored in createFromParcel or every later field shifts.
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(trafficType);
		dest.writeInt(distance);
		dest.writeInt(sectionTime);
		dest.writeParcelable(startStation, 0);
		dest.writeParcelable(endStation, 0);
		dest.writeString(busNo);
		dest.writeTypedList(lanes);
		dest.writeInt(busType);
		dest.writeInt(busId);
		dest.writeInt(stationCount);
		dest.writeString(startStationId);
	}

}
