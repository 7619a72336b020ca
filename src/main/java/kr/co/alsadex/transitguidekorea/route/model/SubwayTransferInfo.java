package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A segment that adds a station count and a direction name. It parcels the five base fields first,
 * then these two.
 */
public final class SubwayTransferInfo extends RouteSegment implements Parcelable {

	private int stationCount;
	private String directionName;
	
	public SubwayTransferInfo(
			int code,
			int lineNumber,
			int sequence,
			Place startStation,
			Place endStation,
			int stationCount,
			String directionName) {
		super(code, lineNumber, sequence, startStation, endStation);
		this.stationCount = stationCount;
		this.directionName = directionName;
	}
	
	public int getStationCount() {
		return stationCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each write here must have a matching read, in the same position, in createFromParcel below.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeInt(lineNumber);
		dest.writeInt(sequence);
		dest.writeParcelable(startStation, 0);
		dest.writeParcelable(endStation, 0);
		dest.writeInt(stationCount);
		dest.writeString(directionName);
	}
	
	public static final Parcelable.Creator<SubwayTransferInfo> CREATOR = new Parcelable.Creator<SubwayTransferInfo>() {
		@Override
		public SubwayTransferInfo createFromParcel(Parcel source) {
			int code = source.readInt();
			int lineNumber = source.readInt();
			int sequence = source.readInt();
			// The loader comes from Place so the nested station parcels resolve to Place. Either
			// station may come back null.
			ClassLoader classLoader = Place.class.getClassLoader();
			Place startStation = source.readParcelable(classLoader);
			Place endStation = source.readParcelable(classLoader);
			int stationCount = source.readInt();
			String directionName = source.readString();
			return new SubwayTransferInfo(code, lineNumber, sequence,
                    startStation, endStation, stationCount, directionName);
		}

		@Override
		public SubwayTransferInfo[] newArray(int size) {
			return new SubwayTransferInfo[size];
		}
	};
}
