/*
 * Bundles a BusHistory with an x and y coordinate pair, an address and a place id, all fixed in
 * the constructor and exposed only through getters.
 */
package kr.co.alsadex.transitguidekorea.model.transit.bus;

import kr.co.alsadex.transitguidekorea.model.BusHistory;

public class MarkerInfo {
	private BusHistory target;
	private double x;
	private double y;
	private String address;
	private String placeId;
	
	/**
	 * Values are stored exactly as given, with no null checks or coordinate conversion.
	 */
	public MarkerInfo(BusHistory target, double x, double y, String address, String placeId){
		this.target = target;
		this.x = x;
		this.y = y;
		this.address = address;
		this.placeId = placeId;
	}
	
    public String getAddress(){
    	return address;
    }
    
    public BusHistory getTarget(){
    	return target;
    }
	
	public String getPlaceId(){
		return placeId;
	}
	
	public double getX(){
		return x;
	}
	
	public double getY(){
		return y;
	}
	
	
}
