package kr.co.alsadex.transitguidekorea.model.transit.bus;

import kr.co.alsadex.transitguidekorea.model.BusHistory;

/**
 * Ties a BusHistory to a map position and label. Fields are set only in the constructor and have
 * no setters.
 */
public class MarkerInfo {
	private BusHistory target;
	private double latitude;
	private double longitude;
	private String name;
	private String address;
	
	public MarkerInfo(BusHistory bh, double lat, double lng, String n, String adr){
		target = bh;
		latitude = lat;
		longitude = lng;
		name = n;
		address = adr;
	}
	
    public String getName(){
    	return name;
    }
    
    public BusHistory getTarget(){
    	return target;
    }
	
	public String getAddress(){
		return address;
	}
	
	public double getLatitude(){
		return latitude;
	}
	
	public double getLongitude(){
		return longitude;
	}
	
	
}
