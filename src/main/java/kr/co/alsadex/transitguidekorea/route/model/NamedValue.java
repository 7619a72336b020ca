/*
 * Parcelable pair of an integer code and a name. writeToParcel writes code then name, and the
 * protected Parcel constructor that CREATOR calls reads them back in that same order, so the two
 * must change together.
 */
package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NamedValue implements Parcelable {
	
	/**
	 * These fields have package access, so other classes in this package can read or change them
	 * directly, bypassing the getters.
	 */
	int code;
	String name;
	
	public NamedValue(int code, String name) {
		this.code = code;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public int getCode() {
		return code;
	}
	
	protected NamedValue(Parcel in) {
        code = in.readInt();
        name = in.readString();
    }
	
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<NamedValue> CREATOR = new Creator<NamedValue>() {
		public NamedValue createFromParcel(Parcel source) {
			return new NamedValue(source);
		}
		public NamedValue[] newArray(int size) {
			return new NamedValue[size];
		}
	};
	
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(code);
		dest.writeString(name);
	}

}
