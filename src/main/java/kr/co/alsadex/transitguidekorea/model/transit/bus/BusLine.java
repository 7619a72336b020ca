/*
 * Holds one bus route's id, type code, total time, fare and short and long names, all set once in
 * the constructor and read through getters. The type code selects the icon through
 * TransportResources, while getBackgroundColor returns the same fixed light gray for every line,
 * whatever its type.
 */
package kr.co.alsadex.transitguidekorea.model.transit.bus;

import kr.co.alsadex.transitguidekorea.menu.TransportResources;

public class BusLine {
	
	private int routeId; 
	
	private int type; 
	
	private int totalTime; 
	
	private int fare; 
	
	private String shortName; 
	
	private String longName; 
	
	public BusLine(int routeId, int type, int totalTime, int fare, String shortName, String longName) {
		this.routeId = routeId;
		this.type = type;
		this.totalTime = totalTime;
		this.fare = fare;
		this.shortName = shortName;
		this.longName = longName;
	}
	
	public int getBackgroundColor() {
		return 0xFFBFC3C8;
	}
	
	public String getLongName() {
		return this.longName;
	}

	public int getTypeIcon() {
		return TransportResources.getTransportIcon(this.type);
	}
	
	public int getRouteId() {
		return this.routeId;
	}

	public String getShortName() {
		return this.shortName;
	}
	
	public int getFare() {
		return this.fare;
	}

	public int getTotalTime() {
		return this.totalTime;
	}
	
	public int getType() {
		return this.type;
	}

}
