/*
 * Parcelable named coordinate that also carries an optional code string. The constructor sets
 * name, latitude and longitude, while code can only be set through setCode and has no getter here.
 * The parcel order is name, latitude, longitude, code; createFromParcel passes the first three to
 * the constructor and hands the last one to setCode.
 */
package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Place implements Parcelable {
	
	private double latitude;
	
	private double longitude;
	
	private String name;
	
	private String code;
	
	public Place(final String name, final double latitude, final double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public double getLatitude() {
		return this.latitude;
	}
	
	public double getLongitude() {
		return this.longitude;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * A Place whose setCode was never called writes a null code, and Parcel.readString returns it
	 * as null again.
	 */
	public void setCode(final String code) {
		this.code = code;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<Place> CREATOR	= new Parcelable.Creator<Place>() {
		@Override
		public Place createFromParcel(final Parcel source) {
			String name = source.readString();
			double lat = source.readDouble();
			double lon = source.readDouble();
			Place place = new Place(name, lat, lon);
			place.setCode(source.readString());
			return place;
		}
		
		public Place[] newArray(final int num) {
			return new Place[num];
		}
	};
	
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(code);
	}

}
