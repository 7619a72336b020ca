/*
 * Parcelable pair of an integer bus type code and a display name. The code drives two lookups:
 * getColor asks TransportResources for the route color, and the static getIconResource maps a code
 * to a route icon drawable. writeToParcel writes the int and then the string, and CREATOR reads
 * them back in that same order, so both must change together.
 */
package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.TransportResources;

public class BusType implements android.os.Parcelable {
	
	private int type;
	
	private String name;
	
	public BusType(int type, String name) {
		this.type = type;
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getColor() {
		return TransportResources.getRouteColor(this.type);
	}
	
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<BusType> CREATOR	= new Parcelable.Creator<BusType>() {
		public BusType createFromParcel(final Parcel source) {
			int t = source.readInt();
			String s = source.readString();
			return new BusType(t, s);
		}
		
		public BusType[] newArray(final int num) {
			return new BusType[num];
		}
	};
	
	/**
	 * Codes without a case, such as 1, 7 or 16, fall back to icon_bus1_rte. Some codes share a
	 * drawable: 15 and 26 both give icon_bus14_rte, and 21 and 22 both give icon_bus13_rte. The
	 * drawable number does not follow the code, for example 5 gives icon_bus15_rte and 10 gives
	 * icon_bus7_rte.
	 */
	public static int getIconResource(int type) {
		switch(type) {
			case 2:
				return R.drawable.icon_bus2_rte;
			case 3:
				return R.drawable.icon_bus3_rte;
			case 4:
				return R.drawable.icon_bus4_rte;
			case 5:
				return R.drawable.icon_bus15_rte;
			case 6:
				return R.drawable.icon_bus6_rte;
			case 10:
				return R.drawable.icon_bus7_rte;
			case 11:
				return R.drawable.icon_bus8_rte;
			case 12:
				return R.drawable.icon_bus9_rte;
			case 13:
				return R.drawable.icon_bus10_rte;
			case 14:
				return R.drawable.icon_bus11_rte;
			case 15:
			case 26:
				return R.drawable.icon_bus14_rte;
			case 20:
				return R.drawable.icon_bus12_rte;
			case 21:
			case 22:
				return R.drawable.icon_bus13_rte;
		}
		return R.drawable.icon_bus1_rte;
	}
	
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(type);
		dest.writeString(name);
	}

}
